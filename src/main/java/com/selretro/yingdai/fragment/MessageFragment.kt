/*
 * Acts as a menu of three rows, where each click handler opens a different activity through
 * openActivity. The fragment loads no data, so initData is empty and all behavior lives in
 * bindEvent.
 */
package com.selretro.yingdai.fragment

import android.view.View

import com.selretro.yingdai.R
import com.selretro.yingdai.activity.MessageActivity
import com.selretro.yingdai.activity.SilkBagActivity
import com.selretro.yingdai.activity.WhyWhyActivity
import com.selretro.yingdai.base.BaseAppFragment
import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : BaseAppFragment() {
    override fun initView(): Int {
        return R.layout.fragment_message
    }

    override fun initData() {
    }

    // Listeners are attached once here, and none of them passes a Bundle, so the opened activities
    // receive no arguments.
    override fun bindEvent() {
        llWhy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(WhyWhyActivity::class.java)
            }
        })
        llMessage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(MessageActivity::class.java)
            }
        })
        llTips.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(SilkBagActivity::class.java)
            }
        })
    }
}
