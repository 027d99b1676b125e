/*
 * Lets the user delete their account after confirming in a dialog: tapping tvOut opens a
 * BtnDialog, its confirm action sends the deletion request, and cancel does nothing. A successful
 * deletion clears stored preferences, finishes every activity and opens LoginActivity, while a
 * failure only shows a toast.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.BtnDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class CancellationActivity : BaseAppActivity() {
    /**
     * Created on the first showDialog call and reused afterwards; each call hands it a new
     * callback.
     */
    private var mBtnDialog: BtnDialog? = null
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.activity_cancellation
    }

    override fun initData() {
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "账号注销"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        findViewById<TextView>(R.id.tvOut).setOnClickListener {
            showDialog("确定要注销此账号吗？")
        }

    }
    fun showDialog(text: String) {
        if (mBtnDialog == null) {
            mBtnDialog = BtnDialog(getMContext())
        }
        mBtnDialog?.showView(text, object : BtnDialog.DialogEvent {
            override fun onStart() {
                getAcccountDel()
            }

            override fun onCancel() {

            }

        })
    }
    /**
     * Preferences are cleared before the activity stack is emptied and LoginActivity is opened, so
     * the login screen starts with no stored values; on error the loading indicator is hidden and
     * the user can retry.
     */
    fun getAcccountDel(){
        showLoadingProgress("")
        mMainModel.getAcccountDel(object : BaseCallback<BaseResponse<String>>{
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                SharedPreferencesManager.clear()
                ActivityStackManager.getInstances().finishAll()
                openActivity(LoginActivity::class.java)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }
}
