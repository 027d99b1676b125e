/*
 * Binds after-sales records to rows. Glide loads the goods image, and the row shows the goods
 * name, spec key, count, total and a status label. A BtnClickListener with five callbacks can be
 * stored through the setter.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.UserSalesBean
import com.selretro.yingdai.R

class AfterSalessOrderAdapter(context: Context, resources: List<UserSalesBean>, layout: Int) :
    MJBaseAdapter<UserSalesBean>(context, resources, layout) {

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: UserSalesBean, position: Int) {
        // When the load fails the theme colour is shown instead. dontAnimate drops Glide's fade,
        // so a recycled row switches images at once.
        Glide.with(mContext)
            .load("https://media.example/" + t.goods?.image)
            .apply(RequestOptions().error(com.selretro.yingdai.R.color.colorThemeLight1).dontAnimate())
            .into(holder.getView<View>(R.id.image) as ImageView)

        holder.setText(com.selretro.yingdai.R.id.title, t.goods?.name ?: "")
            .setText(com.selretro.yingdai.R.id.standard, t.key ?: "")
            .setText(com.selretro.yingdai.R.id.number, t.num ?: "")
            .setText(com.selretro.yingdai.R.id.orderTotal, "合计: ¥" + t.money)

        // Status codes "1", "2" and "3" each set a fixed label in tvStatus. Any other value sets
        // no text in this call.
        when (t.status) {
            "1" -> {
                holder.setText(com.selretro.yingdai.R.id.tvStatus, "待处理")
            }
            "2" -> {
                holder.setText(com.selretro.yingdai.R.id.tvStatus, "已驳回")
            }
            "3" -> {
                holder.setText(com.selretro.yingdai.R.id.tvStatus, "已完成")
            }
        }
    }

    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        public fun onItemClickCancel(view: View?, position: Int)
        public fun onItemClickConfirm(view: View?, position: Int)
        public fun onItemClickBuy(view: View?, position: Int)
        public fun onItemClickEvaluation(view: View?, position: Int)
        public fun onItemClickAfterSales(view: View?, position: Int)
    }
}
