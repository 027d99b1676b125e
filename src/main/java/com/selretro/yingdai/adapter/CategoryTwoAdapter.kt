/*
 * Renders a category list in which exactly one index, isSelect, is highlighted. convert gives the
 * selected row a white background and theme-coloured text, and every other row white_f5 with
 * color_3 text. checkCategoryWithRefresh, findHomeClassifyPosition and updateData each move the
 * selection, redraw the list and return the selected TypeBean. findHomeClassifyPosition returns
 * null when nothing matches.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.TypeBean

class CategoryTwoAdapter(context: Context, resources: List<TypeBean>, layout: Int) :
    MJBaseAdapter<TypeBean>(context, resources, layout) {
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: TypeBean, position: Int) {
        // Row colours follow the stored index; with isSelect = 2, only row 2 is drawn white with
        // theme text.
        holder.setText(R.id.categoryName, if (t.name == null) "" else t.name)
            .setBackgroundColor(
                R.id.categoryName,
                if (position == isSelect) ContextCompat.getColor(mContext, R.color.white) else ContextCompat.getColor(
                    mContext,
                    R.color.white_f5
                )
            )
            .setTextColor(
                R.id.categoryName,
                if (position == isSelect) ContextCompat.getColor(mContext, R.color.colorThemeLight) else ContextCompat.getColor(
                    mContext,
                    R.color.color_3
                )
            )
    }

    /**
     * Starts at 0, so the first row is highlighted before any selection call.
     */
    private var isSelect = 0

    /**
     * 选择分类
     * @param position
     */
    fun checkCategoryWithRefresh(position: Int): TypeBean {
        // The position must be a valid index, since getItem(position) is read after the redraw.
        isSelect = position
        notifyDataSetChanged()
        return getItem(position)
    }

    /**
     * The argument is compared with each item's name, not an id field. The first match becomes the
     * selection; with no match, the selection is kept and null is returned.
     */
    fun findHomeClassifyPosition(id: String): TypeBean? {
        val size = getResource().size
        for (i in 0 until size) {
            if (TextUtils.equals(getResource()[i].name, id)) {
                isSelect = i
                notifyDataSetChanged()
                return getResource()[i]
            }
        }
        return null
    }

    fun updateData(data: List<TypeBean>, position: Int): TypeBean {
        // The index is set before the data is swapped, so the refreshed rows use the new
        // selection; position must exist in the new list.
        isSelect = position
        super.updateData(data)
        return getItem(position)
    }
}
