/*
 * Callback for read progress of a response body, and for failure.
 */
package com.selretro.yingdai.client

interface OnProgressResponseListener {
    fun onResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean)

    fun onError()
}
