/*
 * A static screen made of its layout, a title and a back arrow that closes it through
 * ActivityStackManager; initData loads nothing.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.manager.ActivityStackManager
import kotlinx.android.synthetic.main.activity_sponsor.*

/**
 * 赞助页（“我的”页面进入）
 */
class SponsorActivity : BaseAppActivity() {

    override fun initView() = R.layout.activity_sponsor

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "赞助"
        ivReturn.setOnClickListener { ActivityStackManager.instances.finish() }
    }

    override fun initData() {
    }
}
