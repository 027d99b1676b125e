package com.selretro.yingdai.wxapi

/**
 * WeChat settings: the app id that App registers with the WeChat SDK and that WeChat Pay and
 * WeChat log-in use. Put the app id of the WeChat open-platform account here.
 */
object PayConfig {
    val wxAppId: String = "YOUR_WECHAT_APP_ID"
}
