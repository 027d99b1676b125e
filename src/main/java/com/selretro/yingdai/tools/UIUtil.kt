/*
 * Returns the app's own version name, or an empty string when it is unset or the package lookup
 * fails.
 */
package com.selretro.yingdai.tools

import android.content.Context
import android.content.pm.PackageManager

object UIUtil {

    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
