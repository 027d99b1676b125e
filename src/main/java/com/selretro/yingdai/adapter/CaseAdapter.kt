/*
 * Fills each case row with its title, establishment time and content, showing empty text for any
 * null field. A BtnClickListener can be stored through setOnItemBtnClickListener.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View

import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.CaseDetailsBean

class CaseAdapter(context: Context, resources: List<CaseDetailsBean.CaseInfo>, layout: Int) :
    MJBaseAdapter<CaseDetailsBean.CaseInfo>(context, resources, layout) {

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: CaseDetailsBean.CaseInfo, position: Int) {
        // Each setText returns the holder, so the three fields are set in one chain.
        holder
            .setText(R.id.tvName, t.title ?: "")
            .setText(R.id.tvTime, t.establishtime ?: "")
            .setText(R.id.tvContent, t.content ?: "")
    }

    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClickAdd(view: View?, position: Int)
    }
}
