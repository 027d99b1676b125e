/*
 * Binds GoodsBean items into product rows. convert loads the item's image with Glide into ivPic,
 * then writes name, VIP price and sales into three text views, using empty text for any null
 * field. A BtnClickListener can be stored through setOnItemBtnClickListener, but convert itself
 * registers no click handler.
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
import com.selretro.yingdai.bean.GoodsBean

class PopularProductsAdapter(context: Context, resources: List<GoodsBean>, layout: Int) : MJBaseAdapter<GoodsBean>(context, resources, layout) {
    private var mItemClickListener: BtnClickListener? = null
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: GoodsBean, position: Int) {
        Glide.with(mContext)
                .load("https://images.example/${t.image}")
                .apply(RequestOptions()
                        .error(R.color.colorThemeLight1)
                        .dontAnimate())
                .into(holder.getView(R.id.ivPic) as ImageView)
        // Price and sales keep their prefixes when the field is null: a null vipprice gives ￥
        // alone, and sales "120" gives 销量120.
        holder.setText(R.id.tvContent, t.name ?: "")
                .setText(R.id.tvPrice, "￥${t.vipprice ?: ""}")
                .setText(R.id.tvPerson, "销量${t.sales ?: ""}")
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }


    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }
}
