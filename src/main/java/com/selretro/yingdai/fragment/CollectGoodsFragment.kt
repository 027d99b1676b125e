/*
 * Shows the user's collected goods in a two-column grid and opens a goods detail screen when one
 * is tapped. bindEvent creates the adapter and attaches it to mRecyclerView, initData requests
 * collection type "2" from MainModel, and a successful response is handed to the adapter. The
 * adapter is lateinit and set only in bindEvent, so that call must come before the response is
 * delivered.
 */
package com.selretro.yingdai.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.activity.GoodsDetailsActivity
import com.selretro.yingdai.adapter.GoodsListAdapter
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.CollectBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

import kotlinx.android.synthetic.main.fragment_collect_goods.*

class CollectGoodsFragment : BaseAppFragment() {
    private lateinit var mGoodsListAdapter: GoodsListAdapter
    val mMainModel: MainModel = MainModel()
    @Override
    override fun bindEvent() {
        mGoodsListAdapter = GoodsListAdapter(mContext, mutableListOf(),R.layout.adapter_goods)
        mGoodsListAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                val dataBean = mGoodsListAdapter.getItem(position)
                // The goods id comes from the nested relation_info, and when that is null the safe
                // call stores a null string under "id".
                bundle.putString("id", dataBean.relation_info?.id)
                openActivity(GoodsDetailsActivity::class.java, bundle)
            }
        })
        // Two spans per row, so items fill left to right before wrapping to the next row.
        mRecyclerView.layoutManager =  GridLayoutManager(mContext, 2)
        mRecyclerView.adapter = mGoodsListAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.itemAnimator?.changeDuration = 0
    }
    @Override
    override fun initData() {
        getMyCollection("2")
    }
    fun getMyCollection(type:String) {
        mMainModel.getMyCollection(type,object :BaseCallback<BaseResponse<List<CollectBean>>>{
            override fun onSuccess(result: BaseResponse<List<CollectBean>>) {
                mGoodsListAdapter.updateData(result.data as MutableList<CollectBean>)
            }

            override fun onError(message: String) {
                // Errors are only shown as a toast, and the grid is left as it was.
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    @Override
    override fun initView(): Int {
        return R.layout.fragment_collect_goods
    }
}
