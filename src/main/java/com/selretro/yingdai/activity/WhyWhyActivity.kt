/*
 * Shows a list of user questions and answers and keeps it in step with the publish screen.
 * bindEvent wires the return and publish buttons and installs a UserQaaAdapter on mRecyclerView;
 * initData then calls getUserQaa, which fetches the list through MainModel and swaps it into the
 * adapter. The publish screen is opened with request code 100, and onActivityResult refetches the
 * list when it comes back with result 100. mUserQaaAdapter is lateinit and only assigned in
 * bindEvent, so getUserQaa must not run before bindEvent.
 */
package com.selretro.yingdai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.UserQaaAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.UserQaaBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_whywhy.*

class WhyWhyActivity : BaseAppActivity() {
    val mMainModel = MainModel()
    private lateinit var mUserQaaAdapter: UserQaaAdapter

    override fun initView(): Int {
        return R.layout.activity_whywhy
    }

    override fun bindEvent(bundle: Bundle?) {
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances()!!.finish()
        }

        // Request code 100 here must match the check in onActivityResult, or a new post will not
        // refresh the list.
        findViewById<ImageView>(R.id.tvPush).setOnClickListener {
            //去发布问问
            openActivity(WhyPushActivity::class.java, 100)
        }

        // The adapter starts empty and is filled later by getUserQaa.
        mUserQaaAdapter = UserQaaAdapter(mContext, arrayListOf(), R.layout.adapter_tips)
        mUserQaaAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The detail screen receives only the tapped item's id, under the key "id".
                bundle.putString("id", mUserQaaAdapter.getItem(position).id)
                openActivity(WhyDetailsActivity::class.java, bundle)
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mUserQaaAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        val itemAnimator = mRecyclerView.itemAnimator
        if (itemAnimator != null) {
            // A zero change duration makes item updates redraw at once instead of cross-fading.
            itemAnimator.changeDuration = 0
        }
    }

    override fun initData() {
        getUserQaa()
    }

    /**
     * 获取你问我答列表
     */
    fun getUserQaa() {
        // The progress indicator is dismissed in both callbacks, so it closes on success and on
        // failure.
        showLoadingProgress("")
        mMainModel.getUserQaa(2, "", "", object : BaseCallback<BaseResponse<List<UserQaaBean>>> {
            override fun onSuccess(result: BaseResponse<List<UserQaaBean>>) {
                cancelLoadingProgress()
                // updateData replaces the whole list rather than appending, so each reload shows
                // only the latest result.
                mUserQaaAdapter.updateData(result.data as MutableList<UserQaaBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of 100 triggers a reload; a cancelled return, such as pressing back,
        // leaves the list as it was.
        if (requestCode == 100 && resultCode == 100) {
            getUserQaa()
        }
    }
}
