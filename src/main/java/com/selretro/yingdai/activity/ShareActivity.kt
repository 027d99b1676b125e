/*
 * An invitation screen: initData sends two MainModel requests, one filling the invitation and
 * coupon text and one filling the user's count and balance figures. Each request shows a loading
 * progress while pending and cancels it on success or error. On error, the message is shown as a
 * toast. The share button builds an invite link from the "openId" string saved in shared
 * preferences and sends it as a web page message to a WeChat chat through App.wxApi.
 */
package com.selretro.yingdai.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import com.selretro.yingdai.App
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.InvitationBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.android.synthetic.main.activity_share.*

class ShareActivity : BaseAppActivity() {

    override fun initView(): Int = R.layout.activity_share

    // A single MainModel serves both requests.
    val mMainModel = MainModel()
    override fun bindEvent(savedInstanceState: Bundle?) {
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        tvShare.setOnClickListener {

            // The invite code is the stored openId, or "0" when no value is saved under that key.
            val url="http://invite.example/index/index/register?code="+ SharedPreferencesManager.loadString("openId","0")
            shareWeb("邀请好友",url,"邀请有惊喜！")
        }
    }

    override fun initData() {
        // Both requests start at once without waiting for each other, and both open and close the
        // same loading indicator.
        getInvitation()
        getUserInvitation()
    }

    fun getInvitation() {
        showLoadingProgress("")
        mMainModel.getInvitation(object : BaseCallback<BaseResponse<InvitationBean>> {
            override fun onSuccess(result: BaseResponse<InvitationBean>) {
                cancelLoadingProgress()
                // result itself is non-null, so the safe calls only guard data; when data is null,
                // every field's text is set to null.
                tvTitle1.text=result?.data?.invitation
                tvPrice.text=result?.data?.coupon_money
                tvName.text=result?.data?.coupon_name
                tvInfo.text=result?.data?.coupon_explain
                tvRecommend.text=result?.data?.recommend
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getUserInvitation() {
        showLoadingProgress("")
        mMainModel.getUserInvitation(object : BaseCallback<BaseResponse<InvitationBean>> {
            override fun onSuccess(result: BaseResponse<InvitationBean>) {
                cancelLoadingProgress()
                // The same InvitationBean type is reused, and only its count, hymoney and mymoney
                // fields are read here.
                tvYue.text=result?.data?.count
                tvIntegral.text=result?.data?.hymoney
                tvCreditScore.text=result?.data?.mymoney
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * 分享网页内容
     */
    fun shareWeb(title: String, webUrl: String, content: String) {
        //创建一个Web对象
        val webpage = WXWebpageObject()
        //设置URL
        webpage.webpageUrl = webUrl
        //创建WXMediaMessage
        val msg = WXMediaMessage(webpage)
        //设置消息标题
        msg.title = title
        //设置消息描述
        msg.description = content

        //设置消息略缩图
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.logo_aaron)
        // The logo resource is decoded into a bitmap on every share and attached as the message
        // thumbnail.
        msg.setThumbImage(bitmap)

        val req = SendMessageToWX.Req()
        // The WeChat SDK returns the transaction string in its response, which lets that response
        // be matched to this request.
        req.transaction = "webpage"
        req.message = msg
        // WXSceneSession sends the message to a chat conversation rather than to Moments or
        // favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession
        // sendReq hands the request to the WeChat client, and the outcome arrives later through
        // the SDK's response callback, not here.
        App.wxApi.sendReq(req)
    }
}
