/*
 * Binds one NotifictionBean to a message row by writing its title, content and creation time, with
 * each null shown as empty text. A BtnClickListener can be stored through
 * setOnItemBtnClickListener.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View

import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.base.NotifictionBean

/**
 * 消息列表
 */
class MessageAdapter(context: Context, resources: List<NotifictionBean>, layout: Int) : MJBaseAdapter<NotifictionBean>(context, resources, layout) {
    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * Only text is written here; no click handler is attached to the row views.
     */
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: NotifictionBean, position: Int) {
//        消息标题
        holder.setText(R.id.tv_title, t.title ?: "")
//        消息内容
        holder.setText(R.id.tvContent, t.content ?: "")
//        时间
        holder.setText(R.id.tv_time, t.createtime ?: "")
    }
}
