/*
 * Lists the user's released items of type "2" one per row and, on a tap, opens WhyDetailsActivity
 * with only that item's id. bindEvent builds the adapter and attaches it, initData asks MainModel
 * for the list, and the success callback hands the list to the adapter. Since the adapter is
 * lateinit, the callback relies on bindEvent having run first. Errors just close the progress
 * dialog and show the message.
 */
package com.selretro.yingdai.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.activity.WhyDetailsActivity
import com.selretro.yingdai.adapter.QuestionAdapter
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.VideoListBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class QuestionFragment : BaseAppFragment() {

    val mMainModel = MainModel()

    private lateinit var mQuestionAdapter: QuestionAdapter

    override fun bindEvent() {
        // Created empty; it is filled only by the success branch of getMyRelease.
        mQuestionAdapter = QuestionAdapter(mContext, arrayListOf(), R.layout.adapter_question)
        mQuestionAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                val bundle = Bundle()
                // Only the id string is forwarded under "id", unlike the video grid, which passes
                // the whole item.
                bundle.putString("id", mQuestionAdapter.getItem(i).id)
                openActivity(WhyDetailsActivity::class.java, bundle)
            }

        })

        // A vertical, non-reversed linear list with one item per row.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mQuestionAdapter
        // Nested scrolling off lets an enclosing scroll view handle scrolling, and the zero change
        // duration on the next line avoids the fade when rows change.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator?.changeDuration = 0
    }

    override fun initData() {
        // Type "2" selects this list's category; the second argument to getMyRelease is always an
        // empty string here.
        getMyRelease("2")
    }

    fun getMyRelease(type: String) {
        showLoadingProgress("")
        mMainModel.getMyRelease(type, "", object : BaseCallback<BaseResponse<List<VideoListBean>>> {
            override fun onSuccess(result: BaseResponse<List<VideoListBean>>) {
                cancelLoadingProgress()
                // Replaces the adapter's contents with the response list.
                mQuestionAdapter.updateData(result.data as MutableList<VideoListBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    override fun initView(): Int {
        return R.layout.fragment_question
    }
}
