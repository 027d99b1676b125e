/*
 * Lists the user's courses in a two-column grid and opens VideoDetailsActivity for a tapped
 * course. bindEvent builds the adapter empty and wires it into the RecyclerView. initData then
 * calls getMyVideo, which fetches the courses through MainModel while a loading indicator shows.
 * On success it replaces the adapter's data, and on error it shows a toast.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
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

class MyVideoClassActivity : BaseAppActivity() {
    /**
     * This is lateinit and assigned in bindEvent, so getMyVideo's success callback needs bindEvent
     * to have run first.
     */
    private lateinit var mVideoClassAdapter: VideoClassAdapter
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text="我的课程"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        mVideoClassAdapter = VideoClassAdapter(mContext, ArrayList(), R.layout.adapter_video_class)
        mVideoClassAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The tapped course's id goes into the bundle under the "id" key for
                // VideoDetailsActivity.
                bundle.putString("id",mVideoClassAdapter.getItem(position).id)
                openActivity(VideoDetailsActivity::class.java,bundle)
            }
        })
        findViewById<RecyclerView>(R.id.mVideoRecyclerView).layoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.mVideoRecyclerView).adapter = mVideoClassAdapter
        findViewById<RecyclerView>(R.id.mVideoRecyclerView).isNestedScrollingEnabled=false
        // A zero change duration makes item updates redraw at once instead of cross-fading.
        findViewById<RecyclerView>(R.id.mVideoRecyclerView).itemAnimator?.changeDuration = 0
    }

    override fun initView(): Int {
        return R.layout.activity_my_video
    }

    override fun initData() {
        getMyVideo()
    }

    /**
     * This is created with the activity, before bindEvent, so it is ready when initData calls
     * getMyVideo.
     */
    val mMainModel: MainModel = MainModel()

    fun getMyVideo(){
        showLoadingProgress("")
        mMainModel.getMyVideo(object : BaseCallback<BaseResponse<List<CourseBean>>> {
            override fun onError(message: String) {
                // Both callbacks dismiss the loading indicator first, so it closes whichever way
                // the request ends.
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

            override fun onSuccess(result: BaseResponse<List<CourseBean>>) {
                cancelLoadingProgress()
                mVideoClassAdapter.updateData(result.data as MutableList<CourseBean>)
            }
        })
    }
}
