/*
 * Binds one MyRecordBean to a meeting-record row: number, title, start time after an 入会时间 label
 * and starter name after a 发起人 label. The listener slot holds null until setOnItemBtnClickListener
 * is called.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View

import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.MyRecordBean

/**
 * 会议记录
 */
class HyRecordAdapter(context: Context, resources: List<MyRecordBean>, layout: Int) : MJBaseAdapter<MyRecordBean>(context, resources, layout) {

    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * Each null field turns into empty text, so the label still appears; a null starttime shows
     * just "入会时间：".
     */
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: MyRecordBean, position: Int) {
//        会议编号
        holder.setText(R.id.tv_type, t.number ?: "")
//        会议标题
        holder.setText(R.id.tvName, t.title ?: "")
//        入会时间
        holder.setText(R.id.tv_time, "入会时间：" + (t.starttime ?: ""))
//        发起人
        holder.setText(R.id.tv_qq_name, "发起人：" + (t.username ?: ""))
    }
}
