/*
 * Shows a list of tips loaded by getIndexSilk. Tapping a row opens SilkBagDetailsActivity with
 * that item's id under the key "id", and tvPush opens SilkBagPushActivity. mTipsAdapter is a
 * lateinit assigned in bindEvent and written by getIndexSilk's callback, so bindEvent must run
 * before that callback arrives.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.TipsAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.TipsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_silk_bag.*

/**
 * 锦囊妙计
 */
class SilkBagActivity : BaseAppActivity() {

    private lateinit var mTipsAdapter: TipsAdapter
    val mMainModel = MainModel()

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "锦囊妙计"
        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        mTipsAdapter = TipsAdapter(mContext, mutableListOf(), R.layout.adapter_tips)
        mTipsAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The id is read from the adapter at the tapped position, so it matches the list
                // currently shown.
                bundle.putString("id", mTipsAdapter.getItem(position).id)
                openActivity(SilkBagDetailsActivity::class.java, bundle)
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mTipsAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // A zero change duration means item changes are not animated.
        mRecyclerView.itemAnimator?.changeDuration = 0

        tvPush.setOnClickListener {
            openActivity(SilkBagPushActivity::class.java)
        }
    }

    override fun initData() {
        getIndexSilk()
    }

    fun getIndexSilk() {
        showLoadingProgress("")
        // The request passes the same fixed arguments on every load; which tips they select is
        // decided inside MainModel.
        mMainModel.getIndexSilk(2, "", "", -1, "", "", "", object : BaseCallback<BaseResponse<List<TipsBean>>> {
            override fun onSuccess(result: BaseResponse<List<TipsBean>>) {
                cancelLoadingProgress()
                // A response without data is shown as an empty list.
                mTipsAdapter.updateData(result.data ?: emptyList())
            }

            override fun onError(message: String) {
                // On failure, the progress is dismissed, the message is toasted, and the list
                // keeps whatever it showed before.
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun initView(): Int = R.layout.activity_silk_bag

}
