/*
 * Shows the user's after-sales orders, filtered by status tab. bindEvent builds the adapter with
 * an empty list and attaches it to the RecyclerView, and tapping a row opens
 * AfterSalessOrderDetailActivity with that row's id. initData then adds four tabs and selects the
 * one named by the "type" extra. Each selection maps the tab to a status code in iType and calls
 * getUserSales, which replaces the adapter's data with the server result.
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
import com.selretro.yingdai.adapter.AfterSalessOrderAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.UserSalesBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

/**
 *  售后订单
 */
class AfterSalessOrderActivity : BaseAppActivity() {

    override fun initView(): Int {
        return R.layout.activity_after_saless_order
    }

    val mMainModel = MainModel()

    /**
     * Status filter sent to the server: "" for all orders, then "1" to "3" for the other tabs in
     * tab order.
     */
    var iType = ""

    /**
     * Created in bindEvent. The load callbacks triggered by tab selection write into it, so it
     * must exist before any tab is selected.
     */
    private lateinit var mAfterSalessOrderAdapter: AfterSalessOrderAdapter

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "售后订单"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        mAfterSalessOrderAdapter = AfterSalessOrderAdapter(getMContext(), ArrayList(), R.layout.adapter_after_saless_order)
        mAfterSalessOrderAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                val mData = mAfterSalessOrderAdapter.getItem(position)
                // The detail screen receives only the order id under "id".
                bundle.putString("id", mData.id)
                openActivity(AfterSalessOrderDetailActivity::class.java, bundle)
            }
        })


        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(getMContext())
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAfterSalessOrderAdapter
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        // A zero change duration makes item updates redraw without the change animation.
        findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator?.changeDuration = 0

    }

    override fun initData() {
        mTabLayouts()
    }

    /**
     * tablayout
     */
    fun mTabLayouts() {
        val tabDatas = ArrayList<String>().apply {
            add("全部")
            add("待处理")
            add("已驳回")
            add("已完成")
        }

        // The listener is attached before the tabs are added. Adding the first tab to an empty
        // TabLayout selects it, which fires onTabSelected and loads position 0 right away.
        findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clears any custom view when a tab loses selection.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions 0 to 3 map to "", "1", "2" and "3"; any other position does nothing.
                when (tab?.position) {
                    0 -> {
                        iType = ""
                        getUserSales(iType)
                    }
                    1 -> {
                        iType = "1"
                        getUserSales(iType)
                    }
                    2 -> {
                        iType = "2"
                        getUserSales(iType)
                    }
                    3 -> {
                        iType = "3"
                        getUserSales(iType)
                    }
                    else -> {
                    }
                }

            }

        })
        tabDatas.forEach {
            findViewById<TabLayout>(R.id.mTabLayout).addTab(findViewById<TabLayout>(R.id.mTabLayout).newTab().setText(it))

        }

        // Selecting the requested tab triggers its load, so type 2 gives a second request for "2"
        // after the initial one for "". Type 0 hits the already-selected tab, which only fires the
        // empty onTabReselected. An out-of-range type gives null, so the first tab's list remains.
        findViewById<TabLayout>(R.id.mTabLayout).getTabAt(intent.getIntExtra("type", 0))?.select()

    }


    /**
     * 售后订单列表
     */
    fun getUserSales(sales: String) {
        // The loading indicator is shown for each request and dismissed in both callbacks.
        showLoadingProgress("")
        mMainModel.getUserSales("", sales, object : BaseCallback<BaseResponse<List<UserSalesBean>>> {
            override fun onSuccess(result: BaseResponse<List<UserSalesBean>>) {
                cancelLoadingProgress()
                // A null data gives an empty list.
                // Answers from earlier tabs can arrive out of order and overwrite the
                // list.
                mAfterSalessOrderAdapter.updateData(result.data ?: emptyList())
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }


}
