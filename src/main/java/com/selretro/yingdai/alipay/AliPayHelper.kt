package com.selretro.yingdai.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * Pays an Alipay order string (from /api/pay/index) and reports the outcome on the main thread:
 * resultStatus "9000" is paid, "6001" cancelled by the user, anything else a failure.
 */
class AliPayHelper {

    interface PayListener {
        fun onSuccess()
        fun onCancel()
        fun onError()
    }

    fun aliPay(orderInfo: String, activity: Activity, listener: PayListener) {
        // PayTask blocks until Alipay answers, so it must not run on the main thread.
        Thread {
            // A missing resultStatus is null and ends in onError, like any code other than "9000"
            // or "6001".
            val status = PayTask(activity).payV2(orderInfo, true)["resultStatus"]
            // The listener runs on the UI thread, so it may touch views directly.
            activity.runOnUiThread {
                when (status) {
                    "9000" -> listener.onSuccess()
                    "6001" -> listener.onCancel()
                    else -> listener.onError()
                }
            }
        }.start()
    }
}
