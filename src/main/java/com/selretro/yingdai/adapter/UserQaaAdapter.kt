/*
 * Fills each row with a user's circular avatar, user name, content, count and collection values
 * from a UserQaaBean. The avatar path is appended to a fixed base address, and the theme colour is
 * shown if the image fails to load.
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
import com.selretro.yingdai.bean.UserQaaBean

class UserQaaAdapter(context: Context, resources: MutableList<UserQaaBean>, layout: Int) :
    MJBaseAdapter<UserQaaBean>(context, resources, layout) {
    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: UserQaaBean, position: Int) {
        Glide.with(mContext).load("https://images.example/" + t.user_avatar)
            .apply(RequestOptions().circleCrop().error(R.color.colorThemeLight1).dontAnimate())
            .into(holder.getView<ImageView>(R.id.headImage))
        // Each text falls back to an empty string when its bean field is null. The content goes
        // into the view named tvName, while the user name goes into tvUserName.
        holder.setText(R.id.tvUserName, t.user_name ?: "")
            .setText(R.id.tvName, t.content ?: "")
            .setText(R.id.tvNews, t.count ?: "")
            .setText(R.id.tvCollection, t.collection ?: "")



    }

}
