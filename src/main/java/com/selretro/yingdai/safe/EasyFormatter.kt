package com.selretro.yingdai.safe

import android.util.Log

/**
 * Turns any value into readable text: arrays by their elements, throwables by their stack trace.
 */
class EasyFormatter private constructor() {

    fun format(any: Any?): String = when (any) {
        null -> "null"
        is Array<*> -> any.contentDeepToString()
        is Throwable -> Log.getStackTraceString(any)
        else -> any.toString()
    }

    companion object {
        @JvmField
        val DEFAULT = EasyFormatter()
    }
}
