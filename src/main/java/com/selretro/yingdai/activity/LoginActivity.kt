/*
 * Checks the phone and password fields, logs in through LoginModel with a loading dialog shown,
 * and on success stores the session and opens the main screen through loginSuccess; any error
 * message is shown as a toast. Registration and password recovery open their own screens. WeChat
 * login here only sends an authorisation request to the WeChat app. loginSuccess sits in the
 * companion object, so it can be called with any Activity, not only this one.
 */
package com.selretro.yingdai.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.selretro.yingdai.App
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.LoginBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.model.LoginModel
import com.selretro.yingdai.tools.EasyToast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.activity_user_login.*

/**
 * 登录页：手机号密码登录、微信登录，并通往注册和找回密码
 */
class LoginActivity : BaseAppActivity() {
    // One model per screen; it reports each request's outcome through the BaseCallback passed to
    // it in userLogin.
    val mLoginModel = LoginModel()

    override fun initView() = R.layout.activity_user_login

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Phone is checked before password, so with both empty only the phone prompt appears;
        // neither field is trimmed, so a value made only of spaces passes both checks.
        tvLogin.setOnClickListener {
            val phone = etPhone.text.toString()
            val password = etPassword.text.toString()
            if (TextUtils.isEmpty(phone)) {
                EasyToast.DEFAULT.show("请输入手机号")
            } else if (TextUtils.isEmpty(password)) {
                EasyToast.DEFAULT.show("请输入密码")
            } else {
                userLogin(phone, password)
            }
        }
        tvRegister.setOnClickListener { openActivity(RegisterActivity::class.java) }
        tvForget.setOnClickListener { openActivity(ForgetActivity::class.java) }
        tvWxLogin.setOnClickListener { wxLogin() }
    }

    override fun initData() {
    }

    fun userLogin(mobile: String, password: String) {
        // The dialog is closed in both callbacks, so it is cleared whether the request succeeds or
        // fails.
        showLoadingProgress("正在登录")
        mLoginModel.userLogin(mobile, password, object : BaseCallback<BaseResponse<LoginBean>> {
            override fun onSuccess(result: BaseResponse<LoginBean>) {
                cancelLoadingProgress()
                // result.data may be null; loginSuccess then stores an empty token and the id "0".
                loginSuccess(mContext, result.data)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Asks WeChat for an authorisation code; WXEntryActivity receives it and logs in with it.
     */
    private fun wxLogin() {
        if (!App.wxApi.isWXAppInstalled) {
            EasyToast.DEFAULT.show("您还未安装微信客户端")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "login"
        App.wxApi.sendReq(req)
    }

    companion object {
        /**
         * Keeps the session (the token BaseBiz sends, the user id that invite links carry as
         * "openId") and opens the main screen, which closes this one.
         */
        fun loginSuccess(activity: Activity, bean: LoginBean?) {
            SharedPreferencesManager.putString("TOKEN", bean?.token ?: "")
            // With no bean the id falls back to "0", while the token falls back to an empty
            // string.
            SharedPreferencesManager.putString("openId", bean?.user_id ?: "0")
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
    }
}
