/*
 * Fills a text-only row from a VideoListBean: content, count and fabulous go to the title, news
 * and collect views. Each falls back to empty text when null, so a null field clears its view
 * instead of keeping its earlier text.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.VideoListBean

class QuestionAdapter(context: Context, resources: List<VideoListBean>, layout: Int) : MJBaseAdapter<VideoListBean>(context, resources, layout) {
    private var mItemClickListener: QuestionAdapter.BtnClickListener? = null
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: VideoListBean, position: Int) {
        holder.setText(R.id.tvTitle, t.content ?: "")
                .setText(R.id.tvNews, t.count ?: "")
                .setText(R.id.tvCollect, t.fabulous ?: "")
    }

    fun setOnItemBtnClickListener(listener: QuestionAdapter.BtnClickListener) {
        this.mItemClickListener = listener
    }


    /**
     * Callback contract for the listener stored by setOnItemBtnClickListener.
     */
    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }
}
