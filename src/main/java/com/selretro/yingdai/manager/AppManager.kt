package com.selretro.yingdai.manager

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.selretro.yingdai.safe.EasyCore
import com.selretro.yingdai.tools.EasyToast
import java.io.File

class AppManager private constructor() {

    /**
     * Opens the system installer for the downloaded "<versionName>.apk", which the update download
     * saves in the app's external Download folder (internal files folder when there is none).
     */
    fun installApk(versionName: String) {
        val context = EasyCore.app
        // This must be the same folder the download writes to, or the file is never found.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val apk = File(dir, "$versionName.apk")
        if (!apk.exists()) {
            EasyToast.DEFAULT.show("安装包不存在")
            return
        }
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apk)
        } else {
            Uri.fromFile(apk)
        }
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    companion object {
        @JvmField
        val instances = AppManager()
    }
}
