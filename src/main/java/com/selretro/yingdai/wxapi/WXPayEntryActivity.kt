package com.selretro.yingdai.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.selretro.yingdai.App
import com.selretro.yingdai.base.EventBean
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat calls this screen with the result of WeChat Pay; it is posted as EventBean(33, errCode)
 * ("0" paid, "-1" failed, "-2" cancelled) to the paying screen, and this screen closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened without a WeChat answer: nothing to report.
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
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(EventBean(33, resp.errCode.toString()))
        }
        finish()
    }
}
