/*
 * Adapter over plain String items whose convert writes nothing to the holder, so the rows get no
 * item data. A BtnClickListener can still be stored through setOnItemBtnClickListener.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View

import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder

/**
 * 积分流水
 */
class IntegralAdapter(context: Context, resources: List<String>, layout: Int) : MJBaseAdapter<String>(context, resources, layout) {

    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * The body is empty, so the item t and the position have no effect on the row.
     */
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: String, position: Int) {

    }
}
