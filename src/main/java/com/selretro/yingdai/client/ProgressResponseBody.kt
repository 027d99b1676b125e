/*
 * Wraps a response body so every read through source() goes through a counting ForwardingSource,
 * which reports the running byte total to the listener. A null wrapped body behaves as an empty
 * one with length 0.
 */
package com.selretro.yingdai.client

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source
import okhttp3.MediaType
import okhttp3.ResponseBody
import java.io.IOException

/**
 * Wraps a response body and reports to the listener how many bytes have been read, as they are
 * read; a failed read calls onError.
 */
class ProgressResponseBody(
    private val responseBody: ResponseBody?,
    private val listener: OnProgressResponseListener
) : ResponseBody() {

    /**
     * Lazy, so the counting wrapper is created once and every source() call returns the same
     * stream and the same running total.
     */
    private val bufferedSource: BufferedSource by lazy {
        Okio.buffer(tracking(responseBody?.source() ?: Buffer()))
    }

    override fun contentType(): MediaType? = responseBody?.contentType()

    /**
     * A -1 from the wrapped body, meaning unknown length, is passed on to the listener as it is.
     */
    override fun contentLength(): Long = responseBody?.contentLength() ?: 0L

    override fun source(): BufferedSource = bufferedSource

    private fun tracking(source: Source): Source = object : ForwardingSource(source) {
        private var totalRead = 0L

        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = try {
                super.read(sink, byteCount)
            } catch (e: IOException) {
                listener.onError()
                throw e
            }
            // -1 marks the end of the stream and is not added; the last callback then reports done
            // = true with the total unchanged.
            if (read != -1L) totalRead += read
            listener.onResponseProgress(totalRead, contentLength(), read == -1L)
            return read
        }
    }
}
