/*
 * Shows one detail item, whose id comes from the launching intent, with its author header, follow
 * button, body text and comment list. getIndexSilkSel fetches it through MainModel and fills the
 * views and the adapter. Comments and replies typed into a single shared EditViewDialog are posted
 * through getUserComment or getPComment, and the page then reloads from the server. The lateinit
 * adapter must be built in bindEvent before any load succeeds, and the follow state in type is
 * changed only after the server accepts the toggle.
 */
package com.selretro.yingdai.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.App
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.TipsCommentAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.SilkSelBean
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

class TipsDetailsActivity : BaseAppActivity() {

    /**
     * Created on the first showEditViewDialog call and reused for every later comment or reply.
     */
    private var mEditViewDialog: EditViewDialog? = null
    /**
     * Assigned in bindEvent; the success path of getIndexSilkSel calls updateData on it, so a load
     * finishing before bindEvent would throw UninitializedPropertyAccessException.
     */
    private lateinit var mTipsCommentAdapter: TipsCommentAdapter
    val mMainModel: MainModel = MainModel()
    /**
     * Follow state copied from the server's follow field: "1" means followed and any other value
     * means not followed; getFollow flips it between "1" and "0".
     */
    var type = ""
    /**
     * Target of the next reply. The adapter callbacks set it before opening the dialog, and the
     * dialog reads it when it submits with a position other than -1.
     */
    var spid = ""
    var sname = ""

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.getInstances().finish() }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // Falls back to "0" when no openId is stored, so the invite link always carries a code
            // parameter.
            val openId = SharedPreferencesManager.loadString("openId", "0")
            val url = "http://invite.example/index/index/register?code=$openId"
            shareWeb("邀请好友", url, "邀请有惊喜！")
        }
        findViewById<TextView>(R.id.tvComment).setOnClickListener {
            showEditViewDialog("说点什么", -1)
        }

        // Starts empty and is refilled on every successful getIndexSilkSel.
        mTipsCommentAdapter = TipsCommentAdapter(mContext, mutableListOf(), R.layout.adapter_video_comment_list)
        mTipsCommentAdapter.setOnItemBtnClickListener(object : TipsCommentAdapter.BtnClickListener {
            override fun onItemClickReply(view: View, position: Int, id: String, name: String) {
                spid = id
                sname = name
                showEditViewDialog("回复@$sname", position)
            }

            // For a reply to a nested reply, spid takes upid rather than the row's own id, so the
            // new reply is posted against upid.
            override fun onItemClickReplyItem(view: View, position: Int, itemPosition: Int, id: String, upid: String, name: String) {
                spid = upid
                sname = name
                showEditViewDialog("回复@$sname", position)
            }

            override fun onItemClickDel(view: View, position: Int, id: String, itemPosition: Int) {
            }

            override fun onItemClickHead(view: View, position: Int, colonelId: String) {
            }
        })

        val linearLayoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mTipsCommentAdapter
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        // A zero change duration makes item changes appear at once when updateData refreshes the
        // list after each reload.
        findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator?.changeDuration = 0
    }

    override fun initData() {
        // A missing extra becomes "", and that empty id is still sent to the request.
        val id = intent.getStringExtra("id").orEmpty()
        getIndexSilkSel(id)
    }

    /**
     * Runs at startup and again after each successful comment or reply, so the header, follow
     * label and comments always reflect the latest server response.
     */
    fun getIndexSilkSel(id: String) {
        showLoadingProgress("")
        mMainModel.getIndexSilkSel(id, object : BaseCallback<BaseResponse<SilkSelBean>> {
            override fun onSuccess(result: BaseResponse<SilkSelBean>) {
                cancelLoadingProgress()
                // If the image fails to load, the view shows colorThemeLight1; circleCrop draws
                // the avatar as a circle.
                Glide.with(mContext).load("https://assets.example/" + result.data?.avatar).apply(RequestOptions().error(R.color.colorThemeLight1).circleCrop().dontAnimate()).into(findViewById<ImageView>(R.id.ivAvatar))
                findViewById<TextView>(R.id.tvName).text = result.data?.username.orEmpty()
                // A missing follow field is treated as "0", not followed.
                type = result.data?.follow ?: "0"
                if (type == "1") {
                    findViewById<TextView>(R.id.tvFollow).text = "取消关注"
                } else {
                    findViewById<TextView>(R.id.tvFollow).text = "+关注"
                }
                // The listener is replaced on every reload and uses coveruser_id from this
                // response, or "" if it is absent.
                findViewById<TextView>(R.id.tvFollow).setOnClickListener {
                    val id = result.data?.coveruser_id ?: ""
                    getFollow(id)
                }
                findViewById<TextView>(R.id.tvTitle).text = result.data?.title
                // A missing comment field shows an empty list.
                mTipsCommentAdapter.updateData(result.data?.comment ?: emptyList())
                findViewById<TextView>(R.id.tvWs).visibility = View.GONE
                findViewById<TextView>(R.id.tvContent).text = result.data?.content

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(message)
            }
        })
    }


    /**
     * position is -1 for a top-level comment opened from tvComment; otherwise it is the adapter
     * row of the comment being replied to.
     */
    fun showEditViewDialog(text: String, position: Int) {
        if (mEditViewDialog == null) {
            mEditViewDialog = EditViewDialog(mContext)
        }
        mEditViewDialog?.showView(text, object : EditViewDialog.DialogEvent {
            override fun onStart(text: String) {
                // -1 means a new top-level comment, otherwise a reply to spid
                if (position == -1) {
                    getUserComment(text)
                } else {
                    getPComment(spid, text, position)
                }
            }

            override fun onCancel() {}
        })
    }

    /**
     * Posts a top-level comment on the intent's item with the fixed first argument "3". On success
     * it shows the server's msg and reloads the page.
     */
    fun getUserComment(content: String) {
        showLoadingProgress("")
        val id = intent.getStringExtra("id").orEmpty()
        mMainModel.getUserComment("3", id, content, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(result.msg)
                val id = intent.getStringExtra("id").orEmpty()
                getIndexSilkSel(id)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(message)
            }
        })
    }

    /**
     * Posts a reply to pid and reloads on success without a toast, unlike getUserComment.
     */
    fun getPComment(pid: String, content: String, position: Int) {
        showLoadingProgress("")
        mMainModel.getPComment(pid, content, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                val id = intent.getStringExtra("id").orEmpty()
                getIndexSilkSel(id)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(message)
            }
        })
    }


    override fun initView(): Int {
        return R.layout.activity_tips_details
    }

    /**
     * Wraps the link in a webpage message with a title, a description and the app logo as
     * thumbnail, then sends it through App.wxApi to the WXSceneSession scene.
     */
    fun shareWeb(title: String, webUrl: String, content: String) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = content
        val bmp: Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.logo_aaron)
        msg.setThumbImage(bmp)
        //构造一个请求
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        App.wxApi.sendReq(req)
    }

    /**
     * The label flips only after the server reports success. The new state is worked out from the
     * local type, not from the response.
     */
    fun getFollow(coveruserId: String) {
        showLoadingProgress("")
        mMainModel.getFollow(coveruserId, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // For example, with type "1" before the call, it becomes "0" and the button again
                // offers to follow.
                if (type == "1") {
                    type = "0"
                    findViewById<TextView>(R.id.tvFollow).text = "+关注"
                } else {
                    type = "1"
                    findViewById<TextView>(R.id.tvFollow).text = "取消关注"
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(message)
            }
        })
    }

}
