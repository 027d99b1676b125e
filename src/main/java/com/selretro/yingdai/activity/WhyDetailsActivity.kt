/*
 * Shows one question, picked by the "id" intent extra, with its author, a follow toggle and its
 * answers. Users can reply to answers, post a new answer through ReplyActivity, or share an invite
 * page. initData sends two separate requests through the shared MainModel: getUserQaa fills the
 * header and getUserAnswer fills the adapter. Reply taps record spid and sname, then open the
 * reusable EditViewDialog, whose submit calls getPComment. A successful reply, or a ReplyActivity
 * result of 1000, reloads the answer list.
 */
package com.selretro.yingdai.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.App
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.UserAnswerBean
import com.selretro.yingdai.bean.UserQaaBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.EditViewDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.android.synthetic.main.activity_why_details.*

class WhyDetailsActivity : BaseAppActivity() {

    // Assigned in bindEvent; getUserAnswer writes into it, so if it runs before that assignment,
    // Kotlin throws UninitializedPropertyAccessException.
    private lateinit var mWhyCommentAdapter: WhyCommentAdapter
    val mMainModel = MainModel()

    private var mEditViewDialog: EditViewDialog? = null

    // Follow state of the question's author: "1" means followed, anything else means not. It is
    // set from the loaded question and flipped locally by getFollow.
    var type = ""
    // The id a reply will attach to. The adapter reply callbacks set it, and the dialog reads it
    // only on submit, so it holds the most recent tap.
    var spid = ""
    // Name shown in the reply prompt, for example "回复@" followed by the tapped author's name.
    var sname = ""

    override fun bindEvent(savedInstanceState: Bundle?) {

        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        ivShare.setOnClickListener {
            // The invite link carries the stored "openId", or "0" when none is saved.
            val url = "http://invite.example/index/index/register?code=" + SharedPreferencesManager.loadString("openId", "0")
            shareWeb("邀请好友", url, "邀请有惊喜！")
        }

        mWhyCommentAdapter = WhyCommentAdapter(mContext, ArrayList(), R.layout.adapter_video_comment_list)
        mWhyCommentAdapter.setOnItemBtnClickListener(object : WhyCommentAdapter.BtnClickListener {
            override fun onItemClickDel(view: View, position: Int, id: String, parentPosition: Int) {

            }

            // Replying to a top-level answer uses that answer's own id.
            override fun onItemClickReply(view: View, position: Int, id: String, name: String) {
                spid = id
                sname = name
                showEditViewDialog("回复@${sname}", position)
            }

            override fun onItemClickReplyItem(
                view: View,
                position: Int,
                parentPosition: Int,
                id: String,
                upid: String, name: String
            ) {
                // For a nested item, the upid argument, not id, becomes spid.
                spid = upid
                sname = name
                showEditViewDialog("回复@${sname}", position)
            }

            override fun onItemClickHead(view: View, position: Int, id: String) {
            }

        })
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mWhyCommentAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // A zero change duration stops the cross-fade on changed rows when the list is refreshed.
        mRecyclerView.itemAnimator?.changeDuration = 0

        tvSubmit.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("id", intent.getStringExtra("id") ?: "")
            // Uses request code 1000; onActivityResult reloads only when ReplyActivity also
            // returns result code 1000.
            openActivity(ReplyActivity::class.java, bundle, 1000)
        }
    }

    override fun initData() {
        getUserQaa(intent.getStringExtra("id") ?: "")
        getUserAnswer("2", intent.getStringExtra("id") ?: "")
    }

    override fun initView(): Int = R.layout.activity_why_details

    fun getUserQaa(id: String) {
        showLoadingProgress("")
        // Passes mode 2 with empty content and the question id. WhyPushActivity calls the same
        // method with mode 1, its content and an empty id.
        mMainModel.getUserQaa(2, "", id, object : BaseCallback<BaseResponse<List<UserQaaBean>>> {
            override fun onSuccess(result: BaseResponse<List<UserQaaBean>>) {
                cancelLoadingProgress()
                // Only the first element is used. An empty list leaves the header as it was.
                if (result.data?.size!! > 0) {
                    val item = result.data?.get(0)
                    // The avatar path is appended to a fixed host. If loading fails, the default
                    // head image is shown, cropped to a circle.
                    Glide.with(mContext)
                        .load("https://oss.example/" + item?.user_avatar)
                        .apply(RequestOptions().error(R.mipmap.my_head_img).circleCrop().dontAnimate())
                        .into(ivAvatar)
                    tvName.text = item?.user_name?:""
                    // A missing follow flag falls back to "0", which shows "+关注".
                    type = item?.follow?:"0"
                    if (type == "1") {
                        tvFollow.text = "取消关注"
                    }else{
                        tvFollow.text = "+关注"
                    }
                    // Set here so the listener captures the loaded author's user_id. Until a
                    // successful load returns at least one item, tapping does nothing.
                    tvFollow.setOnClickListener {
                        getFollow(item?.user_id?:"")
                    }
                    tvTitle.text = item?.content
                }

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }


    // The type parameter shadows the follow-state field; every shown caller passes "2".
    fun getUserAnswer(type: String, qaa_id: String) {
        showLoadingProgress("")
        mMainModel.getUserAnswer(type, "", qaa_id, "", "", "", object : BaseCallback<BaseResponse<List<UserAnswerBean>>> {
            override fun onSuccess(result: BaseResponse<List<UserAnswerBean>>) {
                cancelLoadingProgress()

                // Replaces the whole adapter content with the returned list, so each reload shows
                // the full current set of answers.
                mWhyCommentAdapter.updateData(result.data as MutableList<UserAnswerBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * 分享网页
     */
    fun shareWeb(title: String, webUrl: String, content: String) {

        // Sends a webpage message with the given title and description, plus a thumbnail decoded
        // from the bundled logo, through App.wxApi.
        val wxWebpageObject = WXWebpageObject().apply { this.webpageUrl = webUrl }
        val wxMediaMessage = WXMediaMessage(wxWebpageObject).apply {
            this.title = title
            this.description = content
            val img: Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.logo_aaron)
            this.setThumbImage(img)
        }
        val req = SendMessageToWX.Req().apply {
            transaction = "webpage"
            message = wxMediaMessage
            // WXSceneSession targets a single chat, not the timeline.
            scene = SendMessageToWX.Req.WXSceneSession
        }
        App.wxApi.sendReq(req)
    }

    fun getFollow(coveruserId: String){
        showLoadingProgress("")
        mMainModel.getFollow(coveruserId, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // The new state comes from the previous local value; the response body is not
                // read. A follow call from state "0" therefore becomes "1" and shows "取消关注".
                if (type == "1") {
                    type = "0"
                    tvFollow.text = "+关注"
                }else{
                    type = "1"
                    tvFollow.text = "取消关注"
                }

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }


    /**
     * 显示评论区
     */
    fun showEditViewDialog(text: String, parentPosition: Int) {
        // Created on first use and then reused, so later replies only call showView again with a
        // new prompt.
        if (mEditViewDialog == null) mEditViewDialog = EditViewDialog(mContext)
        mEditViewDialog?.showView(text, object : EditViewDialog.DialogEvent {
            override fun onCancel() {
            }

            override fun onStart(content: String) {
                // spid is read at submit time, so it reflects the latest tap, not the tap that
                // first opened the dialog.
                getPComment(spid, content, parentPosition)
            }
        })
    }

    fun getPComment(pid: String, content: String, parentPosition: Int) {
        showLoadingProgress("")
        mMainModel.getUserPAnswer(pid, content, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()

                // After posting, the whole answer list is fetched again, not updated in place.
                getUserAnswer("2", intent.getStringExtra("id") ?: "")
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must equal 1000; any other result from ReplyActivity leaves the list
        // unchanged.
        if (requestCode == 1000 && resultCode == 1000) {
            getUserAnswer("2", intent.getStringExtra("id") ?: "")
        }
    }

}
