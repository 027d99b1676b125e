/*
 * Shows the list of followed entries. initData fetches them once through MainModel.getMyFollow and
 * hands the result to a FocusAdapter bound to a vertical RecyclerView. The adapter is created in
 * bindEvent, so bindEvent must have run before getMyFollow's success callback writes to it. There
 * is no tab or filter, and the list changes only when getMyFollow is called again.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.FocusAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.FollowBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class MyFocusActivity: BaseAppActivity() {

    /**
     * Assigned in bindEvent; reading it earlier throws because it is lateinit.
     */
    private lateinit var mFocusAdapter: FocusAdapter
    val mMainModel = MainModel()
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "我的关注"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        mFocusAdapter = FocusAdapter(mContext,arrayListOf(),R.layout.adapter_my_focus)
        mFocusAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {

            }

        })

        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mFocusAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // A zero change duration means rows updated after a reload swap in place instead of
        // cross-fading.
        mRecyclerView.itemAnimator?.changeDuration = 0

    }

    override fun initData() {
        getMyFollow()
    }

    fun getMyFollow() {
        showLoadingProgress("")
        mMainModel.getMyFollow(object :BaseCallback<BaseResponse<List<FollowBean>>> {
            override fun onSuccess(result: BaseResponse<List<FollowBean>>) {
                cancelLoadingProgress()
                mFocusAdapter.updateData(result.data as MutableList<FollowBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                // On failure only a toast is shown; the adapter keeps whatever rows it already
                // held, unlike MyEntrustActivity, which clears them.
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    override fun initView(): Int = R.layout.activity_my_focus
}
