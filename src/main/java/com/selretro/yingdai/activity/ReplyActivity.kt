/*
 * Lets the user write an answer and submit it for the item whose id arrived in the launching
 * intent under "id". bindEvent wires the back and submit buttons, and initData puts an input
 * filter on the etPrice field. getUserAnswer sends the text through MainModel and shows a loading
 * indicator until either callback returns. On success it sets result code 1000 before asking
 * ActivityStackManager to finish, so a screen that started this one for a result can react.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.UserAnswerBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.ZeroEditInputFilter
import kotlinx.android.synthetic.main.activity_reply.*

/**
 * 问问-详情--回复
 */
class ReplyActivity : BaseAppActivity() {

    // Used for the one network request this screen makes.
    val mMainModel = MainModel()

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "发布"
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        tvSubmit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val mContent = etContent.text.toString()
                if (TextUtils.isEmpty(title)){
                    EasyToast.DEFAULT.show("请输入问题")
                    return
                }
                // TextUtils.isEmpty only checks for null or zero length, so an answer of just
                // spaces, for example " ", is still submitted.
                if (TextUtils.isEmpty(mContent)){
                    EasyToast.DEFAULT.show("请输入回答")
                    return
                }
                // A missing "id" extra becomes an empty string rather than null, and the payment
                // type and money go as fixed values.
                getUserAnswer(intent.getStringExtra("id") ?: "", "0", mContent, "")
            }
        })
    }

    override fun initData() {
        var editText = findViewById<EditText>(R.id.etPrice)
        editText.setFilters(arrayOf<InputFilter>(ZeroEditInputFilter(2)))

    }

    override fun initView(): Int {
        return R.layout.activity_reply
    }

    /**
     * 提交回答
     */
    fun getUserAnswer(qaa_id: String, paytype: String, content: String, money: String){
        showLoadingProgress("")
        mMainModel.getUserAnswer("1", "", qaa_id, paytype, content, money, object :
            BaseCallback<BaseResponse<List<UserAnswerBean>>>{
            override fun onSuccess(result: BaseResponse<List<UserAnswerBean>>) {
                // Both callbacks dismiss the progress dialog first, so it never outlives the
                // request whichever way it ends.
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.msg)
                // The result code is set before finishing so that it is delivered to the caller.
                setResult(1000)
                ActivityStackManager.getInstances().finish()
            }
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }
}
