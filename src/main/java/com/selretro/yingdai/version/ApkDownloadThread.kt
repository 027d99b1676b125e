package com.selretro.yingdai.version

import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.selretro.yingdai.safe.EasyCore
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the new version's package to "<versionName>.apk" in the app's Download folder, where
 * AppManager.installApk looks for it, reporting progress in percent.
 */
class ApkDownloadThread : Thread() {

    interface DownloadListener {
        fun onProgress(progress: Float)
        fun onSuccess()
        fun onError(message: String)
    }

    private var version: APkVersion? = null
    private var listener: DownloadListener? = null
    @Volatile
    private var cancelled = false
    // The result reaches the dialog on the main thread, since it shows a toast and closes itself.
    private val main = Handler(Looper.getMainLooper())

    fun setVersion(version: APkVersion): ApkDownloadThread {
        this.version = version
        return this
    }

    fun setListener(listener: DownloadListener): ApkDownloadThread {
        this.listener = listener
        return this
    }

    fun cancelUpdate(cancel: Boolean) {
        cancelled = cancel
    }

    override fun run() {
        val data = version?.data ?: return
        val context = EasyCore.app
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val apk = File(dir, data.versionName + ".apk")
        try {
            val conn = URL(data.versionUrl).openConnection() as HttpURLConnection
            val total = conn.contentLength
            var done = 0L
            conn.inputStream.use { input ->
                apk.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (!cancelled) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        if (total > 0) listener?.onProgress(done * 100f / total)
                    }
                }
            }
            main.post { if (cancelled) apk.delete() else listener?.onSuccess() }
        } catch (e: Exception) {
            apk.delete()
            if (!cancelled) main.post { listener?.onError(e.toString()) }
        }
    }
}
