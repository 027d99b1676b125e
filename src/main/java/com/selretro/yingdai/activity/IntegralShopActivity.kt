/*
 * Lists points-store goods in a vertical RecyclerView and opens IntegralGoodsDetailsActivity for
 * the tapped one. bindEvent creates the adapter with an empty list and attaches it; initData then
 * asks MainModel for the goods, and the success callback replaces the adapter's data. Because the
 * adapter is lateinit, bindEvent must run before the request's callback reaches updateData. The
 * loading indicator shown before the request is cancelled in both the success and the error
 * callback.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.IntegralShopAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.IntegralGoodsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_integral_shop.*
import java.io.Serializable

/**
 * 积分商城
 */
class IntegralShopActivity : BaseAppActivity() {
    /**
     * Set in bindEvent, then read by the item click listener and by the request callback.
     */
    private lateinit var mIntegralShopAdapter: IntegralShopAdapter
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.activity_integral_shop
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "积分商城"
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        // Starts empty; rows appear only once getGoodsScore succeeds.
        mIntegralShopAdapter = IntegralShopAdapter(mContext, ArrayList(), R.layout.adapter_integral_shop)
        mIntegralShopAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The item comes from the adapter's current data, so it matches the row shown
                // after the latest updateData.
                val item = mIntegralShopAdapter.getItem(position)
                // The whole bean is passed under "data", the key IntegralGoodsDetailsActivity
                // reads.
                bundle.putSerializable("data", item)
                openActivity(IntegralGoodsDetailsActivity::class.java, bundle)
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mIntegralShopAdapter

        mRecyclerView.setNestedScrollingEnabled(false)
        // A zero change duration makes updated rows redraw at once, with no change animation.
        mRecyclerView.getItemAnimator()?.setChangeDuration(0)
    }


    override fun initData() {
        // The shown code always calls this with an empty id.
        getGoodsScore("")
    }

    /**
     * 获取积分商品列表
     */
    fun getGoodsScore(id: String) {
        showLoadingProgress("")
        mMainModel.getGoodsScore(id, object : BaseCallback<BaseResponse<List<IntegralGoodsBean>>> {
            override fun onSuccess(result: BaseResponse<List<IntegralGoodsBean>>) {
                cancelLoadingProgress()
                // The response list is cast to the mutable list type updateData takes, and it
                // replaces whatever the adapter held.
                mIntegralShopAdapter.updateData(result.data as MutableList<IntegralGoodsBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                // On failure the list stays as it was and only the message is shown.
                EasyToast.DEFAULT.show(message)
            }

        })
    }

}
