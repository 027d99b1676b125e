/*
 * Shows the user's coupons in one list under three status tabs. bindEvent wires the back button
 * and an initially empty adapter into the RecyclerView. initData then builds the tabs, and each
 * tab selection fetches that status from MainModel and replaces the adapter's contents. A loading
 * indicator covers each request.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.YetCouponAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.CouponBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class CouponActivity : BaseAppActivity() {

   val mMainModel = MainModel()

    /**
     * Assigned in bindEvent and used by getCoupon's callbacks, so a response that arrived before
     * bindEvent had run would throw on this lateinit.
     */
    private lateinit var mYetCouponAdapter: YetCouponAdapter


    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "优惠券"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener{
            ActivityStackManager.instances.finish()}
        mYetCouponAdapter = YetCouponAdapter(mContext, mutableListOf(), R.layout.adapter_yet_coupon)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mYetCouponAdapter
        findViewById<RecyclerView>(R.id.mRecyclerView).setNestedScrollingEnabled(false);
        // A zero change duration makes replaced items redraw at once instead of cross-fading when
        // a tab switch swaps the list.
        val animator = findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator
        if (animator != null) {
            animator.changeDuration = 0
        }

    }


    override fun initData() {
        mTabLayouts()
    }

    fun mTabLayouts() {
        val tabNames: MutableList<String> = mutableListOf<String>()
        tabNames.add("可使用")
        tabNames.add("已使用")
        tabNames.add("已过期")
        // The listener is added before the tabs so that it sees the selection TabLayout makes when
        // the first tab is added, and that selection loads status "1".
        findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab position maps to the status string: position 0 sends "1", 1 sends "2" and 2
                // sends "3". A null tab does nothing.
                when (tab?.position) {
                    0 -> getCoupon("1")
                    1 -> getCoupon("2")
                    2 -> getCoupon("3")
                    else -> {}
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        for (name in tabNames) {
            findViewById<TabLayout>(R.id.mTabLayout)
                .addTab(findViewById<TabLayout>(R.id.mTabLayout).newTab().setText(name))
        }
        // Tab 0 is normally selected already at this point, so this reaches onTabReselected, which
        // ignores it instead of loading again.
        findViewById<TabLayout>(R.id.mTabLayout).getTabAt(0)?.select();
    }

    // 1:可使用 2:已使用 3:已过期
    fun getCoupon(status: String) {
        showLoadingProgress("正在加载")
        mMainModel.getCoupon(status, object : BaseCallback<BaseResponse<List<CouponBean>>> {
            override fun onSuccess(result: BaseResponse<List<CouponBean>>) {
                cancelLoadingProgress()
                mYetCouponAdapter.updateData(result.data as MutableList<CouponBean>)
            }
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
                // Clearing the list stops the previous tab's coupons from staying on screen under
                // the newly chosen tab after a failed request.
                mYetCouponAdapter.updateData(mutableListOf<CouponBean>())
            }

        })
    }

    override fun initView(): Int {
        return R.layout.activity_coupon
    }
}
