/*
 * An activity shown as a dialog that lists the comments on the video whose id comes from the
 * intent extra "id". It loads them page by page through pull-to-refresh and load-more, and lets
 * the user post a top-level comment or a reply. The adapter's reply callbacks store the reply
 * target in spid and sname, then open EditViewDialog. A position of -1 routes the text to
 * getVideoComment, and any other position routes it to getPComment. After a successful post, an
 * EventBus event is sent and page 1 is reloaded so the new comment appears.
 */
package com.selretro.yingdai.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.VideoCommentListAdapter
import com.selretro.yingdai.base.BaseAppDialogActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.bean.VideocommentBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.KeyboardHelper
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

import kotlinx.android.synthetic.main.dialog_video_comment.*

import org.greenrobot.eventbus.EventBus

/**
 * 视频评论
 */
class VideoCommentActivityDialog : BaseAppDialogActivity() {
    private var num = 0
    val mMainModel: MainModel = MainModel()
    private lateinit var mVideoCommentListAdapter: VideoCommentListAdapter
    /**
     * Holds every page loaded so far and is handed whole to the adapter after each response.
     */
    var list: MutableList<VideocommentBean> = ArrayList()
    override fun initStatusBar() {
        statusBarColorForImageView()
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // The adapter starts empty and receives its rows only through updateData.
        mVideoCommentListAdapter = VideoCommentListAdapter(
                mContext,
                ArrayList(),
            R.layout.adapter_video_comment_list,
        )
        // 点击回调
        mVideoCommentListAdapter.setOnItemBtnClickListener(object : VideoCommentListAdapter.BtnClickListener {
            // A reply to a nested row uses upid as the parent, not the row's own id.
            override fun onItemClickReplyItem(view: View, position: Int, itemPosition: Int, id: String, upid: String, name: String) {
                spid = upid
                sname = name
                showEditViewDialog("回复@$sname", position)
            }

            // A reply to a top-level comment uses that comment's id as the parent.
            override fun onItemClickReply(view: View, position: Int, id: String, name: String) {
                spid = id
                sname = name
                showEditViewDialog("回复@$sname", position)
            }

            override fun onItemClickHead(view: View, position: Int, colonelId: String) {}

            override fun onItemClickDel(view: View, position: Int, id: String, itemPosition: Int) {

            }
        })
        dataView.layoutManager = LinearLayoutManager(mContext)
        dataView.adapter = mVideoCommentListAdapter
        dataView.isNestedScrollingEnabled = false
        // A zero change duration makes rows rebound by updateData redraw without a fade.
        dataView.itemAnimator?.changeDuration = 0

        // Tapping the input clears any reply target and opens the editor with position -1, which
        // posts a top-level comment.
        etComment.setOnClickListener {
            spid = ""
            sname = ""
            showEditViewDialog("请输入...", -1)
        }

        // The send button always posts a top-level comment and ignores spid.
        btSend.setOnClickListener {
            val content = etComment.text.toString()
            if (TextUtils.isEmpty(content)) {
                EasyToast.DEFAULT.show("请输入评论内容")
            } else {
                getVideoComment(intent?.getStringExtra("id") ?: "", content)
            }
        }
        //  点击非核心区域关闭当前页
        rlMain.setOnClickListener {
            ActivityStackManager.getInstances().finish(this)
        }
        mContext.findViewById<View>(android.R.id.content)
        refreshStyle(refreshView,mContext,true,false)
        refreshView.setFloatRefresh(true)
        refreshView.setOnRefreshListener(RefreshListener())
    }

    inner class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
            // For example, if page 2 is loaded, load-more requests page 3. If that page comes back
            // empty or fails, page drops back to 2, so the next load-more asks for page 3 again.
            page += 1
            getVideoCommentList(intent?.getStringExtra("id") ?: "", page)
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            // Resetting to 1 makes onSuccess clear the list instead of appending to it.
            page = 1
            getVideoCommentList(intent?.getStringExtra("id") ?: "", page)
        }
    }

    override fun initData() {
        getVideoCommentList(intent?.getStringExtra("id") ?: "", page)
    }

    /**
     * The last page requested. Load-more raises it before the request, and an empty or failed load
     * rolls it back.
     */
    var page = 1

    /**
     * 获取视频评论列表
     */
    fun getVideoCommentList(videoId: String, offset: Int) {
        showLoadingProgress("")
        mMainModel.getVisionComment(videoId, offset, object : BaseCallback<BaseResponse<List<VideocommentBean>>> {
            override fun onSuccess(result: BaseResponse<List<VideocommentBean>>) {
                cancelLoadingProgress()
                // Offset 1 marks a refresh, which replaces the list. Any other offset marks a
                // load-more, which appends.
                if (offset == 1) {
                    refreshView?.finishRefreshing()
                    list.clear()
                    result.data!!.forEach {
                        list.add(it)
                    }
                } else {
                    refreshView?.finishLoadmore()
                    // An empty later page means there is nothing more to load, so the page number
                    // is rolled back.
                    if (result.data.isNullOrEmpty()) {
                        page -= 1
                    } else {
                        result.data!!.forEach {
                            list.add(it)
                        }
                    }
                }
                // The empty-state view shows only when no rows remain after the merge.
                if (list.isNotEmpty())
                    rlNull.visibility = View.GONE
                else rlNull.visibility = View.VISIBLE
                mVideoCommentListAdapter.updateData(list)
                // The title counts the comments listed, all pages loaded so far.
                num = list.size
                tvTitle.text = "${num}条评论"
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                // Only a failed load-more rolls the page back. A failed refresh leaves it at 1.
                if (offset != 1) {
                    page -= 1
                }
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    fun getVideoComment(relationId: String, content: String) {
        // relationId is the video id. The comment text is sent as is.
        mMainModel.getUserComment("4", relationId, content,object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                KeyboardHelper.hideKeyboard(etComment)
                etComment.text = ""
                // Broadcasts the video id with "1" so that EventBus subscribers elsewhere can
                // react to the new comment.
                EventBus.getDefault().post(EventBean(90012, relationId, "1"))
                // Reloads from page 1 so the posted comment appears in a fresh list.
                page =1
                getVideoCommentList(intent?.getStringExtra("id")?:"",page)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })

    }

    /**
     * The reply target's parent id and display name. Empty strings mean no reply target is set.
     */
    var spid = ""
    var sname = ""


    /**
     * 评论列表回复内容评论
     */
    fun getPComment(pid: String, content: String, position: Int) {
        showLoadingProgress("")
        mMainModel.getPComment(pid, content, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                page = 1
                // The video id comes from the intent, because pid here is the parent comment's id.
                var ids = intent?.getStringExtra("id") ?: ""
                EventBus.getDefault().post(EventBean(90012, ids, "1"))
                getVideoCommentList(ids,page)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })

    }


    /**
     * Created on first use and reused for every later reply or comment.
     */
    private var mEditViewDialog: EditViewDialog? = null

    fun showEditViewDialog(text: String, position: Int) {
        if (mEditViewDialog == null) {
            mEditViewDialog = EditViewDialog(mContext)
        }
        // Each call passes a new listener that captures this call's position, so the most recent
        // opening decides where the text goes.
        mEditViewDialog?.showView(text, object : EditViewDialog.DialogEvent {
            // Cancelling clears the reply target and the input so that the next send is a plain
            // comment.
            override fun onCancel() {
                spid = ""
                sname = ""
                etComment.setText("")
            }

            override fun onStart(content: String) {

                // Position -1 comes only from tapping the input field. Row callbacks pass the
                // adapter position.
                if (position == -1) {
                    getVideoComment(intent?.getStringExtra("id")?:"",content)
                } else {
                    getPComment(spid, content, position)
                }
            }

        })
    }

    private var mBtnDialog: BtnDialog? = null

    override fun initView(): Int {
        return R.layout.dialog_video_comment
    }

}
