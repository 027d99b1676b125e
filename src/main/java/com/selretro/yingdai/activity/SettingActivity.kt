/*
 * A settings screen that wires click handlers to close itself, open agreement pages, open account
 * cancellation and log out. initView supplies the layout, bindEvent attaches the listeners and
 * initData shows the version name read through UIUtil. Each agreement entry opens the same
 * AgreementActivity with a different display name and type code. Logout first asks for
 * confirmation in a BtnDialog that is reused across calls, then clears stored preferences,
 * finishes the stacked activities and opens LoginActivity.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.dialog.BtnDialog
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.tools.UIUtil
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseAppActivity() {

    // Created lazily on the first showDialog call and reused afterwards, so repeated taps do not
    // build new dialogs.
    private var mBtnDialog: BtnDialog? = null

    override fun initView(): Int = R.layout.activity_setting

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "设置"
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        tvOut.setOnClickListener {
            showDialog("确定要退出登录吗？")
        }
        tvAbout.setOnClickListener {
            // AgreementActivity chooses its content by the "type" string: "2" here, "1" for the
            // user agreement and "3" for the privacy policy.
            val bundle=Bundle()
            bundle.putString("name","关于我们")
            bundle.putString("type","2")

            openActivity(AgreementActivity::class.java,bundle)
        }
        tvUser.setOnClickListener {
            val bundle=Bundle()
            bundle.putString("name","用户协议")
            bundle.putString("type","1")
            openActivity(AgreementActivity::class.java,bundle)
        }
        tvPrivacyPolicy.setOnClickListener {
            val bundle=Bundle()
            bundle.putString("name","隐私协议")
            bundle.putString("type","3")
            openActivity(AgreementActivity::class.java,bundle)
        }
        tvCancellation.setOnClickListener {
                openActivity(CancellationActivity::class.java)

        }
    }

    override fun initData() {
        tvBB.text = "当前版本" + UIUtil.getVersionName(mContext)
    }

    fun showDialog(text: String) {
        // The null check keeps one dialog instance; each call only swaps the text and the event
        // listener passed to showView.
        if (mBtnDialog == null) {
            mBtnDialog = BtnDialog(mContext)
        }
        mBtnDialog?.showView(text, object : BtnDialog.DialogEvent {
            override fun onCancel() {
            }

            override fun onStart() {
                // The order matters: stored preferences are cleared and the activity stack
                // finished before LoginActivity starts, so no earlier screen holds the old
                // session.
                SharedPreferencesManager.clear()
                ActivityStackManager.getInstances().finishAll()
                openActivity(LoginActivity::class.java)
            }
        })

    }
}
