/*
 * Lists consult items fetched from MainModel and opens ConsultDetailsActivity for the tapped one.
 * bindEvent builds ConsultAdapter over an empty list and attaches it to the RecyclerView. initData
 * then calls getConsultList, whose success callback hands the fetched list to that adapter.
 * Because mConsultAdapter is lateinit, bindEvent must assign it before the request completes. On
 * failure the loading indicator is dismissed and the error message is shown as a toast.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.ConsultAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.ConsultBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class MoreConsultActivity : BaseAppActivity(){

    private lateinit var mConsultAdapter: ConsultAdapter

    val mMainModel = MainModel()

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "法商资讯"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.instances.finish() }

        mConsultAdapter = ConsultAdapter(mContext, arrayListOf(), R.layout.adapter_consult)

        mConsultAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // Only the tapped item's id goes to the next screen, as a String under the key
                // "id", rather than the whole bean.
                val bean:ConsultBean = mConsultAdapter.getItem(position)

                val bundle = Bundle()
                bundle.putString("id",bean.id)
                openActivity(ConsultDetailsActivity::class.java,bundle)
            }
        })

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mConsultAdapter
        // Nested scrolling is turned off, so the RecyclerView does not dispatch nested scroll
        // events to a scrolling parent.
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator?.changeDuration = 0

    }

    override fun initData() {
        getConsultList()
    }

    fun getConsultList() {
        showLoadingProgress("")
        mMainModel.getConsultList("","",object : BaseCallback<BaseResponse<List<ConsultBean>>>{
            override fun onSuccess(result: BaseResponse<List<ConsultBean>>) {
                cancelLoadingProgress()
                // The cast does not copy, so the adapter receives the response's own list object
                // through updateData.
                mConsultAdapter.updateData(result.data as MutableList<ConsultBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    override fun initView(): Int {
        return R.layout.activity_more_consult
    }
}
