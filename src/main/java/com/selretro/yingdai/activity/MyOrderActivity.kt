/*
 * Shows the user's orders filtered by status tab and lets each row be opened, cancelled, confirmed
 * as received, paid, reviewed or sent to after-sales. bindEvent registers with EventBus, builds
 * the adapter and its click callbacks, and then builds the tabs. Selecting a tab stores the status
 * in iType and loads that list through MainModel into the adapter. Cancel and confirm go from
 * BtnDialog to getCancellation, which reloads the list with the same iType. Payment goes from
 * PayTypeDialog to getPayIndex and then to AliPay or WXPay. Alipay reports back through its
 * listener, while WeChat results come through onEvent.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.MyOrderAdapter
import com.selretro.yingdai.alipay.AliPayHelper
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.OrderBean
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
import kotlinx.android.synthetic.main.activity_my_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyOrderActivity : BaseAppActivity() {

    /**
     * The order list, cancel/confirm and payment requests all go through this one model instance,
     * and each answers through a BaseCallback.
     */
    val mMainModel = MainModel()
    private lateinit var mMyOrderAdapter: MyOrderAdapter
    /**
     * Holds the current status filter: "" for all orders, or "1" to "5" for the other tabs.
     * getCancellation reuses it so the reload stays on the same tab.
     */
    var iType = ""
    /**
     * Created on first use and then reused for both cancel and confirm; each showView call passes
     * a new event that captures that row's id.
     */
    private var mBtnDialog: BtnDialog? = null

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Registration is needed for onEvent to receive WeChat payment results; onDestroy undoes
        // it.
        EventBus.getDefault().register(this)
        tvTitle.text = "我的订单"
        ivReturn.setOnClickListener { ActivityStackManager.instances.finish() }

        mMyOrderAdapter = MyOrderAdapter(getMContext(), arrayListOf(), R.layout.adapter_my_order)
        mMyOrderAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {

            override fun onItemClick(view: View, position: Int) {
                val mBundle = Bundle()
                mBundle.putString("id",mMyOrderAdapter.getItem(position).id)
                openActivity(OrderDetailsActivity::class.java,mBundle)
            }
        })
        mMyOrderAdapter.setOnItemBtnClickListener(object :MyOrderAdapter.BtnClickListener{
            // A null order id is passed on as "", so the request is still sent.
            override fun onItemClickCancel(view: View, position: Int) {
                //取消订单
                showDialog("确定要取消订单吗？",mMyOrderAdapter.getItem(position).id?:"",1)
            }

            override fun onItemClickConfirm(view: View, position: Int) {
                //确认收货
                showDialog("确定要订单收货吗？",mMyOrderAdapter.getItem(position).id?:"",2)
            }

            // A null order number becomes "" before the pay-type dialog opens.
            override fun onItemClickBuy(view: View, position: Int) {
                //去付款
                showPayDialog(mMyOrderAdapter.getItem(position).orderno?:"")
            }

            override fun onItemClickEvaluation(view: View, position: Int) {
                //立即评价
                val mBundle = Bundle()
                // The whole OrderBean is passed under "data", so the next screen works from this
                // row's copy, not from a fresh request.
                mBundle.putSerializable("data",mMyOrderAdapter.getItem(position))
                openActivity(OrderEvaluationActivity::class.java,mBundle)
            }

            override fun onItemClickAfterSales(view: View, position: Int) {
                //退款/售后
                val mBundle = Bundle()
                mBundle.putSerializable("data",mMyOrderAdapter.getItem(position))
                openActivity(AfterSalesApplyActivity::class.java,mBundle)
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(getMContext())
        mRecyclerView.adapter = mMyOrderAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        //去除闪烁
        val animator: RecyclerView.ItemAnimator? = mRecyclerView.itemAnimator
        if (animator != null) {
            animator.changeDuration = 0
        }

        // Tabs are built last so the adapter is already attached when tab creation triggers the
        // first load.
        mTabLayouts()

    }

    fun mTabLayouts() {
        val list = ArrayList<String>()
        list.add(" 全部 ")
        list.add("待付款")
        list.add("待发货")
        list.add("待收货")
        list.add("待评价")
        list.add("售后")

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clears any custom view when a tab loses selection; the tabs here are given only
                // text.
                tab?.setCustomView(null)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                //被选中
                val position = tab?.position
                // Maps tab index n to status "n", except index 0, which maps to "" for all orders.
                // A null tab matches no branch and loads nothing.
                when (position) {
                    0 -> {
                        iType = ""
                        getMyOrder(iType)
                    }
                    1 -> {
                        iType = "1"
                        getMyOrder(iType)
                    }
                    2 -> {
                        iType = "2"
                        getMyOrder(iType)
                    }
                    3 -> {
                        iType = "3"
                        getMyOrder(iType)
                    }
                    4 -> {
                        iType = "4"
                        getMyOrder(iType)
                    }
                    5 -> {
                        iType = "5"
                        getMyOrder(iType)
                    }
                }
            }
        })
        for (i in list.indices) {
            mTabLayout.addTab(mTabLayout.newTab().setText(list[i]))
        }
        // The listener is attached before the tabs are added, so adding the first tab selects it
        // and loads "" first. Selecting the index from the "type" extra then loads again, unless
        // it is 0, which counts as a reselect and does nothing. If getTabAt finds no tab for the
        // index, only the first load happens.
        mTabLayout.getTabAt(intent.getIntExtra("type", 0))?.select()

    }

    /**
     * Left empty because loading is driven by tab selection.
     */
    override fun initData() {

    }

    override fun initView(): Int = R.layout.activity_my_order

    /**
     * 订单列表
     */
    fun getMyOrder(status: String) {
        // Both callbacks dismiss this progress, whether the request succeeds or fails.
        showLoadingProgress("")
        mMainModel.getMyOrder(status, object : BaseCallback<BaseResponse<List<OrderBean>>> {
            override fun onSuccess(result: BaseResponse<List<OrderBean>>) {
                cancelLoadingProgress()
                // The list from the response replaces the adapter contents; a null data field
                // gives an empty list.
                mMyOrderAdapter.updateData(result.data ?: emptyList())
            }

            // On failure the adapter keeps the list it had, and only the message is shown.
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }


        })
    }


    /**
     * 显示取消订单或者确认收货弹框
     */
    fun showDialog(text: String,id: String,itype: Int) {
        if (mBtnDialog == null) {
            mBtnDialog = BtnDialog(getMContext())
        }
        mBtnDialog?.showView(text, object : BtnDialog.DialogEvent {
            override fun onStart() {
                // itype 1 sends type "1" (cancel) and 2 sends "2" (confirm receipt); any other
                // value sends nothing.
                when(itype){
                    1 -> {
                        getCancellation(id,"1")
                    }
                    2 -> {
                        getCancellation(id,"2")
                    }
                }
            }

            override fun onCancel() {

            }

        })
    }

    /**
     * 确认收货，取消订单
     * 1.取消订单，2.确认订单
     */
    fun getCancellation(id: String,type: String) {
        showLoadingProgress("")
        mMainModel.getCancellation(id,type,object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // The response body is not read; reloading the current tab is how the change shows
                // up in the list.
                getMyOrder(iType)

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }


        })
    }

    /**
     * Created on first use and reused, like mBtnDialog.
     */
    private var mPayTypeDialog : PayTypeDialog? = null

    /**
     * 选择支付类型
     * @param orderno
     */
    fun showPayDialog(orderno: String) {
        if (mPayTypeDialog == null) {
            mPayTypeDialog = PayTypeDialog(getMContext())
        }
        mPayTypeDialog?.showView(object :PayTypeDialog.DialogEvent{

            override fun onPayType(type: String, price: String) {

                // Passes the chosen pay type and the order number captured from the tapped row.
                getPayIndex(type,orderno)
            }
        })
    }


    /**
     * 去付款
     */
    fun getPayIndex(payType: String,orderno: String) {
        showLoadingProgress("")
        mMainModel.getPayIndex(payType,orderno, object : BaseCallback<BaseResponse<PayBean>> {
            override fun onSuccess(result: BaseResponse<PayBean>) {
                cancelLoadingProgress()
                // Type "1" pays with Alipay using data.alipay, or "" if it is missing. Any other
                // type hands the whole PayBean to WeChat and is skipped when data is null.
                if (payType == "1") {
                    AliPay(result.data?.alipay?:"")
                } else {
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
     * 支付宝支付
     */
    fun AliPay(orderId:String) {
        // Every outcome clears the progress, shows a toast and calls the same ActivityStackManager
        // finish that the return button uses.
        mAliPayHelper.aliPay(orderId, getMContext(), object : AliPayHelper.PayListener {
            override fun onSuccess() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("支付成功")
                ActivityStackManager.instances.finish()
            }

            override fun onCancel() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("用户已取消支付")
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
     * Built only when the first Alipay payment starts.
     */
    private val mAliPayHelper: AliPayHelper by lazy {
        AliPayHelper()
    }


    /**
     * Built on first WeChat payment with the app id from PayConfig.
     */
    private val mWxPayHelper by lazy { WxPayHelper(PayConfig.wxAppId) }

    /**
     * 微信支付
     *
     * @param result
     */
    fun WXPay(result: PayBean) {
        // This call returns no result; the outcome comes later through onEvent.
        mWxPayHelper.wxPay(result)
    }

    @Subscribe
    fun onEvent(bean: EventBean) {
        // Only events of type 33 are handled: position "0" means success, "-1" failure and "-2"
        // cancelled by the user. Each of these ends like an Alipay outcome, and any other position
        // is ignored.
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
        // Matches the registration in bindEvent, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
