/*
 * Fills each row of a consecutive sign-in reward list from SystemBean.continuousSignBean: the
 * coupon price, the coupon name, and the day count wrapped in the 连续签到…天 text.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.SystemBean

class SignAdapter(context: Context, resources: List<SystemBean.continuousSignBean>, layout: Int) : MJBaseAdapter<SystemBean.continuousSignBean>(context, resources, layout) {


    private var mItemClickListener: BtnClickListener? = null
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: SystemBean.continuousSignBean, position: Int) {
        // A null field shows as empty text: for couday "7" the day view reads 连续签到7天, and for null
        // it reads 连续签到天.
        holder.setText(R.id.tvCoupon, t.couprice ?: "")
                .setText(R.id.tvName, t.couname ?: "")
                .setText(R.id.tvCouponDay, "连续签到${t.couday ?: ""}天")
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

}
