/*
 * Publishes a new question. Submit first checks that the typed text is non-empty, then sends it
 * through MainModel.getUserQaa in mode 1 with an empty id. On success it sets result code 100 and
 * finishes. On failure it shows the error message and stays open, so the text can be sent again.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.UserQaaBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_why_push.*

class WhyPushActivity : BaseAppActivity() {

    val mMainModel = MainModel()

    override fun bindEvent(savedInstanceState: Bundle?) {

        tvTitle.text = "发布"

        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        tvSubmit.setOnClickListener {
            val content = etContent.text.toString()
            // TextUtils.isEmpty rejects only zero-length text, so text made only of spaces is
            // still sent.
            if (TextUtils.isEmpty(content)) {
                EasyToast.DEFAULT.show("请输入问题")
                return@setOnClickListener
            }
            getUserQaa(content)
        }

    }

    override fun initData() {
    }

    override fun initView(): Int = R.layout.activity_why_push


    fun getUserQaa(content: String) {
        showLoadingProgress("")
        mMainModel.getUserQaa(1, content, "", object : BaseCallback<BaseResponse<List<UserQaaBean>>> {
            override fun onSuccess(result: BaseResponse<List<UserQaaBean>>) {
                cancelLoadingProgress()

                // The caller receives result code 100 only after a successful publish; finishing
                // without one leaves the default result.
                setResult(100)
                ActivityStackManager.instances.finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

}
