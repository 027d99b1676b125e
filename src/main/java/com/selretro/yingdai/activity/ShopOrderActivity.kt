/*
 * Shows the shop's orders filtered by status tabs and lets the merchant open an order or confirm
 * its shipment. `bindEvent` builds the adapter and its listeners first, then `mTabLayouts` adds
 * the tabs, and tab selection drives every load through `getMyOrder`. Tapping an item opens
 * `ShopOrderDetailsActivity` with the order id. The item button opens a confirm dialog that calls
 * `getOrderDeliver`, which reloads the selected tab on success.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.ShopOrderAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.OrderBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.BtnDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class ShopOrderActivity : BaseAppActivity() {

    val mMainModel = MainModel()

    /**
     * Assigned in `bindEvent` before `mTabLayouts` runs, because the tab selection it triggers
     * leads to `updateData` on this adapter.
     */
    private lateinit var mShopOrderAdapter: ShopOrderAdapter

    override fun initView()= R.layout.activity_shop_order


    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "订单管理"

        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        mShopOrderAdapter =
            ShopOrderAdapter(mContext, ArrayList(),R.layout.adapter_shop_order)
        mShopOrderAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(v: View, position: Int) {
                val bundle = Bundle()
                // The details screen receives the order id under the "id" key.
                bundle.putString("id",mShopOrderAdapter.getItem(position).id)
                openActivity(ShopOrderDetailsActivity::class.java,bundle)
            }

        })
        mShopOrderAdapter.setOnItemBtnClickListener(object : ShopOrderAdapter.BtnClickListener{
            override fun onItemClickConfirm(v: View, position: Int) {
                val id=mShopOrderAdapter.getItem(position).id
                // A null id is passed as "". `itype` 1 tells the dialog to run the delivery
                // request.
                showDialog("确定要发货吗？",id ?: "",1)
            }
        })


        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager= LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mShopOrderAdapter
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        // A change duration of zero removes the change animation when rows are updated.
        findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator?.changeDuration = 0
        mTabLayouts()

    }

    /**
     * 选项卡Tab
     */
    fun mTabLayouts() {
        val list = ArrayList<String>()
        list.add(" 全部 ")
        list.add("待付款")
        list.add("待发货")
        list.add("待收货")
        list.add("待评价")
        list.add("售后")

        findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {

            // Tapping the tab that is already selected does not reload the list.
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                p0?.customView = null
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // The tab position maps to the status sent to the server. Position 0 sends "" (all
                // orders), and positions 1–5 send the same digit, so tab 3 ("待收货") sends "3". A
                // null tab matches no branch.
                when (p0?.position) {
                    0 -> {
                        getMyOrder("")
                    }
                    1 -> {
                        getMyOrder("1")
                    }
                    2 -> {
                        getMyOrder("2")
                    }
                    3 -> {
                        getMyOrder("3")
                    }
                    4 -> {
                        getMyOrder("4")
                    }
                    5 -> {
                        getMyOrder("5")
                    }
                }
            }

        })

        for (element in list) {
            findViewById<TabLayout>(R.id.mTabLayout).addTab(
                findViewById<TabLayout>(R.id.mTabLayout).newTab().setText(
                    element
                )
            )
        }

        // The tabs are added after the listener, so the first one (auto-selected) loads the list;
        // the starting tab comes from the "type" extra, default 0.
        val tab = findViewById<TabLayout>(R.id.mTabLayout).getTabAt(intent.getIntExtra("type",0))
        // With a "type" of 2, the automatic first-tab load sends "" and this call then sends "2".
        // If the index is out of range, `getTabAt` returns null, so only the "all" load happens.
        tab?.select()

    }


    /**
     * 获取订单列表
     */
    fun getMyOrder(status: String) {
        showLoadingProgress("")
        // Each call shows the progress dialog. An error closes it, shows the message and leaves
        // the current list unchanged.
        mMainModel.getBusinessOrder(status,
            object : BaseCallback<BaseResponse<List<OrderBean>>> {
                override fun onSuccess(result: BaseResponse<List<OrderBean>>) {
                    cancelLoadingProgress()
                    // The list replaces the adapter contents; a null data value gives an empty
                    // list.
                    mShopOrderAdapter.updateData(result.getData() ?: emptyList())
                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.getDEFAULT().show(message)
                }
            })
    }



    /**
     * Created on the first `showDialog` call and reused after that.
     */
    private var mBtnDialog: BtnDialog? = null

    /**
     * 对话框
     */
    fun showDialog(text: String,id: String,itype: Int) {
        if (mBtnDialog==null){
            mBtnDialog = BtnDialog(mContext)
        }

        mBtnDialog?.showView(text, object : BtnDialog.DialogEvent {
            override fun onStart() {
                // Only `itype` 1 has an action. Cancelling does nothing.
                if (itype == 1) {
                    getOrderDeliver(id)
                }
            }

            override fun onCancel() {

            }
        })
    }


    /**
     * 商家发货
     */
    fun getOrderDeliver(orderId: String) {
        showLoadingProgress("")
        mMainModel.getOrderDeliver(orderId,
            object : BaseCallback<BaseResponse<String>> {
                override fun onSuccess(result: BaseResponse<String>) {
                    cancelLoadingProgress()
                    // Reloads the tab in view so the delivered order shows its new state.
                    val position = findViewById<TabLayout>(R.id.mTabLayout).selectedTabPosition
                    // Uses the same mapping as `onTabSelected`: position 0 reloads "" and position
                    // 2 reloads "2".
                    getMyOrder(if (position > 0) position.toString() else "")
                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.getDEFAULT().show(message)
                }
            })
    }


    /**
     * Left empty because loading starts from tab selection in `bindEvent`.
     */
    override fun initData() {

    }
}
