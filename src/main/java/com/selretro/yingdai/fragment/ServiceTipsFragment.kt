/*
 * Shows a list of tips fetched through MainModel and opens other screens from it: search, details
 * for a tapped row, and a push screen. bindEvent builds the adapter and wires the views. initData
 * then starts getIndexSilk, whose callbacks either refill the adapter or toast the error.
 * mTipsAdapter is lateinit, so bindEvent must run before any fetch result arrives.
 */
package com.selretro.yingdai.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.activity.SearchServiceTipsActivity
import com.selretro.yingdai.activity.TipsDetailsActivity
import com.selretro.yingdai.activity.TipsPushActivity
import com.selretro.yingdai.adapter.TipsAdapter
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.TipsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.fragment_service_tips.*

class ServiceTipsFragment : BaseAppFragment() {

    val mMainModel = MainModel()
    // Set in bindEvent; reading it before then throws UninitializedPropertyAccessException.
    private lateinit var mTipsAdapter: TipsAdapter

    override fun bindEvent() {
        //搜索
        llSearch.setOnClickListener {
            openActivity(SearchServiceTipsActivity::class.java)
        }
        //对接信息列表
        mTipsAdapter = TipsAdapter(getMContext(), arrayListOf(), R.layout.adapter_tips)
        // Rows exist only after getIndexSilk fills the adapter, so position indexes its current
        // data.
        mTipsAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                openActivity(TipsDetailsActivity::class.java, Bundle().apply {
                    // The detail screen receives the tapped item's id under the key "id".
                    putString("id", mTipsAdapter.getItem(position).id)
                })
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(getMContext())
        mRecyclerView.adapter = mTipsAdapter
        // Scrolling is left to the enclosing scrolling parent.
        mRecyclerView.isNestedScrollingEnabled = false
        // A zero change duration skips the change animation when rows update.
        mRecyclerView.itemAnimator?.changeDuration = 0
        //提示对接信息
        tvPush.setOnClickListener {
            openActivity(TipsPushActivity::class.java)
        }
    }

    override fun initView(): Int {
        return R.layout.fragment_service_tips
    }

    override fun initData() {
        getIndexSilk()
    }

    fun getIndexSilk() {
        showLoadingProgress("")
        // Every argument is fixed, so each call repeats the same request.
        mMainModel.getIndexSilk(2, "", "", -1, "", "","易货广场", object : BaseCallback<BaseResponse<List<TipsBean>>> {
            override fun onSuccess(result: BaseResponse<List<TipsBean>>) {
                // The progress shown before the request is dismissed on both success and error.
                cancelLoadingProgress()
                // A null list from the response is shown as an empty list.
                mTipsAdapter.updateData(result.data ?: emptyList())
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
