/*
 * Shows a list of honorary partners in a RecyclerView. bindEvent builds the adapter on an empty
 * list, and initData calls getPartner, which requests the list with the argument "2" and replaces
 * the adapter's data on success. Item clicks are wired but do nothing.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.PartnerAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.PartnerBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class PartnerActivity : BaseAppActivity() {
    override fun initView(): Int {
        // Reuses the my-focus layout, so the tvTitle, ivReturn and mRecyclerView ids come from it.
        return R.layout.activity_my_focus
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "荣誉合伙人"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        mPartnerAdapter = PartnerAdapter(getMContext(), ArrayList(), R.layout.adapter_my_focus)
        mPartnerAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {

            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(getMContext())
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mPartnerAdapter
        // Change animations are set to zero length, so rows redraw at once when the list is
        // replaced.
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator?.changeDuration = 0
    }

    override fun initData() {
        getPartner()
    }

    val mMainModel = MainModel()

    /**
     * Assigned in bindEvent; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mPartnerAdapter: PartnerAdapter

    /**
     * 荣誉合伙人列表
     */
    fun getPartner() {
        showLoadingProgress("")
        mMainModel.getPartner("2", object : BaseCallback<BaseResponse<List<PartnerBean>>> {
            override fun onSuccess(result: BaseResponse<List<PartnerBean>>) {
                cancelLoadingProgress()
                // The response data must be non-null and castable to MutableList; the adapter's
                // rows are replaced with it.
                mPartnerAdapter.updateData(result.data as MutableList<PartnerBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
