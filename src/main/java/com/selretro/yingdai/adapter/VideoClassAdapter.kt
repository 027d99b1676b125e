/*
 * Binds a list row for each course, showing its image, name, price and a sales line. The image
 * path is appended to a fixed base address, with the theme colour shown on failure and no fade-in.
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
import com.selretro.yingdai.bean.CourseBean

class VideoClassAdapter(context: Context, resources: MutableList<CourseBean>, layout: Int) :
    MJBaseAdapter<CourseBean>(context, resources, layout) {
    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: CourseBean, position: Int) {
        Glide.with(mContext).load("https://images.example/" + t.image)
            .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
            .into(holder.getView<ImageView>(R.id.image))
        holder.setText(R.id.tvVideoName, t.name ?: "")
            .setText(R.id.tvVideoMoney, t.money ?: "")
            .setText(R.id.tvVideoSales, "销量" + (t.sales ?: ""))


    }

}
