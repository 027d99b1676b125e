/*
 * Shows a vertical list of MyRecordBean rows fetched through MainModel. bindEvent builds the
 * adapter with an empty list and attaches it to mRecyclerView. initData starts getMyRecord, whose
 * success callback swaps the fetched list into that adapter, while an error only shows a toast. A
 * loading indicator covers the request and is dismissed on either outcome.
 */
package com.selretro.yingdai.fragment

import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.HyRecordAdapter
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.bean.MyRecordBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.fragment_hy_record.*

class HyRecordFragment : BaseAppFragment() {
    private lateinit var mHyRecordAdapter: HyRecordAdapter
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.fragment_hy_record
    }

    override fun initData() {
        getMyRecord("2")
    }

    override fun bindEvent() {
        mHyRecordAdapter = HyRecordAdapter(mContext, mutableListOf(), R.layout.adapter_hy_record)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mHyRecordAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.itemAnimator?.changeDuration = 0

    }

    fun getMyRecord(type: String) {
        showLoadingProgress("")
        mMainModel.getMyRecord("", type, object : BaseCallback<BaseResponse<List<MyRecordBean>>> {
            override fun onSuccess(result: BaseResponse<List<MyRecordBean>>) {
                cancelLoadingProgress()
                // The cast needs data to be a non-null mutable list at runtime, and a null data
                // throws here. mHyRecordAdapter must already have been assigned by bindEvent
                // before any response arrives.
                mHyRecordAdapter.updateData(result.data as MutableList<MyRecordBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
