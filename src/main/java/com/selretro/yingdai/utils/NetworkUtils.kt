package com.selretro.yingdai.utils

import android.content.Context
import android.net.ConnectivityManager
import com.selretro.yingdai.safe.EasyCore

object NetworkUtils {

    // Read both as NetworkUtils.isConnected and NetworkUtils.isConnected().
    @Suppress("DEPRECATION")
    val isConnected: Boolean
        @JvmName("isConnectedNow")
        get() {
            val cm = EasyCore.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo?.isConnected == true
        }

    fun isConnected(): Boolean = isConnected
}
