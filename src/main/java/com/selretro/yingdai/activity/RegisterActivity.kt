/*
 * Collects a phone number, an SMS code and a password typed twice, then registers the account
 * through LoginModel. The code button requests a verification code and, once the server accepts
 * the request, starts a TimeCount on tvCode. The submit button checks the fields in order and
 * calls userRegister only when all of them are filled and both passwords match. The two agreement
 * links open AgreementActivity with a name and a type in the bundle.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils

import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.LoginBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.LoginModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.view.TimeCount
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseAppActivity() {
    val mLoginModel = LoginModel()
    override fun initView() = R.layout.activity_register

    override fun bindEvent(savedInstanceState: Bundle?) {
        ivReturn.setOnClickListener { ActivityStackManager.instances.finish() }
        // Only checks that the phone field is non-empty before sending the request.
        tvCode.setOnClickListener {
            val phone = etPhone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                EasyToast.DEFAULT.show("请输入手机号")
            } else {
                getCodeByPhone(phone)
            }
        }
        tvxueyi.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("name", "用户协议")
            // The user agreement passes type "1" and the privacy link passes "3"; otherwise the
            // two bundles differ only in name.
            bundle.putString("type", "1")
            openActivity(AgreementActivity::class.java, bundle)
        }
        tvyinsi.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("name", "隐私协议")
            bundle.putString("type", "3")
            openActivity(AgreementActivity::class.java, bundle)
        }
        tvSubmit.setOnClickListener {
            val phone = etPhone.text.toString()
            val phonecode = etCode.text.toString()
            val password = etPassword.text.toString()
            val newpassword = etTwoPassword.text.toString()
            // Checks stop at the first failure, so only one toast appears; for example, a filled
            // phone with an empty code shows the code prompt even if the passwords also differ.
            if (TextUtils.isEmpty(phone)) {
                EasyToast.DEFAULT.show("请输入手机号")
            } else if (TextUtils.isEmpty(phonecode)) {
                EasyToast.DEFAULT.show("请输入验证码")
            } else if (TextUtils.isEmpty(password)) {
                EasyToast.DEFAULT.show("请输入密码")
            } else if (TextUtils.isEmpty(newpassword)) {
                EasyToast.DEFAULT.show("请再次输入密码")
            } else if (password != newpassword) {
                EasyToast.DEFAULT.show("两次密码不一致！")
            } else {
                // The code comes before the phone number here, matching userRegister's parameter
                // order; both password values are passed even though they are already known to be
                // equal.
                userRegister(phonecode, phone, password, newpassword)
            }
        }
    }


    override fun initData() {

    }

    fun getCodeByPhone(phone: String) {
        showLoadingProgress("正在获取")
        mLoginModel.getCodeByPhone(phone, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // 60000 ms in 1000 ms steps gives sixty one-second ticks; the countdown starts
                // only after success, so a failed request never starts it.
                TimeCount(60000, 1000, tvCode).start()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun userRegister(code: String, mobile: String, password: String, newpassword: String) {
        showLoadingProgress("正在注册")
        mLoginModel.userRegister(code, mobile, password, newpassword, object : BaseCallback<BaseResponse<LoginBean>> {
            override fun onSuccess(result: BaseResponse<LoginBean>) {
                cancelLoadingProgress()
                // The returned LoginBean is not read; the screen simply closes with no toast.
                ActivityStackManager.instances.finish()

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

}
