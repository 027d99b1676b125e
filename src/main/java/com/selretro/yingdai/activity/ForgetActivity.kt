/*
 * Resets a password using a phone number, an SMS code and a new password entered twice, all
 * through LoginModel. The code button checks that the phone number is not empty, asks for a code,
 * and on success starts a TimeCount on that same button. Submit checks the fields one by one and
 * shows the first problem it finds. When all checks pass, it sends the phone number, both
 * passwords and the code. On success it shows the server message and closes through
 * ActivityStackManager.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.LoginBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.LoginModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.view.TimeCount

/**
 * 类描述：忘记密码页
 */
class ForgetActivity : BaseAppActivity() {
    override fun initView(): Int {
        return R.layout.activity_forget
    }

    /**
     * One model instance serves both the code request and the reset request.
     */
    val mLoginModel = LoginModel()
    override fun bindEvent(savedInstanceState: Bundle?) {
        val ivReturn = findViewById<ImageView>(R.id.ivReturn)
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        val tvCode = findViewById<TextView>(R.id.tvCode)
        tvCode.setOnClickListener {
            val etPhone = findViewById<EditText>(R.id.etPhone)
            val s = etPhone.text.toString()
            // Only emptiness is checked here; the phone number's format is not checked on this
            // side.
            if (TextUtils.isEmpty(s)) {
                EasyToast.DEFAULT.show("请输入手机号")
            } else {
                getCodeByPhone(s)
            }
        }
        val tvSubmit = findViewById<TextView>(R.id.tvSubmit)
        tvSubmit.setOnClickListener {
            val etPhone = findViewById<EditText>(R.id.etPhone)
            val etPhones = etPhone.text.toString()
            val etCode = findViewById<EditText>(R.id.etCode)
            val etCodes = etCode.text.toString()

            val etPassword = findViewById<EditText>(R.id.etPassword)
            val etPasswords = etPassword.text.toString()

            val etTwoPassword = findViewById<EditText>(R.id.etTwoPassword)
            val etTwoPasswords = etTwoPassword.text.toString()
            // The checks run in this order and stop at the first failure, so only one message
            // appears per tap.
            if (TextUtils.isEmpty(etPhones)) {
                EasyToast.DEFAULT.show("请输入手机号")
            } else  if (TextUtils.isEmpty(etCodes)) {
                EasyToast.DEFAULT.show("请输入验证码")
            } else if (TextUtils.isEmpty(etPasswords)) {
                EasyToast.DEFAULT.show("请输入密码")
            } else if (TextUtils.isEmpty(etTwoPasswords)) {
                EasyToast.DEFAULT.show("请再次输入密码")
            } else if (etPasswords != etTwoPasswords) {
                EasyToast.DEFAULT.show("两次密码不一致！")
            } else {
                // The arguments follow forgetPassword's parameter order: phone, password, repeated
                // password, code.
                forgetPassword(etPhones, etPasswords, etTwoPasswords, etCodes)
            }

        }
    }

    override fun initData() {
    }

    // 获取验证码
    fun getCodeByPhone(phone: String) {
        showLoadingProgress("正在获取")
        mLoginModel.getCodeByPhone(phone, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // TimeCount is built with 60000, 1000 and the code button, and is started only
                // after the server accepts the request, so a failed send leaves the button as it
                // was.
                val timeCount = TimeCount(60000, 1000, findViewById<TextView>(R.id.tvCode))
                timeCount.start()
            }

            // On failure the server or client message is shown and no countdown starts.
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    // 重置密码
    fun forgetPassword(phone: String, password: String,
                       rePassword: String, code: String) {
        // Opens with empty text; both callbacks close it.
        showLoadingProgress("")
        mLoginModel.forgetPassword(
            phone, password, rePassword, code,
            object : BaseCallback<BaseResponse<LoginBean>> {
            override fun onSuccess(result: BaseResponse<LoginBean>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.msg)
                // Closes the screen only after a successful reset; an error keeps the entered
                // fields so the user can retry.
                ActivityStackManager.getInstances().finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
