/*
 * Fills each room row with the text of value3 and a fixed label followed by value9 and value8
 * joined by a slash. convert sets up no click handling.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.VideoRoomBean

class VideoRoomAdapter(
    context: Context,
    resources: List<VideoRoomBean>,
    layout: Int
) : MJBaseAdapter<VideoRoomBean>(context, resources, layout) {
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
        t: VideoRoomBean,
        position: Int
    ) {
        // For example, value9 of 12 and value8 of 50 end the description with "12/50".
        holder
            .setText(
                R.id.tvCity,
                t.value3?:""
            )
            .setText(
                R.id.tvDesc,
                "在线/容量/:" + t.value9 + "/" + t.value8
            )
    }
}
