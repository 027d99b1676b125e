/*
 * Shows a list of entrust entries fetched through MainModel, filtered by a row of case-type tabs,
 * and opens CaseDetailsActivity for a tapped entry. bindEvent builds the adapter, the RecyclerView
 * and the tabs. initData requests the list for whichever tab is selected when it runs. Every later
 * tab change requests again through getIndexEntrust. Each request shows a loading indicator, and
 * on either outcome hides it and replaces the adapter's whole content.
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
import com.selretro.yingdai.adapter.MyEntrustAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.EntrustBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class MyEntrustActivity: BaseAppActivity(){

    /**
     * Assigned in bindEvent; the item listener and getIndexEntrust's callbacks read it, so they
     * must not run before bindEvent.
     */
    private lateinit var mMyEntrustAdapter: MyEntrustAdapter
    val mMainModel = MainModel()
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "我的委托"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        mMyEntrustAdapter = MyEntrustAdapter(mContext,arrayListOf(),R.layout.adapter_my_entrust)
        mMyEntrustAdapter.setOnItemClickListener(object :MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The tapped row's id is passed in the extras bundle under the key "id".
                bundle.putString("id", mMyEntrustAdapter.getItem(position).id)
                openActivity(CaseDetailsActivity::class.java,bundle)
            }

        })

        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mMyEntrustAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // A zero change duration removes the cross-fade the default item animator plays on changed
        // rows.
        mRecyclerView.itemAnimator?.changeDuration = 0

        mTabLayouts()

    }

    override fun initData() {
        val position = findViewById<TabLayout>(R.id.mTabLayout).selectedTabPosition
        // Position 0 ("全部") and -1 (no tab selected) both send an empty status; any other position
        // is sent as its digit, so opening with type 2 sends "2".
        getIndexEntrust(if (position > 0) position.toString() else "")
    }

    fun mTabLayouts() {
        val mTabLayout = findViewById<TabLayout>(R.id.mTabLayout)
        val titles:MutableList<String> = ArrayList()
        titles.add("全部")
        titles.add("民事")
        titles.add("刑事")
        titles.add("仲裁")
        titles.add("非诉")
        titles.add("顾问")
        for (str in titles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(str))
        }

        // The "type" extra picks the starting tab and defaults to 0; an index outside 0..5 gives a
        // null tab, so the first tab, selected automatically when it was added, stays selected.
        val tabAt = mTabLayout.getTabAt(intent.getIntExtra("type",0))
        tabAt?.select()

        // The listener is added after the initial select, so that select does not trigger a
        // request; initData loads the list for the starting tab instead.
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                // Drops any custom view from the tab being left.
                p0?.customView = null
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // Uses the same mapping as initData: the first tab sends an empty status, and the
                // others send their position as a string.
                when(p0?.position) {
                    0 -> getIndexEntrust("")
                    1 -> getIndexEntrust("1")
                    2 -> getIndexEntrust("2")
                    3 -> getIndexEntrust("3")
                    4 -> getIndexEntrust("4")
                    5 -> getIndexEntrust("5")
                }
            }

        })

    }

    fun getIndexEntrust(status:String) {
        showLoadingProgress("")
        mMainModel.getIndexEntrust(status,object : BaseCallback<BaseResponse<List<EntrustBean>>> {
            override fun onSuccess(result: BaseResponse<List<EntrustBean>>) {
                cancelLoadingProgress()
                // An empty body gives an empty list.
                mMyEntrustAdapter.updateData(result.data ?: emptyList())
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
                // A failed request also empties the list, so rows from the previous tab do not
                // stay under the newly selected one.
                mMyEntrustAdapter.updateData(ArrayList())
            }

        })
    }

    override fun initView(): Int = R.layout.activity_my_entrust
}
