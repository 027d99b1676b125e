package com.selretro.yingdai.tools

import android.util.Log

/**
 * Logcat writer under one tag; newBuilder makes one for another tag.
 */
class EasyLog private constructor(private val tag: String) {

    fun e(message: String) {
        Log.e(tag, message)
    }

    companion object {
        @JvmField
        val DEFAULT = EasyLog("EasyLog")

        @JvmStatic
        fun newBuilder(tag: String): EasyLog = EasyLog(tag)
    }
}
