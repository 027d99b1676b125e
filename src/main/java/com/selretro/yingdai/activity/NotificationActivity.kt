/*
 * Shows a notice's HTML content in a WebView. initData takes the "content" extra, passes it
 * through Utils.getHtmlData and loads the result, and the back button finishes through
 * ActivityStackManager.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.utils.Utils

class NotificationActivity : BaseAppActivity() {
    override fun bindEvent(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.tvTitle).text="查看详情"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
    }

    override fun initView(): Int {
        return R.layout.activity_notigication
    }

    override fun initData() {
        val html = intent.getStringExtra("content")
        val data = Utils.getHtmlData(html)
        // The data is loaded as text/html in utf-8, with an empty base URL and no history URL.
        findViewById<WebView>(R.id.wvDetail).loadDataWithBaseURL("", data + "",
            "text/html", "utf-8", null)
    }
}
