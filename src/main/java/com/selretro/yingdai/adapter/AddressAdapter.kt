/*
 * Binds each AddressEntity to a row showing name, mobile and full address. It also routes each
 * row's delete and edit taps to a BtnClickListener that the caller sets with
 * setOnItemBtnClickListener. Until a listener is set, both buttons do nothing.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View

import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.AddressEntity

class AddressAdapter(context: Context, resources: List<AddressEntity>, layout: Int) :
    MJBaseAdapter<AddressEntity>(context, resources, layout) {

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: AddressEntity, position: Int) {
        // A null name or mobile is shown as empty text.
        holder.setText(R.id.tvName, t.name ?: "")
        holder.setText(R.id.tvMobile, t.mobile ?: "")
        // Province and address are joined with no separator between them.
        holder.setText(R.id.tvUserAddress, t.province + t.address)
        holder.setOnClickListener(R.id.tvDel, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is captured when the row is bound and passed to the listener
                // unchanged.
                mItemClickListener?.let {
                    it.onItemDel(v!!, position)
                }
            }
        })
        holder.setOnClickListener(R.id.tvEdit, object : View.OnClickListener {
            override fun onClick(v: View?) {
                mItemClickListener?.let {
                    it.onItemEdit(v!!, position)
                }
            }
        })
    }

    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        public fun onItemEdit(view: View, position: Int)
        public fun onItemDel(view: View, position: Int)
    }

}
