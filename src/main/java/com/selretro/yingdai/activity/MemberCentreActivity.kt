/*
 * Runs a membership purchase screen: it loads plan prices and an explanation text, lets the user
 * pick a plan, and once the agreement box is ticked starts a two-step server flow of order
 * creation then payment. The chosen plan name lives in nameType, which is set to the first plan
 * when prices load and replaced on each tap. Buying opens a pay type dialog, and its choice leads
 * getOrderVip to create an order, whose number getPayIndex uses to fetch payment data for the
 * Alipay or WeChat helper. Alipay outcomes come back through a listener; the WeChat branch gets no
 * callback here, and onEvent instead reacts to EventBean events, so the activity registers with
 * EventBus in bindEvent and unregisters in onDestroy. Each handled outcome shows a toast and
 * finishes the screen.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.VipTypeAdapter
import com.selretro.yingdai.alipay.AliPayHelper
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.PayBean
import com.selretro.yingdai.bean.SystemBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.PayTypeDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.wxapi.PayConfig
import com.selretro.yingdai.wxapi.WxPayHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MemberCentreActivity : BaseAppActivity() {

    private lateinit var mVipTypeAdapter: VipTypeAdapter

    private var mPayTypeDialog: PayTypeDialog? = null
    val mMainModel = MainModel()

    /**
     * Plan name sent when ordering; it stays empty if the price list is empty and no item is
     * tapped.
     */
    var nameType: String = ""

    /**
     * Both helpers are built lazily, only when the first payment of that kind starts.
     */
    private val mAliPayHelper: AliPayHelper by lazy { AliPayHelper() }
    private val mWxPayHelper: WxPayHelper by lazy { WxPayHelper(PayConfig.wxAppId) }


    override fun initView(): Int {
        return R.layout.activity_member_centre
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        findViewById<TextView>(R.id.tvCompanies).setOnClickListener {
            openActivity(MemberCompaniesActivity::class.java)
        }
        // Starts with an empty list; getCommonSystem fills it after the server replies.
        mVipTypeAdapter = VipTypeAdapter(mContext, ArrayList(), R.layout.adapter_vip_type)
        mVipTypeAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Marks the tapped plan and remembers its name, so a later purchase orders this
                // plan.
                mVipTypeAdapter.checkCategoryWithRefresh(position)
                nameType = mVipTypeAdapter.getItem(position).name.toString()
            }
        })
        // Plans are laid out three per row.
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mVipTypeAdapter
        // Nested scrolling is off and change animations are zeroed, so refreshing the checked item
        // redraws without a fade.
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled=false
        (findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator)?.changeDuration = 0

        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            // Purchase is blocked with a toast until the agreement checkbox is ticked.
            if (!findViewById<CheckBox>(R.id.cbHui).isChecked) {
                EasyToast.DEFAULT.show("请阅读并同意协议！")
                return@setOnClickListener
            }
            showPayDialog()
        }
        findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("name", "会员协议")
            bundle.putString("type", "4")
            openActivity(AgreementActivity::class.java, bundle)
        }
    }

    override fun initData() {
        // Both requests are started at once and do not depend on each other, so their results may
        // arrive in either order.
        getEnterpriseSel()
        getCommonSystem()
    }

    fun getCommonSystem() {
        mMainModel.getCommonSystem(object : BaseCallback<BaseResponse<SystemBean>> {
            override fun onSuccess(result: BaseResponse<SystemBean>) {
                findViewById<TextView>(R.id.tvInfo).text = result.data?.vipexplain ?: ""
                // Replaces the adapter contents; when at least one plan exists, the first one
                // becomes the default selection in nameType.
                mVipTypeAdapter.updateData(result.data?.price as MutableList<SystemBean.priceBean>)
                if ((result.data?.price as MutableList<SystemBean.priceBean>).size > 0) {
                    nameType = result.data!!.price[0].name.toString()
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getEnterpriseSel() {
        mMainModel.getEnterpriseSel(object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                findViewById<TextView>(R.id.tvType).text = result.msg
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun showPayDialog() {
        // The dialog is created once and reused on later taps.
        if (mPayTypeDialog == null) {
            mPayTypeDialog = PayTypeDialog(mContext)
        }
        mPayTypeDialog!!.showView(object : PayTypeDialog.DialogEvent {
            override fun onPayType(type: String, price: String) {
                // The price from the dialog is ignored; the order uses the plan currently stored
                // in nameType.
                getOrderVip(nameType, type)
            }
        })
    }

    fun getOrderVip(name: String, type: String) {
        showLoadingProgress("")
        mMainModel.getOrderVip(name, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // A missing order number is passed on as an empty string.
                getPayIndex(type, result.data ?: "")
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getPayIndex(payType: String, orderno: String) {
        showLoadingProgress("")
        mMainModel.getPayIndex(payType, orderno, object : BaseCallback<BaseResponse<PayBean>> {
            override fun onSuccess(result: BaseResponse<PayBean>) {
                cancelLoadingProgress()
                // A pay type of "1" goes to Alipay; any other value takes the WeChat path.
                if (payType == "1") { //支付宝支付
                    AliPay(result.data?.alipay ?: "")
                } else {  //微信支付
                    // If the response has no data, nothing is launched, and the loading indicator
                    // has already been hidden.
                    result.data?.let { WXPay(it) }
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Every outcome, including cancel, hides the loader, shows a toast and closes the screen.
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

    fun WXPay(result: PayBean) {
        mWxPayHelper.wxPay(result)
    }

    /**
     * Only events with eventType 33 are handled; for them, position "0", "-1" and "-2" are shown
     * as success, failure and cancel, and other values are ignored without closing the screen.
     */
    @Subscribe
    fun onEvent(bean: EventBean) {
        when (bean.eventType) {
            33 -> {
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
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the register call in bindEvent, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
