/*
 * Loads one case by the id passed in the intent and shows its title, case text, content and a list
 * of case entries. bindEvent sets up the header and the RecyclerView adapter, then initData starts
 * the request. The success callback fills the text views and hands the case_info list to the
 * adapter, so mCaseAdapter must already be set by then.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.CaseAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.CaseDetailsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_case_details.*

class CaseDetailsActivity:BaseAppActivity() {
    val mMainModel = MainModel()

    private lateinit var mCaseAdapter: CaseAdapter

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "案件详情"

        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        mCaseAdapter = CaseAdapter(mContext, mutableListOf(), R.layout.adapter_case)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mCaseAdapter
        // The list does not run its own nested scrolling, so scrolling is left to the surrounding
        // layout.
        mRecyclerView.isNestedScrollingEnabled = false
        // A zero change duration stops the cross-fade when items are updated.
        mRecyclerView.itemAnimator?.changeDuration = 0
    }

    override fun initData() {
        // A missing "id" extra is sent as an empty string rather than skipping the request.
        getIndexEntrustSel(intent.getStringExtra("id")?:"")
    }

    fun getIndexEntrustSel(id: String) {
        showLoadingProgress("")
        mMainModel.getIndexEntrustSel(id, object : BaseCallback<BaseResponse<CaseDetailsBean>> {
            override fun onSuccess(result: BaseResponse<CaseDetailsBean>) {
                cancelLoadingProgress()
                // When data is null these views get null and show no text.
                tvName.text = result.data?.title
                tvCase.text = result.data?.case
                tvInfo.text = result.data?.content

                // A null list becomes an empty one, so the adapter is cleared rather than left
                // with old rows.
                mCaseAdapter.updateData(result.data?.case_info ?: emptyList())
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun initView() = R.layout.activity_case_details
}
