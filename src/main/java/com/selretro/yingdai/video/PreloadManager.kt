package com.selretro.yingdai.video

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Downloads the videos of the pages next to the playing one into a cache folder, so that
 * getPlayUrl can hand the player a local file instead of the network address. Tasks are keyed by
 * video url. While the pager scrolls, downloads behind the scroll direction are stopped; when it
 * settles, those of the next PRELOAD_RANGE pages ahead are started. The folder is emptied when the
 * manager is created, so it holds one session's videos at most.
 */
class PreloadManager private constructor(context: Context) {

    private val cacheDir = File(context.applicationContext.cacheDir, "video-preload")
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val tasks = LinkedHashMap<String, PreloadTask>()

    init {
        cacheDir.deleteRecursively()
        cacheDir.mkdirs()
    }

    fun addPreloadTask(rawUrl: String?, position: Int) {
        if (rawUrl.isNullOrEmpty() || tasks.containsKey(rawUrl)) return
        val task = PreloadTask(rawUrl, position)
        tasks[rawUrl] = task
        task.start()
    }

    fun removePreloadTask(rawUrl: String?) {
        tasks.remove(rawUrl)?.cancel()
    }

    fun removeAllPreloadTask() {
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }

    fun pausePreload(position: Int, isReverseScroll: Boolean) {
        for (task in tasks.values) {
            val behind = if (isReverseScroll) task.position >= position else task.position <= position
            if (behind) task.cancel()
        }
    }

    fun resumePreload(position: Int, isReverseScroll: Boolean) {
        for (task in tasks.values) {
            val ahead = if (isReverseScroll) task.position in position - PRELOAD_RANGE until position
            else task.position in position + 1..position + PRELOAD_RANGE
            if (ahead) task.start()
        }
    }

    /** The cached file when its download is complete, otherwise rawUrl itself. */
    fun getPlayUrl(rawUrl: String?): String {
        if (rawUrl.isNullOrEmpty()) return ""
        val file = cacheFile(rawUrl)
        return if (file.exists()) file.absolutePath else rawUrl
    }

    private fun cacheFile(rawUrl: String) = File(cacheDir, Integer.toHexString(rawUrl.hashCode()) + ".video")

    private inner class PreloadTask(val url: String, val position: Int) : Runnable {
        @Volatile
        private var cancelled = false
        private var future: Future<*>? = null

        fun start() {
            if (future?.isDone == false || cacheFile(url).exists()) return
            cancelled = false
            future = executor.submit(this)
        }

        fun cancel() {
            cancelled = true
            future?.cancel(false)
        }

        override fun run() {
            val target = cacheFile(url)
            val part = File(target.path + ".part")
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 10_000
                    connection.inputStream.use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(16 * 1024)
                            while (!cancelled) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                if (!cancelled) part.renameTo(target)
            } catch (e: Exception) {
                // Not cached: the player streams from the network instead.
            } finally {
                part.delete()
            }
        }
    }

    companion object {
        private const val PRELOAD_RANGE = 2

        @Volatile
        private var instance: PreloadManager? = null

        @JvmStatic
        fun getInstance(context: Context): PreloadManager =
            instance ?: synchronized(this) {
                instance ?: PreloadManager(context).also { instance = it }
            }
    }
}
