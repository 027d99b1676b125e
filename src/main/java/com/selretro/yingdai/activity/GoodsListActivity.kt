/*
 * Shows a two-column grid of goods fetched through MainModel and opens GoodsDetailsActivity for a
 * tapped item. bindEvent creates the adapter with an empty list and wires up the RecyclerView.
 * initData then requests the goods, and the success callback swaps the returned list into that
 * same adapter, so bindEvent must have run before any response arrives or the lateinit adapter
 * throws.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.PopularProductsAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.GoodsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel

class GoodsListActivity : BaseAppActivity() {
  private lateinit var mPopularProductsAdapter: PopularProductsAdapter

  override fun initView(): Int {
    return R.layout.activity_goods_list
  }

  override fun bindEvent(savedInstanceState: Bundle?) {
    findViewById<TextView>(R.id.tvTitle).text = "商品列表"
    findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
      ActivityStackManager.instances.finish()
    }
    mPopularProductsAdapter =
      PopularProductsAdapter(getMContext(), mutableListOf(), R.layout.adapter_service_goods)
    mPopularProductsAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
      override fun onItemClick(view: View, position: Int) {
        var bundle = Bundle()
        // The id is read from the adapter's current data at the clicked position and passed on
        // under the same "id" key that this screen reads from its own intent.
        bundle.putString("id", mPopularProductsAdapter.getItem(position).id)
        openActivity(GoodsDetailsActivity::class.java, bundle)
      }
    })
    findViewById<RecyclerView>(R.id.mRecyclerView).apply {
      // Two columns, so five goods fill three rows and the last row holds one item.
      layoutManager = GridLayoutManager(getMContext(), 2)
      adapter = mPopularProductsAdapter
      isNestedScrollingEnabled = false
      var anim = itemAnimator
      if (anim != null) {
        anim.changeDuration = 0
      }
    }
  }

  override fun initData() {
    getTuiJianGoods("", "", "")
  }

  val mMainModel = MainModel()
  fun getTuiJianGoods(order: String, sort: String, name: String) {
    // A missing extra becomes an empty string, so the request is still sent, just without that
    // value.
    var id = this.intent.getStringExtra("id")
    mMainModel.getTuiJianGoods(
      "",
      id?:"",
      order,
      sort,
      name,
      object : BaseCallback<BaseResponse<List<GoodsBean>>> {
        override fun onSuccess(result: BaseResponse<List<GoodsBean>>) {
          mPopularProductsAdapter.updateData(result.data as MutableList<GoodsBean>)
        }

        override fun onError(message: String) {
        }

      })
  }
}
