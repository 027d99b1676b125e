/*
 * Static helpers for phone calls, runtime permission checks, HTML wrapping, screen width and time
 * formatting. dialPhone asks for CALL_PHONE through RxPermissions before opening the dialer,
 * isAnyDenied builds on isGrant, and the account helpers zero-pad numeric ids.
 */
package com.selretro.yingdai.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.WindowManager
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.tools.EasyToast
import com.tbruyelle.rxpermissions2.RxPermissions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 公共工具
 */
class Utils {

    companion object {

        /**
         * 拨打电话
         * @param mContext
         * @param phoneNum
         */
        fun callPhone(mContext: Context, phoneNum: String) {
            //用intent启动拨打电话
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$phoneNum")
            // ACTION_CALL places the call at once; the app needs CALL_PHONE granted beforehand, or
            // the platform throws SecurityException.
            mContext.startActivity(intent)
        }

        /**
         * 拨打电话
         * @param mContext
         * @param phoneNum
         */
        fun dialPhone(mContext: Activity, phoneNum: String) {
            // The dialer opens only when the permission is granted; a denial does nothing, and a
            // failure to start is shown as a toast with its message.
            RxPermissions(mContext).request(Manifest.permission.CALL_PHONE).subscribe { aBoolean ->
                if (aBoolean) {
                    try {
                        //用intent启动拨号界面
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:$phoneNum")
                        mContext.startActivity(intent)
                    } catch (e: Exception) {
                        EasyToast.DEFAULT.show("拨号功能：" + e.message)
                    }
                }
            }
        }

        fun isAnyDenied(permission: List<String>, context: Context): Boolean {
            // Stops at the first permission that isGrant rejects; an empty list yields false.
            permission.forEach {
                if (!isGrant(it, context)) {
                    return true
                }
            }
            return false
        }

        fun isGrant(permission: String, context: Context): Boolean {
            // Below API 23 every check passes; otherwise a granted permission or one revoked by
            // policy counts as true.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                    || context.packageManager.isPermissionRevokedByPolicy(permission, context.packageName)
        }

        //富文本
        fun getHtmlData(bodyHTML: String): String {
            val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                    "user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}p{margin: 0;}</style></head><body>"
            val end = "</body></html>"
            return "$head$bodyHTML$end"
        }

        /* 手机屏幕宽度 */
        fun getWidth(context: Context): Int {
            //得到WindowManager对象
            val dm = context.getSystemService (Context.WINDOW_SERVICE) as WindowManager
            return dm.defaultDisplay.width
        }

        fun getJAccount(): String {
            // Reads openId with default "0" and pads it to nine digits, e.g. "123" becomes
            // "000000123"; non-numeric text throws NumberFormatException from toLong.
            return java.lang.String.format("%09d", SharedPreferencesManager.loadString("openId", "0").toLong())
        }

        fun getJAccount(id: String): String {
            return java.lang.String.format("%09d", id.toLong())
        }

        //获取时间间隔 date:传入时间戳
        fun intervalTime(timestamp: Long): String {
            // timestamp is in seconds; e.g. 7200 seconds ago is over an hour but under a day,
            // giving 2 with the hours suffix, while exactly 60 seconds falls to the last branch
            // because the checks use >.
            val duration = System.currentTimeMillis() / 1000 - timestamp
            if (duration > (24 * 60 * 60).toLong()) {
                return (duration / (24 * 60 * 60)).toString() + "天前"
            } else if (duration > (60 * 60).toLong()) {
                return (duration / (60 * 60)).toString() + "小时前"
            } else if (duration > 60.toLong()) {
                return (duration / 60).toString() + "分钟前"
            } else {
                return "刚刚"
            }
        }

        //传入时间戳，返回标准日期
        fun getStandardTime(timestamp: Long?, rule: String): String {
            val sdf = SimpleDateFormat(rule, Locale.CHINESE)
            // timestamp is in seconds and is multiplied by 1000 for Date; a null timestamp throws
            // NullPointerException at !!.
            val date = Date(timestamp!! * 1000)
            sdf.format(date)
            return sdf.format(date)
        }
    }
}
