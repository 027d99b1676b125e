package com.selretro.yingdai.wxapi

import com.selretro.yingdai.App
import com.selretro.yingdai.bean.PayBean
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * Starts WeChat Pay with the order that /api/pay/index returned. The result comes back through
 * WXPayEntryActivity as EventBean(33, errCode).
 */
class WxPayHelper(private val appId: String) {

    fun wxPay(bean: PayBean) {
        val req = PayReq()
        req.appId = appId
        req.partnerId = bean.partnerid
        req.prepayId = bean.prepayid
        req.packageValue = bean.packageValue
        req.nonceStr = bean.noncestr
        req.timeStamp = bean.timestamp
        req.sign = bean.sign
        App.wxApi.sendReq(req)
    }
}
