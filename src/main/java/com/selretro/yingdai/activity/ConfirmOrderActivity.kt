/*
 * Shows an order confirmation screen with a title and a back button that closes it.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.manager.ActivityStackManager
import kotlinx.android.synthetic.main.activity_confirm_order.*

class ConfirmOrderActivity:BaseAppActivity() {
    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text="确认订单"
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
    }

    // Nothing is loaded here, so the screen shows only its static layout.
    override fun initData() {

    }

    override fun initView(): Int {
        return R.layout.activity_confirm_order
    }
}
