/*
 * Binds OrderBean items into order rows and sends taps on the confirm button of status-2 orders
 * back to the host through BtnClickListener. convert loads the product image with Glide and fills
 * the order number, goods name, spec, quantity and total. It then chooses a status label and the
 * button's visibility from t.status. The listener is read when the tap happens, so one set through
 * setOnItemBtnClickListener after the rows are bound still receives it.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.OrderBean
import com.selretro.yingdai.R

class ShopOrderAdapter(context: Context, resources: List<OrderBean>, layout: Int) : MJBaseAdapter<OrderBean>(context, resources, layout) {
    private var mItemClickListener: BtnClickListener? = null
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: OrderBean, position: Int) {
        Glide.with(mContext)
                .load("https://images.example/${t.image}")
                .apply(RequestOptions()
                        .error(com.selretro.yingdai.R.color.colorThemeLight1)
                        .dontAnimate())
                .into(holder.getView(R.id.image) as ImageView)
        // orderno, goods_name, key and num fall back to empty text when null, so a null orderno
        // shows 订单号： alone.
        holder.setText(com.selretro.yingdai.R.id.tvNum, "订单号：${t.orderno ?: ""}")
                .setText(com.selretro.yingdai.R.id.tvContent, t.goods_name ?: "")
                .setText(com.selretro.yingdai.R.id.tvGuiGe, t.key ?: "")
                .setText(com.selretro.yingdai.R.id.tvNumber, t.num ?: "")
                .setText(com.selretro.yingdai.R.id.tvAll, "合计: ¥${t.money}")

        // Only status "2" shows the tvOrder button and attaches its click handler, while statuses
        // 1, 3, 4 and 5 hide it. Any other value, including null, matches no branch and leaves
        // tvPayType and tvOrder unchanged.
        when (t.status) {
            "1" -> {
                holder.setText(com.selretro.yingdai.R.id.tvPayType, "待付款")
                        .setVisible(com.selretro.yingdai.R.id.tvOrder, false)
            }
            "2" -> {
                holder.setText(com.selretro.yingdai.R.id.tvPayType, "待发货")
                        .setVisible(com.selretro.yingdai.R.id.tvOrder, true)
                        .setOnClickListener(com.selretro.yingdai.R.id.tvOrder, object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                // position is the value captured when this row was bound, and with
                                // no listener set the tap does nothing.
                                mItemClickListener?.onItemClickConfirm(view!!, position)
                            }
                        })
            }
            "3" -> {
                holder.setText(com.selretro.yingdai.R.id.tvPayType, "待收货")
                        .setVisible(com.selretro.yingdai.R.id.tvOrder, false)
            }
            "4" -> {
                holder.setText(com.selretro.yingdai.R.id.tvPayType, "待评价")
                        .setVisible(com.selretro.yingdai.R.id.tvOrder, false)
            }
            "5" -> {
                holder.setText(com.selretro.yingdai.R.id.tvPayType, "售后")
                        .setVisible(com.selretro.yingdai.R.id.tvOrder, false)
            }
        }
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }


    interface BtnClickListener {
        /**
         * 待发货订单的按钮点击
         */
        fun onItemClickConfirm(view: View, position: Int)
    }
}
