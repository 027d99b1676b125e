/*
 * Shows price options as rows and highlights one selected index. checkCategoryWithRefresh moves
 * the selection, redraws every row and returns the chosen item. convert then colors each row by
 * comparing its position with isSelect.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.SystemBean

class VipTypeAdapter(
    context: Context,
    resources: List<SystemBean.priceBean>,
    layout: Int
) : MJBaseAdapter<SystemBean.priceBean>(context, resources, layout) {
    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    /**
     * 选择一个分类并刷新列表
     * @param position
     */
    fun checkCategoryWithRefresh(position: Int):SystemBean.priceBean {
        // notifyDataSetChanged rebinds every row, so the old highlight is cleared and the new one
        // is drawn.
        isSelect = position
        notifyDataSetChanged()
        return getItem(position)

    }
    private var mItemClickListener: VipTypeAdapter.BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: VipTypeAdapter.BtnClickListener) {
        mItemClickListener = listener
    }
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private var isSelect = 0
    override fun convert(
        mContext: Context,
        holder: MJBaseViewHolder,
        t: SystemBean.priceBean,
        position: Int
    ) {

        // The selected row gets a colorThemeLight1 background with a white name and price. Other
        // rows get a white background, a color_3 name and a colorThemeLight1 price. The price is
        // prefixed with ￥.
        holder
            .setText(R.id.tvCity, t.name?:"")
            .setText(R.id.tvMoney, "￥"+(t.price?:""))
            .setBackgroundColor(R.id.llBg, ContextCompat.getColor(mContext,if(position==isSelect)R.color.colorThemeLight1 else R.color.white))
            .setTextColor(R.id.tvCity, ContextCompat.getColor(mContext,if(position==isSelect)R.color.white else R.color.color_3))
            .setTextColor(R.id.tvMoney, ContextCompat.getColor(mContext,if(position==isSelect)R.color.white else R.color.colorThemeLight1))

    }
}
