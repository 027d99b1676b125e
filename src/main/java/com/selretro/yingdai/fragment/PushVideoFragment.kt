/*
 * Shows the user's released items of type "1" in a three-column grid and opens VideoActivity for a
 * tapped item. bindEvent creates the adapter and attaches it to the RecyclerView, initData starts
 * the request, and the success callback fills that adapter. Because the adapter is lateinit,
 * bindEvent must have run before the response arrives or the access throws. A failed request only
 * closes the loading dialog and shows the error message.
 */
package com.selretro.yingdai.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.activity.VideoActivity
import com.selretro.yingdai.adapter.PushVideoAdapter
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.VideoListBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import java.io.Serializable

class PushVideoFragment : BaseAppFragment() {

    val mMainModel = MainModel()

    private lateinit var mPushVideoAdapter: PushVideoAdapter

    override fun bindEvent() {
        // The adapter starts with an empty list, so no cells show until updateData receives the
        // request result.
        mPushVideoAdapter = PushVideoAdapter(mContext, arrayListOf(), R.layout.adapter_push_video)
        mPushVideoAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                val bundle = Bundle()
                // The whole item is passed as a Serializable under the key "data", so
                // VideoActivity must read it with that key.
                bundle.putSerializable("data", mPushVideoAdapter.getItem(i))
                openActivity(VideoActivity::class.java, bundle)
            }

        })

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(mContext, 3)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mPushVideoAdapter
        // Nested scrolling is turned off so an enclosing scrolling parent, not the grid, drives
        // the scroll.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        // A zero change duration makes updated cells swap in without the default fade animation.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator?.changeDuration = 0
    }

    override fun initData() {
        getMyRelease("1")
    }

    fun getMyRelease(type: String) {
        // Both callback branches, success and error, cancel this loading dialog.
        showLoadingProgress("")
        mMainModel.getMyRelease(type, "", object : BaseCallback<BaseResponse<List<VideoListBean>>> {
            override fun onSuccess(result: BaseResponse<List<VideoListBean>>) {
                cancelLoadingProgress()
                // The response list replaces the adapter's data after a cast to MutableList, the
                // type updateData takes.
                mPushVideoAdapter.updateData(result.data as MutableList<VideoListBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    override fun initView(): Int {
        return R.layout.fragment_push_video
    }
}
