/*
 * Shows the signed-in user's balance and links to the balance details and recharge screens. The
 * balance is fetched through MainModel in onResume rather than in initData, so it is read again
 * each time the screen returns to the foreground, for example after coming back from
 * RechargeActivity.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.UserBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class WalletActivity : BaseAppActivity() {
    override fun initView(): Int {
        return R.layout.activity_wallet
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "钱包"
        // Back goes through ActivityStackManager.instances.finish() rather than this activity's
        // own finish().
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.instances.finish() }
        findViewById<TextView>(R.id.tvDetails).setOnClickListener { openActivity(WalletDetalisActivity::class.java) }
        findViewById<TextView>(R.id.tvRecharge).setOnClickListener { openActivity(RechargeActivity::class.java) }
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    val mMainModel = MainModel()
    /**
     * 更新用户信息
     */
    fun getUserInfo() {
        mMainModel.getUserInfo(object : BaseCallback<BaseResponse<UserBean>> {
            override fun onSuccess(result: BaseResponse<UserBean>) {
                // A money value of 12.5 shows as ￥12.5. If data is null, the string template
                // prints it literally, giving ￥null.
                findViewById<TextView>(R.id.tvMoney).text = "￥${result.data?.money}"
            }

            override fun onError(message: String) {
                // On error the previous balance text is left as it is, and only a toast is shown.
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
