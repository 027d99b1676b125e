package com.selretro.yingdai.tools

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.selretro.yingdai.safe.EasyCore

/**
 * Short toasts from any thread; a new one replaces the one still showing.
 */
class EasyToast private constructor() {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var last: Toast? = null

    fun show(message: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(message)
        } else {
            // A Toast needs the main looper, so calls from other threads are posted there.
            mainHandler.post { showNow(message) }
        }
    }

    private fun showNow(message: String) {
        // last is used only on the main thread, so no locking is needed.
        last?.cancel()
        last = Toast.makeText(EasyCore.app, message, Toast.LENGTH_SHORT).apply { show() }
    }

    companion object {
        // Both EasyToast.DEFAULT and getDEFAULT() are used.
        @JvmField
        val DEFAULT = EasyToast()

        @JvmStatic
        fun getDEFAULT(): EasyToast = DEFAULT
    }
}
