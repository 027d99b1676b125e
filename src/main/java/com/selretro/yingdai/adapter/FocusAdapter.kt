/*
 * Binds each followed user as a circle-cropped avatar plus username. Like the other adapters, it
 * keeps one optional BtnClickListener that callers set through setOnItemBtnClickListener.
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
import com.selretro.yingdai.bean.FollowBean

internal class FocusAdapter(context: Context, resources: List<FollowBean>, layout: Int) : MJBaseAdapter<FollowBean>(context, resources, layout) {
    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: FollowBean, position: Int) {


        // The avatar is a relative path joined to a fixed base. The error placeholder is a colour
        // resource, so a failed load shows a theme-coloured circle.
        Glide.with(mContext).load("https://media.example/" + t.avatar).apply(RequestOptions().error(R.color.colorThemeLight1).circleCrop().dontAnimate()).into(holder.getView(R.id.ivAvatar) as ImageView)
        // A null username shows as empty text.
        holder.setText(R.id.tvName, t.username ?: "")

    }


    internal interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }
}
