/*
 * Shows the user's credit score and medal grade, the points that each of four certifications
 * earns, and a button for each certification. initData fires two independent MainModel requests
 * whose callbacks fill separate views, so they may finish in either order. The certification
 * callback also chooses, for each button, whether a tap only confirms completion or opens that
 * certification's screen. A failure of either request only shows a toast and leaves the affected
 * views as the layout defines them.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.CreditScoreBean
import com.selretro.yingdai.bean.UserBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class CreditScoreActivity : BaseAppActivity() {

    /**
     * Shared by both requests started in initData.
     */
    val mMainModel = MainModel()

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.instances.finish() }
    }

    /**
     * Neither call waits for the other, and each callback writes only its own views.
     */
    override fun initData() {
        getUserInfo()
        getCommonJifen()
    }

    fun getUserInfo() {
        mMainModel.getUserInfo(object : BaseCallback<BaseResponse<UserBean>> {
            override fun onSuccess(result: BaseResponse<UserBean>) {
                // Both values are shown through toString, so a reputation of 85 appears as the
                // text "85".
                findViewById<TextView>(R.id.tvCreditScore).text = result.data?.reputation.toString()
                findViewById<TextView>(R.id.tvType).text = result.data?.medal_grade.toString()
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getCommonJifen() {
        mMainModel.getCommonJifen(object : BaseCallback<BaseResponse<CreditScoreBean>> {
            override fun onSuccess(result: BaseResponse<CreditScoreBean>) {
                // Each points line is built by concatenation, so an education value of 20 yields
                // 认证后可得20积分. The point fields differ in name from the status flags tested below,
                // for example rela_name versus realname.
                findViewById<TextView>(R.id.tvContent).text = result.data?.credit_score
                findViewById<TextView>(R.id.tvSmrz).text = "认证后可得" + result.data?.rela_name + "积分"
                findViewById<TextView>(R.id.tvXlrz).text = "认证后可得" + result.data?.education + "积分"
                findViewById<TextView>(R.id.tvPxrz).text = "认证后可得" + result.data?.train_wtsxy + "积分"
                findViewById<TextView>(R.id.tvZyrz).text = "认证后可得" + result.data?.occupation + "积分"
                // All four certifications follow one rule: only the exact string "1" counts as
                // done. Any other value, including a missing one, shows 立即认证 and opens that
                // certification's screen. For example, realname "0" makes this button open
                // VerifiedActivity.
                if (result.data?.realname == "1") {
                    findViewById<TextView>(R.id.tvVerified).text = "已认证"
                    findViewById<TextView>(R.id.tvVerified).setOnClickListener { EasyToast.DEFAULT.show("已完成认证！") }
                } else {
                    findViewById<TextView>(R.id.tvVerified).text = "立即认证"
                    findViewById<TextView>(R.id.tvVerified).setOnClickListener { openActivity(VerifiedActivity::class.java) }
                }
                if (result.data?.educ == "1") {
                    findViewById<TextView>(R.id.tvEducation).text = "已认证"
                    findViewById<TextView>(R.id.tvEducation).setOnClickListener { EasyToast.DEFAULT.show("已完成认证！") }
                } else {
                    findViewById<TextView>(R.id.tvEducation).text = "立即认证"
                    findViewById<TextView>(R.id.tvEducation).setOnClickListener { openActivity(EducationActivity::class.java) }
                }
                if (result.data?.train == "1") {
                    findViewById<TextView>(R.id.tvTrain).text = "已认证"
                    findViewById<TextView>(R.id.tvTrain).setOnClickListener { EasyToast.DEFAULT.show("已完成认证！") }
                } else {
                    findViewById<TextView>(R.id.tvTrain).text = "立即认证"
                    findViewById<TextView>(R.id.tvTrain).setOnClickListener { openActivity(TrainActivity::class.java) }
                }
                if (result.data?.occupa == "1") {
                    findViewById<TextView>(R.id.tvProfession).text = "已认证"
                    findViewById<TextView>(R.id.tvProfession).setOnClickListener { EasyToast.DEFAULT.show("已完成认证！") }
                } else {
                    findViewById<TextView>(R.id.tvProfession).text = "立即认证"
                    findViewById<TextView>(R.id.tvProfession).setOnClickListener { openActivity(ProfessionActivity::class.java) }
                }
            }
            // Only a toast is shown, with no retry, so the score, point lines and buttons keep
            // their layout defaults.
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }
    override fun initView(): Int {
        return R.layout.activity_credit_score
    }
}
