/*
 * Models a version-check response: a code string, a message and a nested payload describing the
 * new APK. Success means code equals "1", and a forced update means forces equals 1.
 * getVersionMessage turns the semicolon-separated notes into one line per entry for the dialogs.
 */
package com.selretro.yingdai.version

import android.text.TextUtils

data class APkVersion(
        var code: String,
        var msg: String,
        var data: DataBean
) {
    fun isSuccess(): Boolean {
        return TextUtils.equals("1", code)
    }

    fun isForce(): Boolean {
        return data.forces == 1
    }

    class DataBean {
        var apkCode: Int = 0
        var versionName: String = ""
        var version: String = ""
        var forces: Int = 0
        var displayMessage: String = ""
        var versionUrl: String = ""
    }

    fun getVersionMessage(): String {
        val builder: StringBuilder
        if (!TextUtils.isEmpty(data.displayMessage)) {
            builder = StringBuilder()
            // Each piece but the last is followed by a newline, so "a;b;" splits into "a", "b" and
            // "" and becomes "a\nb\n".
            val list = data.displayMessage.split(";")
            val count = list.size
            for (index in 0 until count) {
                if (index == list.size -1) {
                    builder.append(list[index])
                } else {
                    builder.append(list[index])
                    builder.append("\n")
                }
            }
        } else {
            // Empty notes fall back to a fixed update prompt.
            builder = StringBuilder("检测到新版本，请立即更新")
        }
        return builder.toString()
    }
}
