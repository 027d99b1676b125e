/*
 * Binds each reply shown under a comment: avatar, author name, reply words and time. Tapping the
 * reply button reports the reply's position, id and author name to the BtnClickListener, which
 * ConsultCommentAdapter sets on each instance it creates.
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
import com.selretro.yingdai.bean.ConsultBean

internal class ConsultCommentItemAdapter(context: Context, resources: List<ConsultBean.PComment>, layout: Int) : MJBaseAdapter<ConsultBean.PComment>(context, resources, layout) {

    override  fun convert(mContext: Context, holder: MJBaseViewHolder, t: ConsultBean.PComment, position: Int) {

        // Unlike the parent rows, the avatar string is loaded as it is, with no base path added; a
        // failed load shows my_head_img.
        Glide.with(mContext).load(t.avatar.toString()).apply(RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate()).into(holder.getView(R.id.ivHead) as ImageView)
        holder.setText(R.id.tvHeadName, t.username ?: "").setText(R.id.tvReplyContent, t.words ?: "").
        setText(R.id.tvTime, t.createtime ?: "").
        setOnClickListener(R.id.tvReply, object : View.OnClickListener {
            override fun onClick(view: View) {
                // A null id or username is passed as an empty string.
                mItemClickListener?.onItemClickReply(view, position, t.id ?: "", t.username ?: "")
            }
        }).
        setOnClickListener(R.id.ivHead, object : View.OnClickListener {
            override fun onClick(view: View) {
            }
        })

    }

    /**
     * Stays null until the owning adapter wires it, so taps made before then do nothing.
     */
    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    internal interface BtnClickListener {
        fun onItemClickReply(view: View, position: Int, id: String, name: String)
        fun onItemClickHead(view: View, position: Int, colonelId: String)
    }


}
