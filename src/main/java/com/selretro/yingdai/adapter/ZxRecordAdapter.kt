/*
 * Row binder for the consultation record list; MJBaseAdapter calls convert once for each row it
 * binds.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.MyRecordBean

/**
 * 咨询记录: title, time and the consultant.
 */
class ZxRecordAdapter(context: Context, resources: List<MyRecordBean>, layout: Int) :
    MJBaseAdapter<MyRecordBean>(context, resources, layout) {

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: MyRecordBean, position: Int) {
        // Each null field shows as an empty string after its label; for example, a missing
        // starttime gives just "咨询时间：".
        holder.setText(R.id.tv_title, t.title ?: "")
            .setText(R.id.tv_time, "咨询时间：" + (t.starttime ?: ""))
            .setText(R.id.tv_name, "咨询人：" + (t.username ?: ""))
    }
}
