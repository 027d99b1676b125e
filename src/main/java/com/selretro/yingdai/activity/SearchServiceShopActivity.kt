/*
 * Lets the user search goods by name and shows the matches in a two-column grid. A row of history
 * tags is filled from MainModel.getHistory. Tapping a tag and pressing the search button with
 * non-empty text both end in getTuiJianGoods with only the name argument set, so the two kinds of
 * search send the same request. Tapping a goods item opens GoodsDetailsActivity with that item's
 * id. The delete icon calls getDelHistory and, on success, hides the tag layout.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.PopularProductsAdapter
import com.selretro.yingdai.adapter.TagSearhAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.GoodsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.KeyboardHelper
import com.selretro.yingdai.view.FlowTagLayout
import com.selretro.yingdai.view.OnTagClickListener
import kotlinx.android.synthetic.main.activity_search_service_shop.*

class SearchServiceShopActivity : BaseAppActivity() {
    // Created in bindEvent with an empty list. The search callback and the item click listener
    // both read it, so it must be assigned before any search result arrives.
    private lateinit var mPopularProductsAdapter: PopularProductsAdapter
    // Holds the history strings shown in ftlHistory. A tag's position indexes straight into it to
    // recover the keyword to search for.
    private lateinit var mTagHistoryAdapter: TagSearhAdapter<String>
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.activity_search_service_shop
    }

    // Starts the history request first, then builds the tag adapter and binds it to ftlHistory.
    // The history strings reach the adapter only inside the getHistory callback.
    override fun initData() {
        getHistory()
        mTagHistoryAdapter = TagSearhAdapter<String>(mContext, 0)
        //初始化 ftlHistory
        ftlHistory?.tagCheckedMode = 0
        ftlHistory?.adapter = mTagHistoryAdapter
        ftlHistory?.setOnTagClickListener(object : OnTagClickListener {
            override fun onItemClick(parent: FlowTagLayout, view: View, position: Int) {
                // The item is cast to String to match the adapter's type. The tag text becomes the
                // name filter, and the other four filters stay empty.
                getTuiJianGoods("", "", "", "", mTagHistoryAdapter.getItem(position) as String)
            }
        })

    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        //设置title
        tvTitle.text = "搜索"
        //返回
        ivReturn.setOnClickListener(View.OnClickListener {
            ActivityStackManager.instances.finish()
        })
        //商品
        mPopularProductsAdapter = PopularProductsAdapter(mContext, ArrayList(), R.layout.adapter_service_goods)
        mPopularProductsAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // Only the goods id is passed to the detail screen, under the key "id".
                bundle.putString("id", mPopularProductsAdapter.getItem(position).id)
                openActivity(GoodsDetailsActivity::class.java, bundle)
            }
        })
        // Two columns, so for example 5 results lay out as 3 rows with the last row half filled.
        mRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        mRecyclerView.adapter = mPopularProductsAdapter
        // With nested scrolling disabled, the RecyclerView does not dispatch nested scroll events
        // to a scrolling parent.
        mRecyclerView.isNestedScrollingEnabled = false
        // A change duration of zero lets updated items redraw without the default change
        // cross-fade.
        mRecyclerView.itemAnimator?.changeDuration = 0
        //搜索
        tvSearch.setOnClickListener(View.OnClickListener {
            val keywords = etSearch.text.toString()
            // Empty text shows a toast and sends no request. Whitespace-only text is not empty, so
            // it is searched as typed.
            if (TextUtils.isEmpty(keywords)) {
                EasyToast.DEFAULT.show("请输入搜索内容")
                return@OnClickListener
            }
            KeyboardHelper.hideKeyboard(etSearch)
            getTuiJianGoods("", "", "", "", keywords)
        })
        //清空历史
        ivDel.setOnClickListener(View.OnClickListener {
            getDelHistory()
        })
    }

    /**
     * 获取推荐商品
     */
    fun getTuiJianGoods(recommend: String, categoryId: String, order: String, sort: String, name: String) {
        // Both callbacks close the progress shown here, so a success and an error each dismiss it.
        showLoadingProgress("")
        mMainModel.getTuiJianGoods(recommend, categoryId, order, sort, name, object : BaseCallback<BaseResponse<List<GoodsBean>>> {
            override fun onSuccess(result: BaseResponse<List<GoodsBean>>) {
                cancelLoadingProgress()
                // The server message is shown as a toast even when the request succeeds.
                EasyToast.DEFAULT.show(result.msg)
                mPopularProductsAdapter.updateData(result.data as MutableList<GoodsBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * 搜索历史
     */
    fun getHistory() {
        // getDelHistory passes the same "3". SearchServiceTipsActivity uses "2" for both of its
        // calls instead.
        mMainModel.getHistory("3", object : BaseCallback<BaseResponse<List<String>>> {
            override fun onSuccess(result: BaseResponse<List<String>>) {
                // On error, the tag row keeps its current contents and only the message is shown.
                mTagHistoryAdapter.onlyAddAll(result.data)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * 删除搜索历史
     */
    fun getDelHistory() {
        showLoadingProgress("")
        mMainModel.getDelHistory("3", object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // Only the view is hidden, and mTagHistoryAdapter keeps its strings. On the error
                // path the tags stay visible.
                ftlHistory.visibility = View.GONE
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }
}
