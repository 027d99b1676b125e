package com.selretro.yingdai.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.selretro.yingdai.App
import com.selretro.yingdai.activity.LoginActivity
import com.selretro.yingdai.bean.LoginBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.LoginModel
import com.selretro.yingdai.tools.EasyToast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat calls this screen with the answer of a log-in or share request. An accepted log-in gives
 * a code, which /api/user/wechat turns into a session; other answers just close the screen.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!App.wxApi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        App.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LoginModel().getThirdLogin(resp.code, object : BaseCallback<BaseResponse<LoginBean>> {
                override fun onSuccess(result: BaseResponse<LoginBean>) {
                    LoginActivity.loginSuccess(this@WXEntryActivity, result.data)
                    finish()
                }

                override fun onError(message: String) {
                    EasyToast.DEFAULT.show(message)
                    finish()
                }
            })
        } else {
            finish()
        }
    }
}
