/*
 * Collects a question, an answer and an optional price, checks them in that order, and publishes
 * through MainModel.getIndexSilk with a loading dialog shown. On success the screen closes; on
 * error the message is shown as a toast. The pay checkbox decides whether a price is required and
 * which payswitch value is sent.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.TipsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.ZeroEditInputFilter
import kotlinx.android.synthetic.main.activity_silk_bag_push.*

/**
 * 发布锦囊：问题和回答，可设为付费查看（payswitch 1，带价格），成功后关闭
 */
class SilkBagPushActivity : BaseAppActivity() {
    val mMainModel = MainModel()

    override fun initView() = R.layout.activity_silk_bag_push

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "发布"
        ivReturn.setOnClickListener { ActivityStackManager.instances.finish() }
        etPrice.filters = arrayOf(ZeroEditInputFilter(2))
        tvSubmit.setOnClickListener {
            val title = etTitle.text.toString()
            val content = etContent.text.toString()
            val price = etPrice.text.toString()
            if (TextUtils.isEmpty(title)) {
                EasyToast.DEFAULT.show("请输入问题")
            } else if (TextUtils.isEmpty(content)) {
                EasyToast.DEFAULT.show("请输入回答")
            } else if (cbPay.isChecked && TextUtils.isEmpty(price)) {
                EasyToast.DEFAULT.show("请输入价格")
            } else if (cbPay.isChecked) {
                getIndexSilk(title, content, 1, price)
            } else {
                // Same "off" value as TipsPushActivity sends.
                getIndexSilk(title, content, -1, "")
            }
        }
    }

    override fun initData() {
    }

    fun getIndexSilk(title: String, content: String, payswitch: Int, money: String) {
        // An empty title is passed, so the dialog shows no text.
        showLoadingProgress("")
        // type 1 publishes; an empty yihuo puts it in the silk bag list that SilkBagActivity reads.
        mMainModel.getIndexSilk(1, title, content, payswitch, money, "", "",
            object : BaseCallback<BaseResponse<List<TipsBean>>> {
                override fun onSuccess(result: BaseResponse<List<TipsBean>>) {
                    cancelLoadingProgress()
                    // Closes this screen through ActivityStackManager, the same way the back arrow
                    // does.
                    ActivityStackManager.instances.finish()
                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }
}
