/*
 * Shows one chapter name per row, or empty text when the name is null. A BtnClickListener can be
 * stored through setOnItemBtnClickListener.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View

import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.CourseBean

class ChapterAdapter(context: Context, resources: List<CourseBean.ChaperBean>, layout: Int) :
    MJBaseAdapter<CourseBean.ChaperBean>(context, resources, layout) {

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: CourseBean.ChaperBean, position: Int) {
        holder
            .setText(R.id.tvName, t.name ?: "")
    }

    /**
     * Holds the listener passed to setOnItemBtnClickListener, or null until one is set.
     */
    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClickAdd(view: View?, position: Int)
    }
}
