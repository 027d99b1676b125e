/*
 * Binds a list of answer replies (UserAnswerBean.PComment), showing a round avatar, username, text
 * and time in each row. The reply button hands the row position, the reply's id and the username
 * to the BtnClickListener set through setOnItemBtnClickListener, and does nothing while no
 * listener is set. The binding matches VideoCommentListItemAdapter except for the bean type.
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
import com.selretro.yingdai.bean.UserAnswerBean

class WhyCommentItemAdapter(
        context: Context,
        resources: List<UserAnswerBean.PComment>,
        layout: Int
    ) : MJBaseAdapter<UserAnswerBean.PComment>(context, resources, layout) {
    interface BtnClickListener {
        fun onItemClickReply(view: View, position: Int,id:String,name: String)
        fun onItemClickHead(view: View, position: Int, colonelId:String)
    }

    private var mItemClickListener: BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    override fun convert(
        mContext: Context,
        holder: MJBaseViewHolder,
        t: UserAnswerBean.PComment,
        position: Int
    ) {
        // Uses the same Glide options as the video reply rows: circle crop, my_head_img on error
        // and no fade animation.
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
                        // position is the row index within this adapter's own list.
                        mItemClickListener!!.onItemClickReply(view, position,t.id?:"",t.username?:"")
                    }
                }
            }).setOnClickListener(R.id.iv_head, object : View.OnClickListener {
                override fun onClick(view: View) {

                }
            })
    }
}
