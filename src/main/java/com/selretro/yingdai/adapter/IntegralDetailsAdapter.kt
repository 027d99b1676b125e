/*
 * Binds one SIgnScoreBean to a points-history row: memo, creation time and a signed score. The
 * sign depends on typelist, and null text fields become empty strings.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View

import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.SIgnScoreBean

/**
 * 积分流水
 */
class IntegralDetailsAdapter(context: Context, resources: List<SIgnScoreBean>, layout: Int) : MJBaseAdapter<SIgnScoreBean>(context, resources, layout) {

    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: SIgnScoreBean, position: Int) {
//        积分说明
        holder.setText(R.id.tvMemo, t.memo ?: "")
//        时间
        holder.setText(R.id.tv_time, t.createtime ?: "")
        // Only typelist "1" gives a "+"; any other value, null included, gives "-". For example,
        // score "5" with typelist "2" shows "-5", and a null score shows just the sign.
        if (t.typelist == "1") {
            holder.setText(R.id.tv_price, "+${t.score ?: ""}")
        } else {
            holder.setText(R.id.tv_price, "-${t.score ?: ""}")
        }

    }
}
