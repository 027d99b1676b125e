/*
 * Binds BusinessBean items into rows that show an avatar, a name and an address. convert loads the
 * avatar with Glide from a fixed host prefix into ivPic, then sets the title and address text,
 * each with an empty-string fallback for null. setOnItemBtnClickListener keeps one listener at a
 * time in mItemClickListener.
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
import com.selretro.yingdai.bean.BusinessBean

class ShopAdapter(context: Context, resources: List<BusinessBean>, layout: Int) : MJBaseAdapter<BusinessBean>(context, resources, layout) {
    private var mItemClickListener: BtnClickListener? = null
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: BusinessBean, position: Int) {
        // If the load fails, colorThemeLight1 is shown instead, and dontAnimate skips the fade.
        Glide.with(mContext)
                .load("https://images.example/${t.avatar}")
                .apply(RequestOptions()
                        .error(R.color.colorThemeLight1)
                        .dontAnimate())
                .into(holder.getView(R.id.ivPic) as ImageView)
        holder.setText(R.id.tvTitle, t.name ?: "")
                .setText(R.id.tvAddress, t.address ?: "")

    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }


    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }
}
