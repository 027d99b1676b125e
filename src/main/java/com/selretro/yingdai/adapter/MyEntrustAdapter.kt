/*
 * Binds one EntrustBean to an entrust row by writing its title, case and content into three text
 * views. Null fields become empty strings.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View

import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.EntrustBean

/**
 * 我的委托
 */
class MyEntrustAdapter(context: Context, resources: List<EntrustBean>, layout: Int) : MJBaseAdapter<EntrustBean>(context, resources, layout) {

    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * No labels are added, so a null field leaves its view blank rather than showing a prefix.
     */
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: EntrustBean, position: Int) {
//        委托标题
        holder.setText(R.id.tvName, t.title ?: "")
//        委托案例
        holder.setText(R.id.tv_case, t.case ?: "")
//        委托内容
        holder.setText(R.id.tvDesc, t.content ?: "")
    }
}
