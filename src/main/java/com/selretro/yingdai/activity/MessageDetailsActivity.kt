/*
 * Displays one message handed over by MessageActivity: bindEvent sets the title and back button,
 * and initData reads the NotifictionBean stored under "data" and shows its title, creation time
 * and content.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.NotifictionBean
import com.selretro.yingdai.manager.ActivityStackManager

class MessageDetailsActivity : BaseAppActivity(){
    override fun bindEvent(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.tvTitle).text = "消息详情"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.instances.finish() }
    }

    override fun initData() {
        // The cast throws if the extra is missing or of another type, so this screen can only be
        // opened with that extra set.
        val item:NotifictionBean = intent.getSerializableExtra("data") as NotifictionBean

        findViewById<TextView>(R.id.tvTitle1).text = item.title
        findViewById<TextView>(R.id.tvTime).text = item.createtime
        findViewById<TextView>(R.id.tvContent).text = item.content
    }

    override fun initView(): Int {
        return R.layout.activity_message_detalis
    }
}
