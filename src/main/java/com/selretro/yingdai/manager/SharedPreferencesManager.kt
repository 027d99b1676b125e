package com.selretro.yingdai.manager

import com.selretro.yingdai.safe.EasyCore
import com.selretro.yingdai.utils.SharedPreferencesUtils

/**
 * The app's settings (token, openId, agreement flag), kept in SharedPreferencesUtils' default file.
 */
object SharedPreferencesManager {

    private const val FILE = SharedPreferencesUtils.FILE_NAME

    fun loadString(key: String, defaultValue: String): String =
        SharedPreferencesUtils.get(EasyCore.app, key, defaultValue, FILE) as String? ?: defaultValue

    fun putString(key: String, value: String) {
        SharedPreferencesUtils.putApply(EasyCore.app, key, value, FILE)
    }

    fun clear() {
        // Wipes every key in the file, the agreement flag included, so checkLogin() is true again
        // afterwards.
        SharedPreferencesUtils.clear(EasyCore.app, FILE)
    }

    /**
     * True while the service agreement has not been accepted (LogoActivity stores "FIRSTStart"
     * once it is).
     */
    fun checkLogin(): Boolean = loadString("FIRSTStart", "").isEmpty()
}
