/*
 * Binds each jsonBean row by putting its info text into tvHeadName. The BtnClickListener is stored
 * through setOnItemBtnClickListener, but convert only sets the text and calls nothing on it.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View

import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.ConsultBean

internal class ConsultTextAdapter(context: Context, resources: List<ConsultBean.jsonBean>, layout: Int) : MJBaseAdapter<ConsultBean.jsonBean>(context, resources, layout) {

    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: ConsultBean.jsonBean, position: Int) {
        // A null info leaves the row blank rather than showing the text "null".
        holder.setText(R.id.tvHeadName, t.info ?: "")

    }


    internal interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }
}
