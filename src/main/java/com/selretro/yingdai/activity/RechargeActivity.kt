/*
 * Runs a two-step top-up payment. The entered amount goes to MainModel.getOrderRecharge, and the
 * returned order number goes to getPayIndex together with the selected payType. The result is then
 * handed to the Alipay or WeChat helper. Alipay reports back through a listener, while the WeChat
 * outcome arrives later as an EventBus event handled in onEvent, which is why the activity
 * registers in bindEvent and unregisters in onDestroy. Every outcome shows a toast and finishes
 * the activity through ActivityStackManager.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils

import com.selretro.yingdai.R
import com.selretro.yingdai.alipay.AliPayHelper
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.bean.PayBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.ZeroEditInputFilter
import com.selretro.yingdai.wxapi.PayConfig
import com.selretro.yingdai.wxapi.WxPayHelper
import kotlinx.android.synthetic.main.activity_recharge.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RechargeActivity : BaseAppActivity() {
    val mMainModel = MainModel()
    /**
     * Starts as "2", the value the cbWx handler sets, so the WeChat route is used until cbAli is
     * tapped; getPayIndex treats any value other than "1" as WeChat.
     */
    var payType: String = "2"
    private val mAliPayHelper by lazy { AliPayHelper() }
    /**
     * Kotlin lazy builds the helper with PayConfig.wxAppId only on first use.
     */
    private val mWxPayHelper by lazy { WxPayHelper(PayConfig.wxAppId) }

    override fun initView() = R.layout.activity_recharge

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Registration has to happen before a WeChat payment starts, because its result reaches
        // this screen only through onEvent.
        EventBus.getDefault().register(this)
        tvTitle.text = "充值"
        ivReturn.setOnClickListener { ActivityStackManager.instances.finish() }
        // The two checkboxes are kept exclusive by hand: each click forces its own box on and the
        // other off, so tapping the already selected box does not clear it.
        cbWx.setOnClickListener {
            cbWx.isChecked = true
            cbAli.isChecked = false
            payType = "2"
        }
        cbAli.setOnClickListener {
            cbWx.isChecked = false
            cbAli.isChecked = true
            payType = "1"
        }
        tvBuy.setOnClickListener {
            val price = etPrice.text.toString()
            // Only emptiness is checked here; the input filter set in initData governs what can be
            // typed.
            if (TextUtils.isEmpty(price)) {
                EasyToast.DEFAULT.show("请输入充值金额")
            } else {
                getOrderRecharge(price)
            }
        }
    }


    override fun initData() {
        etPrice.filters = arrayOf(ZeroEditInputFilter(2))
    }

    /**
     * If the call succeeds but data is null, the loading dialog is hidden and nothing else
     * happens.
     */
    fun getOrderRecharge(money: String) {
        showLoadingProgress("")
        mMainModel.getOrderRecharge(money, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                result.data?.let {
                    getPayIndex(it)
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * payType is read twice, once when building the request and again when choosing which helper
     * receives the result.
     */
    fun getPayIndex(orderno: String) {
        showLoadingProgress("")
        mMainModel.getPayIndex(payType, orderno, object : BaseCallback<BaseResponse<PayBean>> {
            override fun onSuccess(result: BaseResponse<PayBean>) {
                cancelLoadingProgress()
                if (payType == "1") {
                    // A null data or alipay field becomes an empty string that is still passed to
                    // aliPay, whereas the WeChat branch does nothing when data is null.
                    AliPay(result.data?.alipay ?: "")
                } else {
                    result.data?.let {
                        WXPay(it)
                    }
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * All three listener outcomes (cancel, success and error) hide the dialog, show a toast and
     * close the screen.
     */
    fun AliPay(orderId: String) {
        mAliPayHelper.aliPay(orderId, mContext, object : AliPayHelper.PayListener {
            override fun onCancel() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("用户已取消支付")
                ActivityStackManager.instances.finish()
            }

            override fun onSuccess() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("支付成功")
                ActivityStackManager.instances.finish()
            }

            override fun onError() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("支付失败")
                ActivityStackManager.instances.finish()
            }
        })
    }

    /**
     * This only starts the WeChat payment; hiding the dialog and closing the screen happen later
     * in onEvent.
     */
    fun WXPay(result: PayBean) {
        mWxPayHelper.wxPay(result)
    }

    // Payment result event: "0" success, "-1" failure, "-2" cancelled
    @Subscribe()
    public fun onEvent(bean: EventBean) {
        // Events with any other eventType are ignored, as are position values other than the three
        // handled below.
        if (bean.eventType == 33) {
            when (bean.position) {
                "0" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付成功")
                    ActivityStackManager.instances.finish()
                }
                "-1" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付失败")
                    ActivityStackManager.instances.finish()
                }
                "-2" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("用户取消支付")
                    ActivityStackManager.instances.finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops later payment events from reaching an activity that has already been
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
