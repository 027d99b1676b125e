/*
 * Shows each TypeBean as an image and a name in the given layout, loading the image from its path
 * appended to a fixed base address. If the load fails, the theme colour resource is shown instead,
 * and no animation plays when the image appears.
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
import com.selretro.yingdai.bean.TypeBean

class TypeAdapter(context: Context, resources: MutableList<TypeBean>, layout: Int) :
    MJBaseAdapter<TypeBean>(context, resources, layout) {
    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: TypeBean, position: Int) {
        Glide.with(mContext).load("https://images.example/" + t.image)
            .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
            .into(holder.getView<ImageView>(R.id.image))
        // A null name is shown as empty text.
        holder.setText(R.id.tvName, t.name ?: "")
    }

}
