/*
 * Binds TipsBean items into rows with a circular avatar, the user name, a title, and comment and
 * collection values. convert joins a fixed host prefix to t.avatar and passes it to Glide, then
 * writes the four text fields with empty-string fallbacks for null. A BtnClickListener can be
 * stored through setOnItemBtnClickListener.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.TipsBean

class TipsAdapter(context: Context, resources: List<TipsBean>, layout: Int) : MJBaseAdapter<TipsBean>(context, resources, layout) {
    private var mItemClickListener: BtnClickListener? = null
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: TipsBean, position: Int) {
        // circleCrop crops the loaded avatar to a circle, and if the load fails the theme colour
        // is shown without animation.
        Glide.with(mContext)
                .load("https://images.example/${t.avatar}")
                .apply(RequestOptions()
                        .circleCrop()
                        .error(R.color.colorThemeLight1)
                        .dontAnimate())
                .into(holder.getView(R.id.ivHead) as ImageView)
        holder.setText(R.id.tvName, t.username ?: "")
                .setText(R.id.tvTitle, t.title ?: "")
                .setText(R.id.tvNews, t.comment ?: "")
                .setText(R.id.tvCollect, t.collection ?: "")

    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }


    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }
}
