/*
 * Lists money log entries, each with a memo, a time and an amount. The sign shown before the
 * amount depends on type.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.MoneyLogBean

class WalletDetailsAdapter(
    context: Context,
    resources: List<MoneyLogBean>,
    layout: Int
) : MJBaseAdapter<MoneyLogBean>(context, resources, layout) {
    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    override fun convert(
        mContext: Context,
        holder: MJBaseViewHolder,
        t: MoneyLogBean,
        position: Int
    ) {
        holder
            .setText(
                R.id.tvCity,
                t.memo?:""
            )
            .setText(
                R.id.tvTime,
                t.createtime?:""
            )
        // Only type "1" is shown with "+", and any other type, such as "2", gets "-". For example,
        // money "20" with type "1" shows "+20". The money text is added after the sign unchanged.
        if (t.type.equals("1")){
            holder
                .setText(
                    R.id.tvMoney,
                    "+"+(t.money?:"")
                )
        }else{
            holder
                .setText(
                    R.id.tvMoney,
                    "-"+(t.money?:"")
                )
        }


    }
}
