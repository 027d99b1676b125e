/*
 * Shows the details of one order, whose id comes from the launching intent, and offers the actions
 * its status allows: cancelling, confirming receipt, reviewing or paying. getOrderDetails fills
 * the views and rebinds the two action buttons for each status. Cancel and receipt go through a
 * confirmation dialog to getCancellation, which reloads the details. Paying goes through a
 * payment-type dialog to getPayIndex, which passes the server's result to Alipay or WeChat Pay.
 * Alipay reports back through a listener, WeChat through EventBus events, so the activity
 * registers in bindEvent and unregisters in onDestroy.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.alipay.AliPayHelper
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.bean.OrderBean
import com.selretro.yingdai.bean.OrderDetailsBean
import com.selretro.yingdai.bean.PayBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.BtnDialog
import com.selretro.yingdai.dialog.PayTypeDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.wxapi.PayConfig
import com.selretro.yingdai.wxapi.WxPayHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderDetailsActivity : BaseAppActivity() {

    /**
     * Created the first time showDialog runs and reused for every later confirmation.
     */
    private var mBtnDialog: BtnDialog? = null
    private var mPayTypeDialog: PayTypeDialog? = null
    /**
     * Every server request on this screen goes through this one model instance.
     */
    val mMainModel = MainModel()

    /**
     * Lazy, so the helper is only built once an Alipay payment is actually started.
     */
    private val mAliPayHelper: AliPayHelper by lazy {
        AliPayHelper()
    }
    /**
     * Also lazy, and built with the app id from PayConfig.
     */
    private val mWxPayHelper: WxPayHelper by lazy {
        WxPayHelper(PayConfig.wxAppId)
    }

    override fun initView(): Int {
        return R.layout.activity_order_details
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Registration must happen before any WeChat payment starts, or its result events would
        // never reach onEvent; onDestroy undoes it.
        EventBus.getDefault().register(this)

        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            // Return closes through ActivityStackManager, the same route every handled payment
            // outcome takes.
            ActivityStackManager.instances.finish()
        }
    }

    override fun initData() {
        val orderId = intent.getStringExtra("id")
        // A missing "id" extra is not rejected; an empty id is sent to the server as is.
        getOrderDetails(orderId ?: "")
    }

    //获取详情
    fun getOrderDetails(orderId: String) {
        // The progress indicator stays up until either onSuccess or onError cancels it.
        showLoadingProgress("")
        mMainModel.getOrderDetails(orderId, object : BaseCallback<BaseResponse<OrderDetailsBean>> {
            override fun onSuccess(result: BaseResponse<OrderDetailsBean>) {
                cancelLoadingProgress()
                // When data or address is null, the safe calls give null and the TextView shows
                // nothing.
                findViewById<TextView>(R.id.tvName).text = result.data?.address?.name
                findViewById<TextView>(R.id.tvPhone).text = result.data?.address?.mobile
                findViewById<TextView>(R.id.tvAddress).text = result.data?.address?.address
                findViewById<TextView>(R.id.tvAddress).text = result.data?.address?.address
                findViewById<TextView>(R.id.tvShopName).text = result.data?.business_name
                findViewById<TextView>(R.id.tvGoodsName).text = result.data?.goods_name
                findViewById<TextView>(R.id.tvGuide).text = result.data?.key
                findViewById<TextView>(R.id.tvOrderNo).text = result.data?.orderno
                findViewById<TextView>(R.id.tvTime).text = result.data?.createtime
                // Shows the quantity with an "x" prefix, for example num "2" gives "x2" and a
                // missing num gives "x0".
                findViewById<TextView>(R.id.tvNum).text = "x" + (result.data?.num ?: "0")
                // Type "1" is priced in money. Every other type, null included, shows goods_money
                // as points and clears the three money totals.
                if (result.data?.type == "1") {
                    findViewById<TextView>(R.id.tvPrice).text =
                        "￥" + (result.data?.goods_money ?: "0.00")
                    findViewById<TextView>(R.id.tvAllPrice).text = "￥" + (result.data?.price ?: "0.00")
                    findViewById<TextView>(R.id.tvCouponPrice).text = "￥" + (result.data?.coupon ?: "0.00")
                    // The paid amount repeats price, like the total above it; the coupon is shown
                    // on its own line, not subtracted here.
                    findViewById<TextView>(R.id.tvSfPrice).text = "￥" + (result.data?.price ?: "0.00")
                } else {
                    findViewById<TextView>(R.id.tvPrice).text =
                        "积分：" + (result.data?.goods_money ?: "00")
                    findViewById<TextView>(R.id.tvAllPrice).text = ""
                    findViewById<TextView>(R.id.tvCouponPrice).text = ""
                    findViewById<TextView>(R.id.tvSfPrice).text = ""
                }
                // The image path is added to a fixed base URL, so a null goods_image becomes the
                // text "null". A failed load shows the theme colour with no animation.
                Glide.with(mContext)
                    .load("https://goods-images.example/" + (result.data?.goods_image))
                    .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
                    .into(findViewById<ImageView>(R.id.ivImage));
                // Only statuses "1" to "5" are handled; any other status leaves the label and
                // buttons as the layout or an earlier load set them.
                when (result.data?.status) {
                    "1" -> {
                        findViewById<TextView>(R.id.tvType).text = "待付款"
                        findViewById<TextView>(R.id.tvBt1).text = "取消订单"
                        findViewById<TextView>(R.id.tvBt2).text = "立即付款"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.VISIBLE
                        // Listeners are set again on every load, replacing the old ones, so the
                        // data they capture always comes from the latest response.
                        findViewById<TextView>(R.id.tvBt1).setOnClickListener {
                            // Mode 1 makes showDialog send request type "1" to getCancellation.
                            showDialog("确定要取消订单吗？",orderId,1)
                        }
                        findViewById<TextView>(R.id.tvBt2).setOnClickListener {
                            // Payment is keyed by orderno, not by the id used for details and
                            // cancellation.
                            showPayDialog(result.data?.orderno ?: "")
                        }
                    }
                    "2" -> {
                        findViewById<TextView>(R.id.tvType).text = "待发货"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.GONE
                    }
                    "3" -> {
                        findViewById<TextView>(R.id.tvType).text = "待收货"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvBt2).text = "确认收货"
                        findViewById<TextView>(R.id.tvBt2).setOnClickListener {
                            // Mode 2 makes showDialog send request type "2", the same endpoint
                            // used for cancelling.
                            showDialog("确定要订单收货吗？",orderId,2)
                        }
                    }
                    "4" -> {
                        findViewById<TextView>(R.id.tvType).text = "待评价"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvBt2).text = "立即评价"
                        findViewById<TextView>(R.id.tvBt2).setOnClickListener {
                            // Copies detail fields into an OrderBean for the review screen; money
                            // takes price, and image takes the raw goods_image path without the
                            // base URL.
                            val order = OrderBean()
                            order.id = orderId
                            order.orderno = result.data?.orderno
                            order.business_name = result.data?.business_name
                            order.goods_name = result.data?.goods_name
                            order.image = result.data?.goods_image
                            order.key = result.data?.key
                            order.money = result.data?.price
                            val mBundle = Bundle()
                            mBundle.putSerializable("data", order)
                            openActivity(OrderEvaluationActivity::class.java, mBundle)
                        }
                    }
                    "5" -> {
                        findViewById<TextView>(R.id.tvType).text = "售后"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.GONE
                    }
                }
            }

            // On failure the views keep whatever an earlier load put in them.
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    //显示弹框
    fun showDialog(text: String,id: String,itype: Int) {
        if (mBtnDialog == null) {
            mBtnDialog = BtnDialog(mContext)
        }
        mBtnDialog?.showView(text, object : BtnDialog.DialogEvent {
            override fun onStart() {
                // Maps dialog mode 1 to request type "1" and mode 2 to "2"; any other mode
                // confirms and does nothing.
                when (itype) {
                    1 -> {
                        getCancellation(id,"1")
                    }
                    2 -> {
                        getCancellation(id,"2")
                    }
                    else -> {
                    }
                }
            }

            override fun onCancel() {

            }
        })
    }

    //取消订单、收货
    fun getCancellation(id: String,type: String) {
        showLoadingProgress("")
        mMainModel.getCancellation(id,type, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // The buttons are hidden first so they can't be tapped again during the reload;
                // getOrderDetails then shows the ones the new status needs.
                findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                findViewById<TextView>(R.id.tvBt2).visibility = View.GONE
                // Reloading fetches the status the server now holds, so the screen never guesses
                // it locally.
                getOrderDetails(id)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    //显示选择支付方式
    fun showPayDialog(orderno: String) {
        if (mPayTypeDialog == null) {
            mPayTypeDialog = PayTypeDialog(mContext)
        }
        mPayTypeDialog?.showView(object : PayTypeDialog.DialogEvent {
            // The price from the dialog is ignored; only the chosen type and this screen's orderno
            // are sent.
            override fun onPayType(type: String, price: String) {
                getPayIndex(type, orderno)
            }
        })
    }

    fun getPayIndex(payType: String, orderno: String) {
        showLoadingProgress("")
        mMainModel.getPayIndex(payType, orderno, object : BaseCallback<BaseResponse<PayBean>> {
            override fun onSuccess(result: BaseResponse<PayBean>) {
                cancelLoadingProgress()
                // Type "1" is Alipay and gets data.alipay, or an empty string if missing. Any
                // other type goes to WeChat, which is skipped when data is null.
                if (payType == "1") {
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


    //支付宝APP支付
    fun AliPay(orderId: String) {
        // Each of the three outcomes clears the progress indicator, shows a toast and closes the
        // screen.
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

    //微信APP支付
    fun WXPay(result: PayBean) {
        // No result comes back here; the outcome arrives later as an EventBean in onEvent.
        mWxPayHelper.wxPay(result)
    }

    @Subscribe
    fun onEvent(bean: EventBean) {
        // Only events of type 33 are handled. Position "0" is success, "-2" cancelled and "-1"
        // failed, matching the Alipay toasts; any other position is ignored and the screen stays
        // open.
        if (bean.eventType == 33) {
            when (bean.position) {
                "-2" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("用户取消支付")
                    ActivityStackManager.instances.finish()
                }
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
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with bindEvent, so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this)
    }
}
