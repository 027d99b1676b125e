/*
 * Binds one PartnerBean to a partner row by loading the avatar with Glide and writing the
 * username. The avatar URL is a fixed base joined to avatar. A BtnClickListener can be stored
 * through setOnItemBtnClickListener.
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
import com.selretro.yingdai.bean.PartnerBean

/**
 * 我的合伙人
 */
class PartnerAdapter(context: Context, resources: List<PartnerBean>, layout: Int) : MJBaseAdapter<PartnerBean>(context, resources, layout) {
    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * circleCrop makes the avatar round before display. A null avatar is joined as the text
     * "null", and a failed load shows colorThemeLight1. A null username becomes empty text.
     */
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: PartnerBean, position: Int) {
//        会员头像
        Glide.with(mContext).load("https://assets.example/" + t.avatar).apply(RequestOptions().error(R.color.colorThemeLight1).circleCrop().dontAnimate()).into(holder.getView(R.id.ivAvatar) as ImageView)
//        会员名字
        holder.setText(R.id.tvName, t.username ?: "")


    }
}
