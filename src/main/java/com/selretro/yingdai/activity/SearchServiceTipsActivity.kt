/*
 * Searches posts by keyword and lists them in a single column, using the same layout flow as the
 * goods search screen. History tags come from MainModel.getHistory. A tag tap and a non-empty
 * search both call getIndexSilk with that text as the name. Tapping a post opens
 * TipsDetailsActivity with its id. The delete icon calls getDelHistory and, on success, hides the
 * tag layout.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.TagSearhAdapter
import com.selretro.yingdai.adapter.TipsAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.TipsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.KeyboardHelper
import com.selretro.yingdai.view.FlowTagLayout
import com.selretro.yingdai.view.OnTagClickListener
import kotlinx.android.synthetic.main.activity_search_service_tips.*

class SearchServiceTipsActivity : BaseAppActivity() {
    // Assigned in bindEvent. The getIndexSilk callback and the item click listener both depend on
    // it being set.
    private lateinit var mTipsAdapter: TipsAdapter
    // Tag positions from ftlHistory index into this adapter to recover the keyword string.
    private lateinit var mTagHistoryAdapter: TagSearhAdapter<String>
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.activity_search_service_tips
    }

    // The history request is started before the tag adapter exists. Its result is added to
    // mTagHistoryAdapter only in the callback.
    override fun initData() {
        getHistory()
        mTagHistoryAdapter = TagSearhAdapter<String>(mContext, 0)
        //初始化 ftlHistory
        ftlHistory?.tagCheckedMode = 0
        ftlHistory?.adapter = mTagHistoryAdapter
        ftlHistory?.setOnTagClickListener(object : OnTagClickListener {
            override fun onItemClick(parent: FlowTagLayout, view: View, position: Int) {
                // The tag's text is used as the search name exactly as stored, with no emptiness
                // check.
                getIndexSilk(mTagHistoryAdapter.getItem(position) as String)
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
        //帖子
        mTipsAdapter = TipsAdapter(mContext, ArrayList(), R.layout.adapter_tips)
        mTipsAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The detail screen receives only the post id, under the key "id".
                bundle.putString("id", mTipsAdapter.getItem(position).id)
                openActivity(TipsDetailsActivity::class.java, bundle)
            }
        })
        // A vertical single-column list, unlike the two-column grid on the goods search screen.
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mTipsAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // Zero change duration lets updated rows redraw without the default change animation.
        mRecyclerView.itemAnimator?.changeDuration = 0
        //搜索
        tvSearch.setOnClickListener(View.OnClickListener {
            val keywords = etSearch.text.toString()
            // An empty field gives a toast and no request. Text made only of spaces passes this
            // check.
            if (TextUtils.isEmpty(keywords)) {
                EasyToast.DEFAULT.show("请输入搜索内容")
                return@OnClickListener
            }
            // The keyboard is hidden only after the check passes, so an empty submit leaves it
            // open.
            KeyboardHelper.hideKeyboard(etSearch)
            getIndexSilk(keywords)
        })
        //清空历史
        ivDel.setOnClickListener(View.OnClickListener {
            getDelHistory()
        })
    }

    /**
     * 搜索帖子
     */
    fun getIndexSilk(name: String) {
        // Each callback below cancels this progress, so it closes whether the request succeeds or
        // fails.
        showLoadingProgress("")
        // Only name varies between calls. The other arguments are fixed at 2, empty strings, -1
        // and a constant text literal.
        mMainModel.getIndexSilk(2, "", "", -1, "", name, "易货广场", object : BaseCallback<BaseResponse<List<TipsBean>>> {
            override fun onSuccess(result: BaseResponse<List<TipsBean>>) {
                cancelLoadingProgress()
                // A null result.data gives an empty list; the new list replaces the old one
                // instead of being appended.
                mTipsAdapter.updateData(result.data ?: emptyList())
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
        // getDelHistory passes the same "2". The goods search screen uses "3" for its pair of
        // calls.
        mMainModel.getHistory("2", object : BaseCallback<BaseResponse<List<String>>> {
            override fun onSuccess(result: BaseResponse<List<String>>) {
                // A failed load leaves the tag row unchanged and only shows the message.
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
        mMainModel.getDelHistory("2", object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // The adapter keeps its strings. Only ftlHistory's visibility changes, and an
                // error leaves it shown.
                ftlHistory.visibility = View.GONE
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }
}
