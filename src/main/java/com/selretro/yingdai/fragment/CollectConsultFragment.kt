/*
 * Shows the user's collected articles as a vertical list and opens a detail screen when one is
 * tapped. bindEvent builds the adapter and attaches it to mRecyclerView, initData asks MainModel
 * for collection type "1", and the success callback puts the returned list into the adapter.
 * Because mConsultAdapter is lateinit and set only in bindEvent, bindEvent has to run before a
 * result arrives, or the callback throws.
 */
package com.selretro.yingdai.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.activity.ConsultDetailsActivity
import com.selretro.yingdai.adapter.ConsultAdapter
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.ConsultBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

import kotlinx.android.synthetic.main.fragment_collect_consult.*

class CollectConsultFragment : BaseAppFragment() {
    private lateinit var mConsultAdapter: ConsultAdapter
    val mMainModel: MainModel = MainModel()
    @Override
    override fun bindEvent() {
        mConsultAdapter = ConsultAdapter(mContext, mutableListOf(),R.layout.adapter_consult)
        mConsultAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The tapped row's bean supplies the id that ConsultDetailsActivity receives under
                // the key "id".
                val dataBean = mConsultAdapter.getItem(position)
                bundle.putString("id", dataBean.id)
                openActivity(ConsultDetailsActivity::class.java, bundle)
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mConsultAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // The safe call skips this when no item animator is set, and a zero change duration makes
        // in-place updates redraw without a cross-fade.
        mRecyclerView.itemAnimator?.changeDuration = 0
    }
    @Override
    override fun initData() {
       getMyCollectionArticle("1")
    }
    fun getMyCollectionArticle(type:String){
        mMainModel.getMyCollectionArticle(type,object :BaseCallback<BaseResponse<List<ConsultBean>>>{
            override fun onSuccess(result: BaseResponse<List<ConsultBean>>) {
                mConsultAdapter.updateData(result.data as MutableList<ConsultBean>)
            }

            override fun onError(message: String) {
                // On failure the message is shown as a toast, and the list keeps whatever it
                // showed before.
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    @Override
    override fun initView(): Int {
        return R.layout.fragment_collect_consult
    }
}
