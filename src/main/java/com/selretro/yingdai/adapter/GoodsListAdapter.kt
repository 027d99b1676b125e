/*
 * Binds one CollectBean to a goods row; every shown value is read through the nullable
 * relation_info. convert loads the picture with Glide from a fixed base URL joined to
 * relation_info.image. It then writes the name, the price after a ￥ sign and the sales after a 销量
 * label, and null parts become empty text. A BtnClickListener can be stored through
 * setOnItemBtnClickListener.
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
import com.selretro.yingdai.bean.CollectBean

/**
 * 商品列表
 */
class GoodsListAdapter(context: Context, resources: List<CollectBean>, layout: Int) : MJBaseAdapter<CollectBean>(context, resources, layout) {
    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * If relation_info or its image is null, Kotlin string concatenation appends the text "null"
     * to the base URL, and a failed load shows colorThemeLight1. A null price still shows the bare
     * ￥.
     */
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: CollectBean, position: Int) {
//        商品图片
        Glide.with(mContext).load("https://assets.example/" + t.relation_info?.image).apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate()).into(holder.getView(R.id.iv_img) as ImageView)
//        商品名称
        holder.setText(R.id.tv_name, t.relation_info?.name ?: "")
//        价格
        holder.setText(R.id.tv_price, "￥" + (t.relation_info?.price ?: ""))
//        销量
        holder.setText(R.id.tv_sales, "销量" + (t.relation_info?.sales ?: ""))
    }
}
