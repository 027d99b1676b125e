/*
 * Binds one reply row inside a top-level comment, showing the avatar, name, reply text taken from
 * words, and time. A tap on the reply button reports the row position, reply id and username to
 * the listener that the parent adapter installs. The avatar is loaded from the avatar value as it
 * stands, with no address prefix, and is cropped to a circle with a fallback image on error.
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
import com.selretro.yingdai.bean.SilkSelBean

class TipsCommentItemAdapter(context: Context, resources: MutableList<SilkSelBean.PComment>, layout: Int) :
    MJBaseAdapter<SilkSelBean.PComment>(context, resources, layout) {
    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        /**
         * @param view 需要监听的view
         * @param position 需要监听的item在adapter中所在的position
         * @param id 评论id
         */
        fun onItemClickReply(view: View, position: Int, id: String,name:String)
        fun onItemClickHead(view: View, position: Int, colonelId: String)
    }

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: SilkSelBean.PComment, position: Int) {
        Glide.with(mContext).load("${t.avatar}")
            .apply(RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate()).into(holder.getView<ImageView>(R.id.image))
        holder.setText(R.id.tvName, t.username ?: "")
            .setText(R.id.tvContent, t.words ?: "")
            .setText(R.id.tvTime, t.createtime ?: "")
            .setOnClickListener(R.id.tvReply, View.OnClickListener {
                if (mItemClickListener != null) {
                    // position here is the reply's index in this nested list, which the parent
                    // pairs with its own row position.
                    mItemClickListener!!.onItemClickReply(it,position,t.id ?: "",t.username?:"")
                }
            })
            .setOnClickListener(R.id.image, View.OnClickListener { })
    }

}
