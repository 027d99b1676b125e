/*
 * Shows a two-column grid of courses fetched through MainModel and opens a detail screen for the
 * tapped course. bindEvent wires the header, creates the adapter with an empty list and attaches
 * it to the RecyclerView. initData then requests the list, and the success callback replaces the
 * adapter's data. A tap reads the CourseBean at that position and passes its id under the "id"
 * key, which VideoDetailsActivity reads back. The callbacks use the lateinit adapter, so bindEvent
 * must run before initData.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.VideoClassAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.CourseBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_video_class.*

class VideoClassActivity : BaseAppActivity() {

    // Assigned only in bindEvent, and read by both the click listener and the fetch callback.
    // Touching it before bindEvent throws UninitializedPropertyAccessException.
    private lateinit var mVideoClassAdapter: VideoClassAdapter
    val mMainModel = MainModel()
    override fun initView(): Int {
        return  R.layout.activity_video_class
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        var tv = findViewById<TextView>(R.id.tvTitle)
        tv.text = "视频课程"
        var iv = findViewById<ImageView>(R.id.ivReturn)
        iv.setOnClickListener(View.OnClickListener {
            ActivityStackManager.getInstances().finish()
        })

        // Starting with an empty list lets the grid be attached at once, before any data has
        // arrived.
        mVideoClassAdapter = VideoClassAdapter(mContext,
            ArrayList<CourseBean>(),
            R.layout.adapter_video_class)
        mVideoClassAdapter.setOnItemClickListener(object :
            MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int
            ) {
                val bundle = Bundle()
                // The cast assumes every item in the adapter is a CourseBean.
                bundle.putString("id",(mVideoClassAdapter.getItem(
                    position) as CourseBean).id)
                this@VideoClassActivity.openActivity(VideoDetailsActivity::class.java, bundle)

            }
        })
        // Two columns, so the fifth course lands at the start of row three.
        mVideoRecyclerView.layoutManager = GridLayoutManager(mContext,2)
        mVideoRecyclerView.adapter = mVideoClassAdapter
        mVideoRecyclerView.isNestedScrollingEnabled = false//禁用滑动冲突
        val animator = mVideoRecyclerView.getItemAnimator()
        if (animator != null) {
            animator.changeDuration = 0//减少刷新跳动
        }

    }

    override fun initData() {
        // Fetches with an empty name and "1" for both order and weigh.
        getUserVideo("","1","1")
    }

    fun getUserVideo(name:String,order:String,weigh:String){
        showLoadingProgress("")
        mMainModel.getUserVideo(name,order,weigh,object: BaseCallback<BaseResponse<List<CourseBean>>>{
            override fun onSuccess(result: BaseResponse<List<CourseBean>>) {
                // The progress is dismissed in both branches, so it never stays on screen after
                // the request ends.
                cancelLoadingProgress()
                mVideoClassAdapter.updateData(result.data as MutableList<CourseBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
