/*
 * Binds the goods of an order under confirmation to rows. Glide loads the image, falling back to
 * the theme colour if the load fails. The row shows the goods name and spec key as given, the
 * quantity after an "x" and the price after a yuan sign. A BtnClickListener can be stored through
 * the setter.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.GoodsOrderBean
import com.selretro.yingdai.R

class ConfirmShopAdapter(context: Context, resources: List<GoodsOrderBean>, layout: Int) :
    MJBaseAdapter<GoodsOrderBean>(context, resources, layout) {

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: GoodsOrderBean, position: Int) {
        Glide.with(mContext)
            .load("https://media.example/" + t.imge)
            .apply(RequestOptions().error(com.selretro.yingdai.R.color.colorThemeLight1).dontAnimate())
            .into(holder.getView<View>(R.id.image) as ImageView)

        holder.setText(com.selretro.yingdai.R.id.title, t.goods_name)
            .setText(com.selretro.yingdai.R.id.standard, t.key)
            .setText(com.selretro.yingdai.R.id.number, "x" + t.num)
            .setText(com.selretro.yingdai.R.id.money, "￥" + t.price)
    }

    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }
    private var mMyOrderItemAdapter: MyOrderItemAdapter? = null

    interface BtnClickListener {
        fun onItemClickAdd(view: View?, position: Int)
    }
}
