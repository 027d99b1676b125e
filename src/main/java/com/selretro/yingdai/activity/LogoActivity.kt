/*
 * Launch screen: one second after start it either shows the service agreement dialog or goes
 * straight to login or main, depending on stored preferences. When
 * SharedPreferencesManager.checkLogin() is true the dialog is shown; its start button stores
 * "FIRSTStart" as "true" and then takes the same token-based route as the direct path, while
 * cancel clears that value and closes this activity. The dialog's two links open AgreementActivity
 * with a display name and a type code.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.dialog.ServiceAgreementDialog
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.manager.SharedPreferencesManager

/**
 * 启动页
 */
class LogoActivity : BaseAppActivity() {
    /**
     * Created on first use and reused on later calls.
     */
    private var mServiceAgreementDialog: ServiceAgreementDialog? = null

    override fun initView(): Int {
        return R.layout.activity_logo
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // The 1000 ms delay keeps the launch layout on screen before any navigation.
        uiHandler.postDelayed(Runnable {
            // A true result shows the agreement dialog instead of navigating; the dialog's start
            // button then does the routing.
            if (SharedPreferencesManager.checkLogin()) {
                ServiceAgreementDialog()
            } else {
                // An empty default means a missing TOKEN key is treated like an empty one and
                // leads to login.
                val tokenStr = SharedPreferencesManager.loadString("TOKEN", "")
                if (TextUtils.isEmpty(tokenStr)) {
                    openActivity(LoginActivity::class.java)
                } else {
                    openActivity(MainActivity::class.java)
                }
            }
        }, 1000)

    }


    /**
     * 服务协议
     */
    public fun ServiceAgreementDialog() {
        // Lazy creation, so repeated calls reuse one dialog instead of stacking new ones.
        if (mServiceAgreementDialog == null) {
            mServiceAgreementDialog = ServiceAgreementDialog(mContext)
        }
        mServiceAgreementDialog?.showView(object : ServiceAgreementDialog.DialogEvent {
            override fun onCancel() {
                SharedPreferencesManager.putString("FIRSTStart", "")
                // Finishes this activity specifically, leaving the app without opening login or
                // main.
                ActivityStackManager.getInstances().finish(this@LogoActivity)
            }

            override fun onStart() {
                // Stores the value before routing, then picks login or main by the same token rule
                // as initData.
                SharedPreferencesManager.putString("FIRSTStart", "true")
                val tokenStr = SharedPreferencesManager.loadString("TOKEN", "")
                if (TextUtils.isEmpty(tokenStr)) {
                    openActivity(LoginActivity::class.java)
                } else {
                    openActivity(MainActivity::class.java)
                }
            }

            override fun onServiceAgreement() {
                val bundle = Bundle()
                bundle.putString("name", "用户协议")
                // The user agreement is opened with type code "1", and the privacy policy below
                // with "3".
                bundle.putString("type", "1")
                openActivity(AgreementActivity::class.java, bundle)
            }

            override fun onPrivacyPolicy() {
                val bundle = Bundle()
                bundle.putString("name", "隐私协议")
                bundle.putString("type", "3")
                openActivity(AgreementActivity::class.java, bundle)
            }

        })
    }

}
