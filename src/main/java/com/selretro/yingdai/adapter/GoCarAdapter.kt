/*
 * Binds shopping-cart rows showing the goods image, name, key, quantity and line total. The minus
 * and plus buttons report the row position and current quantity to the BtnClickListener and leave
 * the quantity unchanged, so the caller decides the new count. Selection lives in each bean's
 * checked field: the checkbox writes it, and setCheckedBatch sets it for every item and redraws.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.CarAddBean
import com.selretro.yingdai.tools.Arith
import com.selretro.yingdai.R

class GoCarAdapter(context: Context, resources: List<CarAddBean>, layout: Int) : MJBaseAdapter<CarAddBean>(context, resources, layout) {
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: CarAddBean, position: Int) {
        Glide.with(mContext).load("https://media.example/" + t.image).apply(RequestOptions().error(com.selretro.yingdai.R.color.colorThemeLight1).dontAnimate()).into(holder.getView(R.id.image) as ImageView)
        holder.setText(com.selretro.yingdai.R.id.tvTitle, t.goods_name ?: "")
                .setText(com.selretro.yingdai.R.id.tvGo, t.key ?: "")
                .setText(com.selretro.yingdai.R.id.tvNum, t.num ?: "")
                .setText(com.selretro.yingdai.R.id.tvMoney, "¥${Arith.mul(t.price?.toDouble() ?: 0.0,t.num?.toDouble() ?: 0.0)}")
                .setOnClickListener(com.selretro.yingdai.R.id.ivCarLess, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Reports the quantity as an Int parsed from the num string, with the row
                        // position.
                        mItemClickListener?.onItemLessClick(view, position,t.num!!.toInt())
                    }
                })
                .setOnClickListener(com.selretro.yingdai.R.id.ivCarPush, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mItemClickListener?.onItemPushClick(view, position,t.num!!.toInt())
                    }
                });
        val cbSelect = holder.getView(com.selretro.yingdai.R.id.cbSelect) as CheckBox
        // A recycled view still carries the previous item's listener
        cbSelect.setOnCheckedChangeListener(null)
        // The checked state is set while no listener is attached, so restoring it does not fire
        // onCheckChangeEvent.
        cbSelect.isChecked = t.checked
        cbSelect.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Writing back to the bean keeps the state across recycling and lets the caller
                // read which rows are selected.
                t.checked = isChecked
                mItemClickListener?.onCheckChangeEvent()
            }
        })
    }

    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * The loop sets every item in the adapter's resource list, then redraws. Rebinding sets each
     * checkbox with its listener detached, so onCheckChangeEvent is not fired for these changes.
     */
    fun setCheckedBatch(isChecked: Boolean) {
        for (customer in resource) {
            customer.checked = isChecked
        }
        notifyDataSetChanged()
    }

    interface BtnClickListener {
        fun onItemLessClick(view: View, position: Int, num: Int)
        fun onItemPushClick(view: View, position: Int, num: Int)
        fun onCheckChangeEvent()
    }
}
