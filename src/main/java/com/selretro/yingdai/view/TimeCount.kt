package com.selretro.yingdai.view

import android.os.CountDownTimer
import android.widget.TextView

/**
 * SMS code countdown on the "get code" button: shows the seconds left and blocks clicks until it
 * ends.
 */
class TimeCount(millisInFuture: Long, countDownInterval: Long, private val textView: TextView) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        textView.isClickable = false
        textView.text = "${millisUntilFinished / 1000}s"
    }

    override fun onFinish() {
        textView.text = "重新获取"
        textView.isClickable = true
    }
}
