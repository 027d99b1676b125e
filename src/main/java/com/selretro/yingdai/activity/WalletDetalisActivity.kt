/*
 * Lists the user's balance history in a RecyclerView. bindEvent creates the WalletDetailsAdapter
 * in a lateinit field, and getUserMoneyLog, called from initData, later hands the fetched list to
 * that adapter. The fetch therefore depends on bindEvent having run first, because reading an
 * unassigned lateinit property throws UninitializedPropertyAccessException.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.WalletDetailsAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.MoneyLogBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class WalletDetalisActivity : BaseAppActivity() {
    override fun initView(): Int {
        return R.layout.activity_wallet_details
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "详情"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.instances.finish() }
        // The adapter starts with an empty list. Rows appear only once getUserMoneyLog succeeds.
        mWalletDetailsAdapter =
            WalletDetailsAdapter(mContext, arrayListOf(), R.layout.adapter_wallet_details)
        mWalletDetailsAdapter.setOnItemClickListener(object :
            MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mWalletDetailsAdapter
        // With nested scrolling off, this list does not dispatch nested-scroll events to a
        // scrolling parent.
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        // A zero change duration makes item updates apply at once instead of cross-fading.
        findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator?.changeDuration =
            0
    }

    val mMainModel = MainModel()

    override fun initData() {
        getUserMoneyLog()
    }

    /**
     * Assigned in bindEvent and read in the success callback of getUserMoneyLog.
     */
    private lateinit var mWalletDetailsAdapter: WalletDetailsAdapter
    /**
     * 获取余额明细信息
     */
    fun getUserMoneyLog() {
        // Both callbacks cancel the loading indicator, so it is dismissed whether the request
        // succeeds or fails.
        showLoadingProgress("")
        mMainModel.getUserMoneyLog(object : BaseCallback<BaseResponse<List<MoneyLogBean>>> {
            override fun onSuccess(result: BaseResponse<List<MoneyLogBean>>) {
                cancelLoadingProgress()
                // The list is cast to MutableList because that is the type updateData takes.
                mWalletDetailsAdapter.updateData(result.data as MutableList<MoneyLogBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
