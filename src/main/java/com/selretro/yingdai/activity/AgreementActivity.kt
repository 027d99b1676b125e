/*
 * Shows one agreement text in a WebView and sets the screen title from the "name" extra. After the
 * agreement record is fetched, the "type" extra picks which of its five HTML fields is passed
 * through Utils.getHtmlData and loaded. Any type other than "1" to "5" leaves the page empty.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.AgreementBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.utils.Utils
import kotlinx.android.synthetic.main.activity_agreement.*

class AgreementActivity : BaseAppActivity() {

    val mMainModel = MainModel()


    override fun initData() {
        tvTitle.text = intent.getStringExtra("name")
        getCommonAgreement()
    }


    /**
     * 协议
     */
    fun getCommonAgreement() {
        showLoadingProgress("")
        mMainModel.getCommonAgreement(object : BaseCallback<BaseResponse<AgreementBean>> {
            override fun onSuccess(result: BaseResponse<AgreementBean>) {
                cancelLoadingProgress()
                // The mapping is "1" user_agreement, "2" about_us, "3" privacy_agreement, "4"
                // vip_agreement and "5" business_agreement. For example, type "3" loads
                // privacy_agreement as UTF-8 text/html with an empty base URL and no history URL.
                // A missing or unlisted type matches no branch, so nothing is loaded.
                when(intent.getStringExtra("type")){
                    "1" -> wvDetail.loadDataWithBaseURL("", StringBuilder().append(Utils.getHtmlData(result.data?.user_agreement.toString())).toString(), "text/html", "utf-8", null)
                    "2" -> wvDetail.loadDataWithBaseURL("", StringBuilder().append(Utils.getHtmlData(result.data?.about_us.toString())).toString(), "text/html", "utf-8", null)
                    "3" -> wvDetail.loadDataWithBaseURL("", StringBuilder().append(Utils.getHtmlData(result.data?.privacy_agreement.toString())).toString(), "text/html", "utf-8", null)
                    "4" -> wvDetail.loadDataWithBaseURL("", StringBuilder().append(Utils.getHtmlData(result.data?.vip_agreement.toString())).toString(), "text/html", "utf-8", null)
                    "5" -> wvDetail.loadDataWithBaseURL("", StringBuilder().append(Utils.getHtmlData(result.data?.business_agreement.toString())).toString(), "text/html", "utf-8", null)
                }
            }

            // A failed request only toasts the message, and the WebView stays blank.
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }


    override fun bindEvent(savedInstanceState: Bundle?) {
        // The back icon calls ActivityStackManager's finish() rather than this activity's own
        // finish().
        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }

    }


    override fun initView(): Int {
        return R.layout.activity_agreement
    }
}
