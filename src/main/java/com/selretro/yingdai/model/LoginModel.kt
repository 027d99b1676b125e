/*
 * Sends the SMS code, log-in, registration, WeChat log-in and password-reset requests. Each method
 * takes the base parameter map from BaseBiz, adds its own fields, turns the map into a request
 * body with Client.responseBodyFnc and subscribes an observer through ClientLoader.observe.
 * Results come back only through the listener.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.LoginBean
import com.selretro.yingdai.client.BaseBiz
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.client.Client
import com.selretro.yingdai.client.ClientLoader
import com.selretro.yingdai.imp.API
import com.selretro.yingdai.imp.BaseCallback

/**
 * @Descrip 登录、注册、找回密码model
 */
class LoginModel : ClientLoader() {

    /**
     * Same backend as MainModel.
     */
    private val api: API = Client.INSTANCE.create(System.getProperty("yingdai.api", "https://api.backend.example/"), API::class.java)

    /**
     * 获取验证码
     */
    fun getCodeByPhone(phone: String, listener: BaseCallback<BaseResponse<String>>) {
        // The base map comes from BaseBiz; the keys added below are the field names the backend
        // reads.
        val params = BaseBiz.instances.baseRequest
        params["mobile"] = phone
        val body = Client.INSTANCE.responseBodyFnc(params)
        // The request runs once subscribe is called, and the observer turns any reply whose code
        // is not success into listener.onError.
        observe(api.getCodeByPhone(body)).subscribe(CodeByPhoneObserver(listener))
    }

    /**
     * 手机号密码登录
     */
    fun userLogin(mobile: String, password: String, listener: BaseCallback<BaseResponse<LoginBean>>) {
        val params = BaseBiz.instances.baseRequest
        params["mobile"] = mobile
        params["password"] = password
        val body = Client.INSTANCE.responseBodyFnc(params)
        // LoginObserver handles all four account calls, so each one reports its LoginBean reply in
        // the same way.
        observe(api.userLogin(body)).subscribe(LoginObserver(listener))
    }

    /**
     * 用户注册
     */
    fun userRegister(
        code: String,
        mobile: String,
        password: String,
        newpassword: String,
        listener: BaseCallback<BaseResponse<LoginBean>>
    ) {
        val params = BaseBiz.instances.baseRequest
        params["code"] = code
        params["mobile"] = mobile
        params["password"] = password
        // Both password fields are sent exactly as given, and no comparison between them happens
        // here.
        params["newpassword"] = newpassword
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.userRegister(body)).subscribe(LoginObserver(listener))
    }

    /**
     * 微信登录，code 为微信授权返回的 code
     */
    fun getThirdLogin(code: String, listener: BaseCallback<BaseResponse<LoginBean>>) {
        val params = BaseBiz.instances.baseRequest
        // The WeChat authorization code is the only field added to the base map.
        params["code"] = code
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getThirdLogin(body)).subscribe(LoginObserver(listener))
    }

    /**
     * 忘记密码
     */
    fun forgetPassword(
        phone: String,
        password: String,
        newpassword: String,
        code: String,
        listener: BaseCallback<BaseResponse<LoginBean>>
    ) {
        val params = BaseBiz.instances.baseRequest
        // Uses the same four field names as registration; only the endpoint differs.
        params["mobile"] = phone
        params["password"] = password
        params["newpassword"] = newpassword
        params["code"] = code
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.forgetPassword(body)).subscribe(LoginObserver(listener))
    }
}
