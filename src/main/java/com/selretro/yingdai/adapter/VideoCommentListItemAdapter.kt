/*
 * Binds the replies under one video comment, showing a round avatar, username, text and time in
 * each row. A tap on the reply button goes to the BtnClickListener set with
 * setOnItemBtnClickListener. VideoCommentListAdapter installs that listener and adds its own row
 * position before passing the event on. Taps do nothing until a listener is set.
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
import com.selretro.yingdai.bean.VideocommentBean

class VideoCommentListItemAdapter(
    context: Context,
    resources: List<VideocommentBean.TwoComment>,
    layout: Int
) : MJBaseAdapter<VideocommentBean.TwoComment>(context, resources, layout) {
    interface BtnClickListener {
        fun onItemClickReply(view: View, position: Int,id:String,name: String)
        fun onItemClickHead(view: View, position: Int, colonelId:String)
    }

    private var mItemClickListener: VideoCommentListItemAdapter.BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: VideoCommentListItemAdapter.BtnClickListener) {
        mItemClickListener = listener
    }

    override fun convert(
        mContext: Context,
        holder: MJBaseViewHolder,
        t: VideocommentBean.TwoComment,
        position: Int
    ) {
        // circleCrop crops the avatar to a circle, my_head_img is shown when loading fails, and
        // dontAnimate turns off the fade-in.
        Glide.with(mContext).load(t.avatar.toString()).apply(
            RequestOptions()
                .circleCrop()
                .error(R.mipmap.my_head_img)
                .dontAnimate()
        ).into(
            holder.getView<ImageView>(R.id.iv_head)
        )
        holder.setText(R.id.tvName, t.username?:"")
            .setText(R.id.tvDesc, t.words?:"")
            .setText(R.id.tvTime, t.createtime?:"")
            .setOnClickListener(R.id.tvReply, object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mItemClickListener != null) {
                        // Reports this reply's row, id and username; the outer adapter forwards
                        // the id as upid and the username as name.
                        mItemClickListener!!.onItemClickReply(view, position,t.id?:"",t.username?:"")
                    }
                }
            }).setOnClickListener(R.id.iv_head, object : View.OnClickListener {
                override fun onClick(view: View) {

                }
            })
    }
}
