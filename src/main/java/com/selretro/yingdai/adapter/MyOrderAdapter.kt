/*
 * Binds one OrderBean to an order row and wires its two action buttons by order status. convert
 * first writes the image, name and key. It then picks merchant or points wording from type.
 * Finally it sets the state text, the visibility, the labels and the click handlers of btn_order
 * and btn_confirm from status. Button clicks are passed to the BtnClickListener stored by
 * setOnItemBtnClickListener, together with the row position.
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
import com.selretro.yingdai.bean.OrderBean

/**
 * 我的订单
 */
class MyOrderAdapter(context: Context, resources: List<OrderBean>, layout: Int) : MJBaseAdapter<OrderBean>(context, resources, layout) {
    /**
     * Each callback pairs with one button in one status: Cancel and Buy in status "1", Confirm in
     * status "3", and Evaluation and AfterSales in status "4".
     */
    interface BtnClickListener {
        fun onItemClickAfterSales(view: View, position: Int)
        fun onItemClickEvaluation(view: View, position: Int)
        fun onItemClickConfirm(view: View, position: Int)
        fun onItemClickCancel(view: View, position: Int)
        fun onItemClickBuy(view: View, position: Int)
    }

    /**
     * Read inside each click lambda rather than at bind time, so a listener set after rows were
     * bound still receives their clicks.
     */
    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * The when on status handles only "1" to "6". Any other status leaves tv_state and both
     * buttons exactly as the holder already had them.
     */
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: OrderBean, position: Int) {
//        商品图片
        Glide.with(mContext).load("https://assets.example/" + t.image).apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate()).into(holder.getView(R.id.image) as ImageView)
//        商品名称
        holder.setText(R.id.tv_name, t.goods_name ?: "")
//        消耗金额
        holder.setText(R.id.tvMoney, t.key ?: "")
//        销售总量
        holder.setText(R.id.tv_num, t.key ?: "")
        // Only type "1" shows the business name and a ¥ total. Any other type shows 积分商品 and a
        // points total; for example, money "300" gives "合计: 积分300".
        if (t.type == "1") {
//            商家
            holder.setText(R.id.tv_company_name, t.business_name ?: "")
//            合计
            holder.setText(R.id.tv_price_total, "合计: ¥" + t.money)
        } else {
//            商家
            holder.setText(R.id.tv_company_name, "积分商品")
            //            合计
            holder.setText(R.id.tv_price_total, "合计: 积分" + t.money)
        }

//        订单状态
        when (t.status) {
            "1" -> {
//                状态
                holder.setText(R.id.tv_state, "待付款")
//                按钮
                holder.setVisible(R.id.btn_order, true)
                        .setVisible(R.id.btn_confirm, true)
                        .setText(R.id.btn_order, "取消订单")
                        .setText(R.id.btn_confirm, "立即付款")
                        .setOnClickListener(R.id.btn_order, View.OnClickListener {
                    //        取消订单
                    if (mItemClickListener != null) {
                        // The position passed on is the one captured when this row was bound. With
                        // no listener set, the click does nothing.
                        mItemClickListener!!.onItemClickCancel(it, position)
                    }
                })
                        .setOnClickListener(R.id.btn_confirm, View.OnClickListener {
                            //        立即付款
                            if (mItemClickListener != null) {
                                // The same view reference it, the clicked button, goes to the
                                // listener so the caller can tell which view fired.
                                mItemClickListener!!.onItemClickBuy(it, position)
                            }
                        })
            }
            "2" -> {
                //                状态
                holder.setText(R.id.tv_state, "待发货")
//                按钮
                holder.setVisible(R.id.btn_order, false)
                        .setVisible(R.id.btn_confirm, false)

            }
            "3" -> {
//                状态
                holder.setText(R.id.tv_state, "待收货")
//                按钮
                holder.setVisible(R.id.btn_order, false)
                        .setVisible(R.id.btn_confirm, true)
                        .setText(R.id.btn_confirm, "确认收货")
                        .setOnClickListener(R.id.btn_confirm, View.OnClickListener {
                            //        确认收货
                            if (mItemClickListener != null) {
                                // In status "3" only btn_confirm is shown, so receipt confirmation
                                // is the only action offered.
                                mItemClickListener!!.onItemClickConfirm(it, position)
                            }
                        })
            }
            "4" -> {
//                状态
                holder.setText(R.id.tv_state, "待评价")
//                按钮
                holder.setVisible(R.id.btn_order, true)
                        .setVisible(R.id.btn_confirm, true)
                        .setText(R.id.btn_order, "立即评价")
                        .setOnClickListener(R.id.btn_order, View.OnClickListener {
                    //        立即评价
                    if (mItemClickListener != null) {
                        // In status "4" both buttons are visible, and btn_order's handler is
                        // replaced with the evaluation callback.
                        mItemClickListener!!.onItemClickEvaluation(it, position)
                    }
                })
                        .setText(R.id.btn_confirm, "申请售后")
                        .setOnClickListener(R.id.btn_confirm, View.OnClickListener {
                            //        申请售后
                            if (mItemClickListener != null) {
                                // btn_confirm's handler is replaced with the after-sales callback,
                                // so an earlier binding's buy or confirm handler no longer fires
                                // here.
                                mItemClickListener!!.onItemClickAfterSales(it, position)
                            }
                        })
            }
            "5" -> {
//                状态
                holder.setText(R.id.tv_state, "售后")
//                按钮
                holder.setVisible(R.id.btn_order, false)
                        .setVisible(R.id.btn_confirm, true)
                // Sales "1", "2" and "3" map to pending, rejected and approved. Any other value
                // keeps whatever text btn_confirm already had. The click handler is cleared in
                // this branch.
                (holder.getView(R.id.btn_confirm) as View).setOnClickListener(null)
                // Compared as strings, so a null sales matches no branch.
                if (t.sales == "1") {
                    holder.setText(R.id.btn_confirm, "申请中")
                } else if (t.sales == "2") {
                    holder.setText(R.id.btn_confirm, "申请驳回")
                } else if (t.sales == "3") {
                    holder.setText(R.id.btn_confirm, "申请已通过")
                }

            }
            "6" -> {
//                状态
                holder.setText(R.id.tv_state, "已完成")
//                按钮
                holder.setVisible(R.id.btn_order, false)
                        .setVisible(R.id.btn_confirm, false)
            }
        }

    }
}
