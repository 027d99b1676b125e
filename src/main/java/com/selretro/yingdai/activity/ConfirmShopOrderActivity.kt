/*
 * Shows a confirmation screen for a shop order: it takes a list of GoodsOrderBean items from the
 * intent, sums price times quantity, loads the user's default address, and lets the user swap the
 * address or apply a coupon through child screens that answer in onActivityResult. Submitting
 * needs a non-empty addressId and opens PayTypeDialog. The chosen pay type drives getOrderGoods,
 * whose returned order number feeds getPayIndex, which hands payment data to AliPayHelper or
 * WxPayHelper. Alipay outcomes come back through a listener, WeChat outcomes as EventBus events,
 * so the register in bindEvent and the unregister in onDestroy must stay paired.
 */
package com.selretro.yingdai.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.ConfirmShopAdapter
import com.selretro.yingdai.alipay.AliPayHelper
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.bean.AddressEntity
import com.selretro.yingdai.bean.GoodsOrderBean
import com.selretro.yingdai.bean.PayBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.PayTypeDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.Arith
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.utils.GsonUtils
import com.selretro.yingdai.wxapi.PayConfig
import com.selretro.yingdai.wxapi.WxPayHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 确认商店交易订单
 */
class ConfirmShopOrderActivity : BaseAppActivity() {

    private lateinit var mConfirmShopAdapter: ConfirmShopAdapter
    private var mPayTypeDialog: PayTypeDialog? = null
    /**
     * Sum of price × num over the intent's list, built by total(). It is sent to the coupon screen
     * as "money" and used as the base for coupon deductions.
     */
    var totalPrice = 0.toDouble()
    val mMainModel = MainModel() //网络
    /**
     * An empty addressId means no address is chosen, which blocks submit. An empty couponId is
     * sent as is when no coupon is used.
     */
    var addressId = ""
    var couponId = ""

    // 支付宝
    private val mAliPayHelper: AliPayHelper by lazy {
        AliPayHelper()
    }

    // 微信
    private val mWxPayHelper: WxPayHelper by lazy {
        // Built lazily with the app id from PayConfig, only when a non-"1" pay type is chosen.
        WxPayHelper(PayConfig.wxAppId)
    }

    override fun initView(): Int {
        return R.layout.activity_confirm_shop_order
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Needed so onEvent receives WeChat payment outcomes while this screen is alive.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        findViewById<LinearLayout>(R.id.llAddress).setOnClickListener {
            val bundle = Bundle()
            // Request code 100 must match the check in onActivityResult, which also requires
            // result code 100.
            bundle.putString("type", "1")
            openActivity(AddressManagementActivity::class.java, bundle, 100)
        }
        mConfirmShopAdapter = ConfirmShopAdapter(mContext, ArrayList(), R.layout.adapter_order_item)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mConfirmShopAdapter
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        (findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator)?.changeDuration = 0
        // Request code 200. Passing totalPrice gives the coupon screen the order amount to filter
        // against.
        findViewById<TextView>(R.id.tvCoupon).setOnClickListener {
            val bundle = Bundle()
            bundle.putDouble("money", totalPrice)
            openActivity(UserCouponActivity::class.java, bundle, 200)
        }
    }

    override fun initData() {
        getUserAddress()
        // The caller must supply "list". A missing extra makes this cast throw.
        val list = intent.getSerializableExtra("list") as MutableList<GoodsOrderBean>
        // Only type 0 shows the coupon row. A missing type defaults to 1 and hides it.
        if (intent.getIntExtra("type", 1) == 0) {
            findViewById<LinearLayout>(R.id.llCoupon).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llCoupon).visibility = View.GONE
        }
        mConfirmShopAdapter.updateData(list)
        total(list)
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            if (TextUtils.isEmpty(addressId)) {
                EasyToast.DEFAULT.show("请选择收货地址")
            } else {
                // For type 0 the list itself is serialized to JSON and car is "". Otherwise the
                // raw "data" extra is sent with car "1".
                if (intent.getIntExtra("type", 1) == 0) {
                    showPayDialog(GsonUtils.toJson(list), couponId, addressId, "")
                } else {
                    showPayDialog(intent.getStringExtra("data") ?: "", couponId, addressId, "1")
                }
            }
        }
    }

    /**
     * Adds price × num per bean onto totalPrice through Arith. For example, items (price "12.5",
     * num 2) and (price "3", num 1) give 25.0 + 3.0 = 28.0. A null price throws at the !!.
     */
    fun total(list: List<GoodsOrderBean>) {
        for (bean in list) {
            totalPrice = Arith.add(totalPrice, Arith.mul(bean.price?.toDouble()!!, bean.num.toDouble()))
        }
        // All three labels show the same sum until a coupon changes the last two.
        findViewById<TextView>(R.id.tvAllPrice).text = "¥${totalPrice}"
        findViewById<TextView>(R.id.tvSfPrice).text = "¥${totalPrice}"
        findViewById<TextView>(R.id.tvHjPrice).text = "¥${totalPrice}"
    }

    /**
     * 获取地址
     */
    fun getUserAddress() {
        showLoadingProgress("")
        // Both callbacks cancel the progress shown just above.
        mMainModel.getUserAddress("2", "", "", "", "", "", "", object : BaseCallback<BaseResponse<List<AddressEntity>>> {
            override fun onSuccess(result: BaseResponse<List<AddressEntity>>) {
                cancelLoadingProgress()
                // The loop keeps the last entry whose default is "1". If none matches, addressId
                // stays empty and the labels keep their layout text.
                for (entity in result.data as MutableList<AddressEntity>) {
                    if (entity.default == "1") {
                        addressId = entity.id ?: ""
                        findViewById<TextView>(R.id.tvName).text = entity.name
                        findViewById<TextView>(R.id.tvPhone).text = entity.mobile
                        // Province and address are joined with no separator.
                        findViewById<TextView>(R.id.tvAddress).text = entity.province + entity.address
                    }
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request and result codes must be 100 and the intent non-null. Anything else leaves
        // the current address untouched.
        if (requestCode == 100 && resultCode == 100 && data != null) {
            addressId = data.getStringExtra("id") ?: ""
            findViewById<TextView>(R.id.tvName).text = data.getStringExtra("name")
            findViewById<TextView>(R.id.tvPhone).text = data.getStringExtra("phone")
            findViewById<TextView>(R.id.tvAddress).text = data.getStringExtra("address")
        }
        if (requestCode == 200 && resultCode == 200 && data != null) {
            // An empty name means the coupon was cleared: couponId resets and both labels return
            // to the full sum.
            if (TextUtils.isEmpty(data.getStringExtra("name"))) {
                findViewById<TextView>(R.id.tvCoupon).text = ""
                couponId = ""
                findViewById<TextView>(R.id.tvSfPrice).text = "¥${totalPrice}"
                findViewById<TextView>(R.id.tvHjPrice).text = "¥${totalPrice}"
            } else {
                findViewById<TextView>(R.id.tvCoupon).text = data.getStringExtra("name")
                couponId = data.getStringExtra("coupon_id") ?: ""
                // A missing "money" counts as 0. A non-numeric value throws. With total 28.0 and
                // money "5", the labels show ￥23.0. totalPrice itself is not reduced, so a later
                // coupon choice subtracts from the original sum.
                val couponMonry = data.getStringExtra("money")?.toDouble() ?: 0.toDouble()
                findViewById<TextView>(R.id.tvSfPrice).text = "￥${Arith.sub(totalPrice, couponMonry)}"
                findViewById<TextView>(R.id.tvHjPrice).text = "￥${Arith.sub(totalPrice, couponMonry)}"
            }
        }
    }

    //显示支付框
    fun showPayDialog(data: String, couponId: String, addressId: String, car: String) {
        // The dialog is created once and reused on later submits.
        if (mPayTypeDialog == null) {
            mPayTypeDialog = PayTypeDialog(mContext)
        }
        mPayTypeDialog?.showView(object : PayTypeDialog.DialogEvent {
            // The price argument is ignored; only the pay type is passed on.
            override fun onPayType(type: String, price: String) {
                getOrderGoods(data, couponId, addressId, type,car)
            }
        })
    }

    /**
     * 下单，成功后按订单号获取支付信息
     */
    fun getOrderGoods(data: String, couponId: String, addressId: String, payType: String, car: String) {
        showLoadingProgress("")
        mMainModel.getOrderGoods(data, couponId, addressId, car, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // result.data is the order number, passed on as "" when null.
                getPayIndex(payType, result.data ?: "")
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

//1支付宝，其余微信
    fun getPayIndex(payType: String, orderno: String) {
        showLoadingProgress("")
        mMainModel.getPayIndex(payType, orderno, object : BaseCallback<BaseResponse<PayBean>> {
            override fun onSuccess(result: BaseResponse<PayBean>) {
                cancelLoadingProgress()
                // "1" selects Alipay. Every other type goes to WeChat.
                if (payType == "1") {
                    AliPay(result.data?.alipay ?: "")
                } else {
                    // With null data the WeChat payment is not started and no message is shown.
                    result.data?.let { WXPay(it) }
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    // 调用支付宝接口
    fun AliPay(orderId: String) {
        // Every outcome (cancel, success or error) shows a toast and then finishes through
        // ActivityStackManager.
        mAliPayHelper.aliPay(orderId, mContext, object : AliPayHelper.PayListener {
            override fun onCancel() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("用户已取消支付")
                ActivityStackManager.getInstances().finish()
            }

            override fun onSuccess() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("支付成功")
                ActivityStackManager.getInstances().finish()
            }

            override fun onError() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("支付失败")
                ActivityStackManager.getInstances().finish()
            }
        })
    }


    // 调用微信支付
    fun WXPay(result: PayBean) {
        // No result returns here; the outcome arrives later through onEvent.
        mWxPayHelper.wxPay(result)
    }

    @Subscribe
    fun onEvent(bean: EventBean) {
        // Only eventType 33 is handled, and only positions "0", "-1" and "-2". Any other position
        // is ignored and leaves the screen open.
        if (bean.eventType == 33) {
            when (bean.position) {
                "0" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付成功")
                    ActivityStackManager.getInstances().finish()
                }
                "-1" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付失败")
                    ActivityStackManager.getInstances().finish()
                }
                "-2" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("用户取消支付")
                    ActivityStackManager.getInstances().finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the register in bindEvent, so events stop reaching a
        // destroyed screen.
        EventBus.getDefault().unregister(this)
    }

}
