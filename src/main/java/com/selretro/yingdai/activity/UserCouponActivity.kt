/*
 * Lists the coupons that apply to the amount passed in as the "money" extra, and returns the
 * user's choice to the calling screen. initView supplies the layout, bindEvent wires the back
 * button, the list and its adapter, and initData starts the load through MainModel. On success,
 * the response is filtered and handed to the adapter. Choosing a coupon, or the no-coupon row,
 * writes the same three extras onto the launching intent, sets result code 200 and finishes the
 * screen through ActivityStackManager.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.YetCouponAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.CouponBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_user_coupon.*

class UserCouponActivity : BaseAppActivity() {
    val mMainModel = MainModel()
    // Set in bindEvent and read in the load callback, so bindEvent must run before a response
    // arrives.
    private lateinit var mYetCouponAdapter: YetCouponAdapter

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "可用优惠券"

        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        // Starts empty; getCoupon fills it with the filtered list.
        mYetCouponAdapter = YetCouponAdapter(mContext, ArrayList(), R.layout.adapter_yet_coupon)

        mYetCouponAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // The extras go onto the same intent that brought "money" in, so the returned
                // "money" replaces the incoming value.
                setResult(200,intent.putExtra("coupon_id",mYetCouponAdapter.getItem(position).id)
                    .putExtra("name",mYetCouponAdapter.getItem(position).name)
                    .putExtra("money",mYetCouponAdapter.getItem(position).money))
                ActivityStackManager.getInstances().finish()
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mYetCouponAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // A zero change duration stops items from fading when they are refreshed.
        mRecyclerView.itemAnimator?.changeDuration = 0

        llNotUser.setOnClickListener {
            // Empty strings under the same keys as a selection let the caller read the result the
            // same way for either outcome.
            setResult(200,intent.putExtra("coupon_id","")
                .putExtra("name","")
                .putExtra("money",""))
            ActivityStackManager.getInstances().finish()
        }
    }

    override fun initData() {
        // The status "1" is passed to the model unchanged.
        getCoupon("1")
    }

    override fun initView(): Int {
        return R.layout.activity_user_coupon
    }

    fun getCoupon(status: String){
        // The dialog is cancelled on both the success path and the error path.
        showLoadingProgress("正在加载")
        mMainModel.getCoupon(status,object : BaseCallback<BaseResponse<List<CouponBean>>>{
            override fun onSuccess(result: BaseResponse<List<CouponBean>>) {
                cancelLoadingProgress()
                var mCoupon : MutableList<CouponBean> = ArrayList()
                // Keep only coupons whose condition the amount passed in as "money" meets
                for (i in result.data as MutableList<CouponBean>){
                    // Skips a coupon whose condition is null or does not parse as a
                    // number. With no "money" extra the amount is 0.0, so only coupons whose
                    // condition is 0 are kept.
                    if (i.condition?.toDoubleOrNull()?.let { it <= intent.getDoubleExtra("money",0.0) } == true){
                        mCoupon.add(i)
                    }
                }
                // When no coupon passes the filter, an empty list is passed and replaces whatever
                // the adapter showed before.
                mYetCouponAdapter.updateData(mCoupon)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                // On error only the message is shown, and the list keeps its previous contents.
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
