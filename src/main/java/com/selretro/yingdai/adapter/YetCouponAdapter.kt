/*
 * Row binder for the coupon list; MJBaseAdapter calls convert once for each row it binds.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.CouponBean

/**
 * 优惠券: name, amount and the order total from which the coupon applies.
 */
class YetCouponAdapter(context: Context, resources: List<CouponBean>, layout: Int) :
    MJBaseAdapter<CouponBean>(context, resources, layout) {

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: CouponBean, position: Int) {
        // Null fields become empty strings, so a missing amount shows just "¥" and a missing
        // condition shows "满元可用"; the row is still bound, not skipped.
        holder.setText(R.id.tvCouponName, t.name ?: "")
            .setText(R.id.tvCouponMoney, "¥" + (t.money ?: ""))
            .setText(R.id.tvCondition, "满" + (t.condition ?: "") + "元可用")
    }
}
