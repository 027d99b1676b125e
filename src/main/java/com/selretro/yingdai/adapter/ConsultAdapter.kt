/*
 * Binds each consult entry to a row. Glide loads the image, with the theme colour shown if the
 * load fails, and the row shows the title, name and creation time. Null text fields appear as
 * empty strings. A BtnClickListener can be stored through setOnItemBtnClickListener.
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
import com.selretro.yingdai.bean.ConsultBean

class ConsultAdapter(context: Context, resources: List<ConsultBean>, layout: Int) :
    MJBaseAdapter<ConsultBean>(context, resources, layout) {

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: ConsultBean, position: Int) {
        // dontAnimate skips Glide's fade, so a recycled row shows its new image at once instead of
        // blending with the previous one.
        Glide.with(mContext)
            .load("https://media.example/" + t.image)
            .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
            .into(holder.getView<View>(R.id.image) as ImageView)

        // Each setText returns the holder, so the three fields are set in one chain.
        holder.setText(R.id.tvTitle, t.title ?: "")
            .setText(R.id.tvName, t.name ?: "")
            .setText(R.id.tvTime, t.createtime ?: "")
    }

    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClickAdd(view: View?, position: Int)
    }
}
