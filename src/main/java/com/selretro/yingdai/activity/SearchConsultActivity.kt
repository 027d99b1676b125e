/*
 * Searches consult entries by keyword and shows past search terms as clickable tags. A typed
 * keyword and a tapped history tag both go to getConsultList, which fetches results through
 * MainModel and hands them to the list adapter. Tapping a result opens ConsultDetailsActivity with
 * that entry's id. The history tags are loaded once in initData, and the clear button asks the
 * server to delete them and then hides the tag layout. Both adapters are lateinit, so they must be
 * assigned before any callback or listener touches them.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.ConsultAdapter
import com.selretro.yingdai.adapter.TagSearhAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.ConsultBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.KeyboardHelper
import com.selretro.yingdai.view.FlowTagLayout
import com.selretro.yingdai.view.OnTagClickListener
import kotlinx.android.synthetic.main.activity_search_consult.*

/**
 * 资讯搜索
 */
class SearchConsultActivity : BaseAppActivity() {

    val mMainModel = MainModel()

    // Assigned in bindEvent; reading it before then throws UninitializedPropertyAccessException.
    private lateinit var mConsultAdapter: ConsultAdapter
    private lateinit var mTagHistoryAdapter: TagSearhAdapter<String>

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "搜索"
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        mConsultAdapter = ConsultAdapter(mContext, ArrayList(), R.layout.adapter_consult)
        mConsultAdapter.setOnItemClickListener(object: MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                var bundle = Bundle()
                // Only the tapped entry's id is passed on, under the bundle key "id".
                bundle.putString("id", mConsultAdapter.getItem(position).id)
                openActivity(
                    ConsultDetailsActivity::class.java,
                    bundle
                )
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mConsultAdapter
        // Turns off the list's own nested scrolling, so an enclosing scrolling parent handles the
        // gesture.
        mRecyclerView.isNestedScrollingEnabled = false
        // A zero change duration stops updated items from cross-fading when the list is refreshed.
        mRecyclerView.itemAnimator?.changeDuration = 0

        //搜索
        tvSearch.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                var keyWord = etSearch.text.toString()
                // Only an empty field is rejected; a keyword of " " has length 1 and is still
                // searched.
                if (TextUtils.isEmpty(keyWord)){
                    EasyToast.DEFAULT.show("请输入搜索内容")
                    return
                }
                KeyboardHelper.hideKeyboard(etSearch)
                getConsultList(keyWord)
            }
        })

        //清空底部历史标签
        ivDel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                getDelHistory()
            }
        })
    }

    override fun initData() {
        getHistory()

        mTagHistoryAdapter = TagSearhAdapter(mContext, 0)
        ftlHistory?.tagCheckedMode = 0
        ftlHistory?.adapter = mTagHistoryAdapter
        ftlHistory?.setOnTagClickListener(object : OnTagClickListener {
            override fun onItemClick(parent: FlowTagLayout?, view: View?, position: Int) {
                // Tag items are cast to String to match the TagSearhAdapter<String> type. A tap
                // searches directly, without filling etSearch or hiding the keyboard.
                val data = mTagHistoryAdapter.getItem(position) as String
                getConsultList(data)
            }
        })
    }

    override fun initView(): Int {
        return R.layout.activity_search_consult
    }


    /**
     * 搜索
     */
    fun getConsultList(keyWord: String){
        showLoadingProgress("")
        mMainModel.getConsultList("", keyWord, object :
            BaseCallback<BaseResponse<List<ConsultBean>>>{
            override fun onSuccess(result: BaseResponse<List<ConsultBean>>) {
                cancelLoadingProgress()
                // The returned list is cast to MutableList to suit updateData, and the server's
                // message is shown even on success.
                mConsultAdapter.updateData(result.data as MutableList<ConsultBean>)
                EasyToast.DEFAULT.show(result.msg)
            }
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * 获取搜索历史
     */
    fun getHistory(){
        mMainModel.getHistory("1", object : BaseCallback<BaseResponse<List<String>>> {
            override fun onSuccess(result: BaseResponse<List<String>>) {
                // Tags are added through onlyAddAll. No progress dialog is shown for this
                // background load.
                mTagHistoryAdapter.onlyAddAll(result.data)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * 清空搜索历史
     */
    fun getDelHistory(){
        showLoadingProgress("")
        mMainModel.getDelHistory("1", object : BaseCallback<BaseResponse<String>>{
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // Only the tag layout is hidden; the adapter still holds the old tags.
                ftlHistory.visibility = View.GONE
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
