/*
 * Shows the detail screen for one silk bag, loaded from the intent's "id" extra through MainModel.
 * It fills in the author, follow state, title, comments and body, and lets the user comment,
 * reply, follow, share to WeChat and pay to unlock the content. Posting a comment or reply, a
 * successful WeChat payment and a cancelled Alipay payment all call getIndexSilkSel again, so the
 * screen is rebuilt from server data. Payment runs in a fixed chain: PayTypeDialog, then
 * getOrderSilk, then getPayIndex, then Alipay or WeChat Pay. WeChat Pay reports its result as an
 * EventBus event handled in onEvent, which is why the activity registers in bindEvent and
 * unregisters in onDestroy.
 */
package com.selretro.yingdai.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.App
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.TipsCommentAdapter
import com.selretro.yingdai.alipay.AliPayHelper
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.bean.PayBean
import com.selretro.yingdai.bean.SilkSelBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.EditViewDialog
import com.selretro.yingdai.dialog.PayTypeDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.wxapi.PayConfig
import com.selretro.yingdai.wxapi.WxPayHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import kotlinx.android.synthetic.main.activity_silk_bag_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SilkBagDetailsActivity : BaseAppActivity() {

    val mMainModel = MainModel()
    private lateinit var mTipsCommentAdapter: TipsCommentAdapter
    /**
     * Follow state as the server sends it, where "1" means followed. getFollow flips it locally
     * after each successful call instead of reloading.
     */
    var type = ""
    /**
     * Id of the reply target, set by the adapter's reply callbacks and read later, when the dialog
     * text is submitted.
     */
    var spid = ""
    var sname = ""

    override fun bindEvent(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        ivReturn.setOnClickListener { ActivityStackManager.instances.finish() }
        ivShare.setOnClickListener {
            // The invite link carries the stored openId, or "0" if none is saved.
            val url = "http://share.example/index/index/register?code="+
                    SharedPreferencesManager.loadString("openId","0")
            shareWeb("邀请好友",url,"邀请有惊喜！")

        }

        // Position -1 tells showEditViewDialog this is a top-level comment, not a reply.
        tvComment.setOnClickListener { showEditViewDialog("说点什么", -1) }
        mTipsCommentAdapter = TipsCommentAdapter(mContext, arrayListOf(), R.layout.adapter_video_comment_list)
        mTipsCommentAdapter.setOnItemBtnClickListener(object : TipsCommentAdapter.BtnClickListener {
            override fun onItemClickHead(view: View, position: Int, colonelId: String) {

            }

            override fun onItemClickDel(view: View, position: Int, id: String, itemPos: Int) {

            }

            override fun onItemClickReply(view: View, position: Int, id: String, name: String) {
                spid = id
                sname = name
                showEditViewDialog("回复@" + sname, position)
            }

            // A reply to a nested item targets upid, not the item's own id.
            override fun onItemClickReplyItem(view: View, position: Int, itemPos: Int, id: String, upid: String, name: String) {
                spid = upid
                sname = name
                showEditViewDialog("回复@" + sname, position)

            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mTipsCommentAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // A change duration of zero makes item refreshes from updateData appear at once instead of
        // fading.
        mRecyclerView.itemAnimator?.changeDuration = 0

    }

    override fun initData() {

        // A missing extra becomes an empty id, which is still sent to the server.
        getIndexSilkSel(intent.getStringExtra("id") ?: "")


    }

    /**
     * Renders the whole screen from one response. It runs on first load and again after every
     * refresh-triggering action, so each listener it sets replaces the one from the last load.
     */
    fun getIndexSilkSel(id: String) {
        showLoadingProgress("")
        mMainModel.getIndexSilkSel(id, object : BaseCallback<BaseResponse<SilkSelBean>> {
            override fun onSuccess(result: BaseResponse<SilkSelBean>) {
                cancelLoadingProgress()
                Glide.with(mContext).load("https://media.example/" + result.data?.avatar)
                        .apply(RequestOptions().error(R.color.colorThemeLight1).circleCrop().dontAnimate())
                        .into(ivAvatar)
                tvName.text = result.data?.username ?: ""
                // A missing follow field counts as not followed.
                type = result.data?.follow ?: "0"
                if (type == "1") {
                    tvFollow.text = "取消关注"
                } else {
                    tvFollow.text = "+关注"
                }

                // The user id is read from this response when the button is tapped.
                tvFollow.setOnClickListener {
                    val userid = result.data?.coveruser_id ?: ""
                    getFollow(userid)
                }
                tvTitle.text = result.data?.title
                // Replaces the whole comment list each time, so a reload never shows duplicate
                // comments.
                mTipsCommentAdapter.updateData(result.data?.comment ?: emptyList())

                // Content is cut only when payswitch is "1" and pay is not "1". With payswitch
                // off, the full text shows whatever pay says.
                if (result.data?.payswitch == "1") {//开关开启
                    if (result.data?.pay=="1"){
                        tvWs.visibility=View.GONE
                        tvContent.text=result.data?.content
                    }else{
                        // Shows the first half of the text, rounded down. For content of length 7,
                        // 7/2 = 3, so 3 characters show.
                        tvContent.text=result.data?.content?.substring(0,result.data?.content!!.length/2)
                        tvWs.visibility=View.VISIBLE
                    }

                } else {
                    tvWs.visibility=View.GONE
                    tvContent.text=result.data?.content
                }
                // The unlock button sends the same id that loaded this screen to the payment
                // dialog.
                tvWs.setOnClickListener {
                    showPayDialog(id)
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    private var mEditViewDialog: EditViewDialog? = null

    /**
     * The dialog is created once and reused. Each call passes a new listener that captures this
     * call's position.
     */
    fun showEditViewDialog(text: String, position: Int) {
        if (mEditViewDialog == null) {
            mEditViewDialog = EditViewDialog(mContext)
        }

        // spid is read when the text is submitted, so it holds whatever the last reply tap set.
        mEditViewDialog?.showView(text, object : EditViewDialog.DialogEvent {
            override fun onStart(str: String) {
                if (position == -1) {
                    //评论
                    getUserComment(str)
                } else {
                    //回复评论
                    getPComment(spid, str, position)
                }
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * On success the whole detail is fetched again instead of inserting the reply at position.
     */
    fun getPComment(pid: String, content: String, position: Int) {
        showLoadingProgress("")
        mMainModel.getPComment(pid, content, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                getIndexSilkSel(intent.getStringExtra("id") ?: "")

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }


    /**
     * Posts against the intent's id, shows the server message, and then reloads the detail so the
     * new comment appears.
     */
    fun getUserComment(content: String) {
        showLoadingProgress("")
        mMainModel.getUserComment("3", intent.getStringExtra("id") ?: "", content, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.msg)
                getIndexSilkSel(intent.getStringExtra("id") ?: "")
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Sends a web-page message through the shared App.wxApi instance. The app logo is decoded as
     * the thumbnail.
     */
    fun shareWeb(title: String, webUrl: String, content: String) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl//分享的地址
        val msg = WXMediaMessage(webpage)
        msg.title = title//分享的标题
        msg.description = content//文字描述
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.logo_aaron)//分享的图片
        msg.setThumbImage(thumb)
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        // WXSceneSession sends the message to a single chat, not to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession
        App.wxApi.sendReq(req)
    }

    /**
     * Sends the same request whether the user is following or unfollowing. The label change
     * happens only after the server answers with success.
     */
    fun getFollow(coveruserId: String) {
        showLoadingProgress("")
        mMainModel.getFollow(coveruserId, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                if (type == "1") {
                    type = "0"
                    tvFollow.text = "+关注"
                } else {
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
    private var mPayTypeDialog: PayTypeDialog? = null

    /**
     * Creates the dialog once. The listener is replaced on each call, so the latest id is used.
     */
    fun showPayDialog(id: String) {
        if (mPayTypeDialog == null) {
            mPayTypeDialog = PayTypeDialog(mContext)
        }

        mPayTypeDialog?.showView(object : PayTypeDialog.DialogEvent {
            // This type is the chosen payment type and shadows the field of the same name. It is
            // passed on together with the silk id.
            override fun onPayType(type: String, price: String) {
                getOrderSilk(id, type)

            }
        })
    }
    /**
     * First step of paying: the server creates an order, and the order number it returns goes to
     * getPayIndex along with payType.
     */
    fun getOrderSilk(silkId:String,payType:String){
        showLoadingProgress("")
        mMainModel.getOrderSilk(silkId,object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // A missing order number is passed on as an empty string.
                getPayIndex(payType, result.data ?: "")

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Fetches what the payment SDK needs for this order. Payment type "1" goes to Alipay with the
     * order string; any other type goes to WeChat, but only when data is present.
     */
    fun getPayIndex(payType: String, orderno: String) {
        showLoadingProgress("")
        mMainModel.getPayIndex(payType, orderno, object : BaseCallback<BaseResponse<PayBean>> {
            override fun onSuccess(result: BaseResponse<PayBean>) {
                cancelLoadingProgress()
                if (payType == "1") {
                    AliPay(result.data?.alipay ?: "")
                } else {
                    if (result.data != null) {
                        WXPay(result.data!!)
                    }
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Built only when the first Alipay payment starts.
     */
    private val mAliPayHelper: AliPayHelper by lazy {
        AliPayHelper()
    }

     /**
      * The Alipay result comes back through this listener. Only cancel reloads the detail, so
      * after a success the screen keeps the truncated text until the next load.
      */
     fun AliPay(orderId: String) {
        mAliPayHelper.aliPay(orderId, mContext, object : AliPayHelper.PayListener {
            override fun onSuccess() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("支付成功")
            }

            override fun onCancel() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("用户已取消支付")
                getIndexSilkSel(intent.getStringExtra("id") ?: "")
            }

            override fun onError() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("支付失败")
            }

        })
    }

    /**
     * Built on first use with the WeChat app id from PayConfig.
     */
    private val mWxPayHelper: WxPayHelper by lazy {
        WxPayHelper(PayConfig.wxAppId)
    }

    /**
     * Starts WeChat Pay and returns at once. The result comes back as the EventBus event handled
     * in onEvent.
     */
    fun WXPay(result: PayBean) {
        mWxPayHelper.wxPay(result)
    }

    /**
     * Position carries the WeChat Pay result code as a string. Only "0" reloads the detail, so
     * unlocked content is shown; any other code is ignored.
     */
    @Subscribe
    fun onEvent(bean: EventBean) {
        // 33: WeChat pay result event
        if (bean.eventType == 33) {
            when (bean.position) {
                "0" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付成功")
                    getIndexSilkSel(intent.getStringExtra("id") ?: "")
                }
                "-1" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付失败")
                }
                "-2" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("用户取消支付")
                }
            }
        }
    }

    /**
     * Unregisters the subscription made in bindEvent, so events stop reaching a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Supplies the layout resource that the synthetic view references above come from.
     */
    override fun initView() = R.layout.activity_silk_bag_details
}
