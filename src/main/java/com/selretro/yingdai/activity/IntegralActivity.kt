/*
 * Shows the user's score and serves as a hub where most tapped views open another screen. One view
 * shares an invitation link through WeChat, and another posts an event and closes. initData asks
 * MainModel for the user info, writes the score into tvIntgral and shows a toast with the message
 * on failure. shareWeb is the only path to WeChat: it packs a web page link, a title, a
 * description and a thumbnail into a request and sends it through App.wxApi.
 */
package com.selretro.yingdai.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selretro.yingdai.App
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.bean.UserBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.greenrobot.eventbus.EventBus

class IntegralActivity : BaseAppActivity() {
  override fun initView(): Int {
    return R.layout.activity_integral
  }

  override fun bindEvent(savedInstanceState: Bundle?) {
    findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
      ActivityStackManager.instances.finish()
    }
    findViewById<LinearLayout>(R.id.llShop).setOnClickListener(
      object : View.OnClickListener {
        override fun onClick(v: View?) {
          openActivity(IntegralShopActivity::class.java)
        }
      }
    )
    findViewById<LinearLayout>(R.id.llSign).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        openActivity(SignInActivity::class.java)
      }
    })
    findViewById<LinearLayout>(R.id.llDetails).setOnClickListener(
      object : View.OnClickListener {
        override fun onClick(v: View?) {
          openActivity(IntegralDetailsActivity::class.java)
        }
      })
    //分享邀请
    findViewById<TextView>(R.id.tvShare).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // The invite link carries the openId stored in SharedPreferences, and if none is stored
        // the code becomes 0.
        val url =
          "http://app.example/index/index/register?code=${
            SharedPreferencesManager.loadString(
              "openId",
              "0"
            )
          }"
        shareWeb("邀请好友", url, "邀请有惊喜！")
      }
    })
    findViewById<TextView>(R.id.tvRecharge).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        openActivity(RechargeActivity::class.java)
      }
    })
    //消费
    findViewById<TextView>(R.id.tvXiaoFei).setOnClickListener {
      // The event is posted before the screen finishes, so subscribers get code 90001 while this
      // activity is still on the stack.
      EventBus.getDefault().post(EventBean(90001, ""));
      ActivityStackManager.instances.finish()
    }
    findViewById<TextView>(R.id.tvPush).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        openActivity(PushVideoActivity::class.java)
      }
    })
  }

  override fun initData() {
    getUserInfo()
  }

  /**
   * This is set up at construction, before the base class runs any lifecycle hook, so getUserInfo
   * can use it even though it is declared below bindEvent.
   */
  val mMainModel = MainModel()
  fun getUserInfo() {
    mMainModel.getUserInfo(object : BaseCallback<BaseResponse<UserBean>> {
      override fun onSuccess(result: BaseResponse<UserBean>) {
        // A null data object makes the safe call yield null, which toString renders as the text
        // null instead of throwing.
        findViewById<TextView>(R.id.tvIntgral).text = result.data?.score.toString()

      }

      override fun onError(message: String) {
        EasyToast.DEFAULT.show(message)
      }
    })
  }


  fun shareWeb(title: String, webUrl: String, content: String) {
    val webpage = WXWebpageObject()
    webpage.webpageUrl = webUrl
    val msg = WXMediaMessage(webpage)
    msg.title = title
    msg.description = content
    // The thumbnail is decoded again from the mipmap resource on every share.
    val thumb: Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.logo_aaron)
    //缩略图
    msg.setThumbImage(thumb)
    val req = SendMessageToWX.Req()
    // Every share uses the same fixed transaction tag and scene 0 rather than values chosen per
    // call.
    req.transaction = "webpage"
    req.message = msg
    req.scene = 0
    App.wxApi.sendReq(req)
  }
}
