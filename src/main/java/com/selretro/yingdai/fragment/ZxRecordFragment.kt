/*
 * Shows records of one type in a list, fetched through MainModel. bindEvent creates an empty
 * ZxRecordAdapter and attaches it to the RecyclerView. initData then calls getMyRecord with type
 * "1", and the callback either hands the returned list to the adapter or toasts the error.
 * mZxRecordAdapter is lateinit, so bindEvent must run before any result arrives.
 */
package com.selretro.yingdai.fragment

import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.ZxRecordAdapter
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.bean.MyRecordBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.fragment_zx_record.*

class ZxRecordFragment : BaseAppFragment() {

    val mMainModel = MainModel()
    private lateinit var mZxRecordAdapter: ZxRecordAdapter

    override fun bindEvent() {
        mZxRecordAdapter = ZxRecordAdapter(getMContext(), arrayListOf(), R.layout.adapter_zx_record)
        mRecyclerView.layoutManager = LinearLayoutManager(getMContext())
        mRecyclerView.adapter = mZxRecordAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.itemAnimator?.changeDuration = 0
    }

    override fun initView(): Int {
        return R.layout.fragment_zx_record
    }

    override fun initData() {
        // Only type "1" is loaded here, but getMyRecord is public, so other callers may reload
        // with another type.
        getMyRecord("1")
    }

    fun getMyRecord(type:String) {
        showLoadingProgress("")
        // The first argument is always an empty string, so only type varies between calls.
        mMainModel.getMyRecord("",type, object : BaseCallback<BaseResponse<List<MyRecordBean>>> {
            override fun onSuccess(result: BaseResponse<List<MyRecordBean>>) {
                cancelLoadingProgress()
                mZxRecordAdapter.updateData(result.data as MutableList<MyRecordBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }


}
