package com.selretro.yingdai.safe

import android.app.Application

/**
 * Holds the Application for the helpers that need a context without being given one (toasts,
 * settings, network state). App.onCreate calls init first.
 */
object EasyCore {

    /**
     * Reading app before init throws UninitializedPropertyAccessException.
     */
    lateinit var app: Application
        private set

    @JvmStatic
    fun init(application: Application) {
        app = application
    }
}
