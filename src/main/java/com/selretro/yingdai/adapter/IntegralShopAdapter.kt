/*
 * Binds one IntegralGoodsBean to a points-shop row. convert loads the image with Glide from a
 * fixed base URL joined to image, then writes the title and the score followed by 积分. Null title
 * or score becomes empty text.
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
import com.selretro.yingdai.bean.IntegralGoodsBean

/**
 * 积分商城
 */
class IntegralShopAdapter(context: Context, resources: List<IntegralGoodsBean>, layout: Int) : MJBaseAdapter<IntegralGoodsBean>(context, resources, layout) {

    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * A null image is joined as the text "null" to the base URL, and a failed load shows
     * colorThemeLight1 instead.
     */
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: IntegralGoodsBean, position: Int) {
//        商品图片
        Glide.with(mContext).load("https://assets.example/" + t.image).apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate()).into(holder.getView(R.id.iv_img) as ImageView)
        holder.setText(R.id.tv_name, t.title ?: "")
        // The score comes before the unit: "200" shows "200积分", and a null score shows only "积分".
        holder.setText(R.id.tv_price, (t.score ?: "") + "积分")
    }
}
