/*
 * Binds each top-level comment row with its avatar, name, text and time, and builds a new nested
 * list of replies inside that row. Callbacks from the nested reply adapter are forwarded to one
 * outer BtnClickListener, with the outer row position added so the caller knows which comment was
 * acted on. The reply count and the isNO flag stored in the comment bean decide whether replies
 * show at once or sit behind a count label. Because the flag lives in the bean, an expanded row
 * stays expanded when it is rebound.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.SilkSelBean

class TipsCommentAdapter(context: Context, resources: MutableList<SilkSelBean.CommentBean>, layout: Int) :
    MJBaseAdapter<SilkSelBean.CommentBean>(context, resources, layout) {
    /**
     * Set through setOnItemBtnClickListener. Every callback checks it for null first, so taps that
     * happen before it is set do nothing.
     */
    private var mItemClickListener: BtnClickListener? = null
    /**
     * Maps each bound row position to the reply adapter built for it. Rebinding the same position
     * replaces the entry, and the long-press handler reads replies back through this map.
     */
    var list: MutableMap<Int, TipsCommentItemAdapter> = mutableMapOf()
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
        /**
         * position is the top-level row, itemPosition is the reply's index in the nested list, id
         * is the parent comment's id and upid is the tapped reply's id.
         */
        fun onItemClickReplyItem(view: View, position: Int, itemPosition: Int, id: String, upid: String,name:String)
        fun onItemClickDel(view: View, position: Int, id: String, itemPosition: Int)
        fun onItemClickHead(view: View, position: Int, colonelId: String)
    }

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: SilkSelBean.CommentBean, position: Int) {
        Glide.with(mContext).load("https://images.example/" + t.avatar)
            .apply(RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate()).into(holder.getView<ImageView>(R.id.image))
        holder.setText(R.id.tvName, t.username ?: "")
            .setText(R.id.tvContent, t.content ?: "")
            .setText(R.id.tvTime, t.createtime ?: "")
            .setOnClickListener(R.id.tvReply, View.OnClickListener {
                if (mItemClickListener != null) {
                    // A missing id or username is passed on as an empty string rather than null.
                    mItemClickListener!!.onItemClickReply(it,position,t.id ?: "",t.username?:"")
                }
            })
            .setOnClickListener(R.id.image, View.OnClickListener { })
        val tvReplyNum = holder.getView<TextView>(R.id.tvReplyNum)
        // A new reply adapter is built on every bind, so no reply state carries over from whatever
        // row this holder showed before.
        val mAdapter = TipsCommentItemAdapter(
            mContext,
            mutableListOf(),
            R.layout.adapter_video_comment_list_item
        )
        val floorRecycler = holder.getView<RecyclerView>(R.id.pieceMealRecycler)
        floorRecycler.layoutManager = LinearLayoutManager(mContext)
        floorRecycler.adapter = mAdapter
        // Turns off nested scrolling on the reply list so it does not handle nested scroll itself.
        floorRecycler.isNestedScrollingEnabled = false
        // A zero change duration removes the cross-fade when a reply row is updated.
        floorRecycler.itemAnimator?.changeDuration = 0
        // The cast requires p_comment to be a non-null mutable list of replies.
        mAdapter.updateData(t.p_comment as MutableList<SilkSelBean.PComment>)
        list[position] = mAdapter

        // isNO is set once the user expands the replies, so a rebound row shows the list straight
        // away.
        if (t.isNO) {
            tvReplyNum.visibility = View.GONE
            floorRecycler.visibility = View.VISIBLE
        } else {
            if ((t.p_comment as MutableList<SilkSelBean.PComment>).isNotEmpty()) {
                // For example, 5 replies show only the count label and hide the list, 1 to 3
                // replies show the list directly, and 0 replies hide both.
                if ((t.p_comment as MutableList<SilkSelBean.PComment>).size > 3) {
                    tvReplyNum.visibility = View.VISIBLE
                    floorRecycler.visibility = View.GONE
                    tvReplyNum.text = "———展开${(t.p_comment as MutableList<SilkSelBean.PComment>).size}条回复"
                    // The tap only swaps view visibility and marks the bean; it does not ask the
                    // adapter to rebind.
                    tvReplyNum.setOnClickListener {
                        t.isNO = true
                        tvReplyNum.visibility = View.GONE
                        floorRecycler.visibility = View.VISIBLE
                    }
                } else {
                    tvReplyNum.visibility = View.GONE
                    floorRecycler.visibility = View.VISIBLE
                }

            } else {
                tvReplyNum.visibility = View.GONE
                floorRecycler.visibility = View.GONE
            }
        }
        // A long press on a reply reports a delete request. The reply id comes from the nested
        // adapter's item at iposition, or an empty string if that lookup gives null.
        list[position]?.setOnLongItemClickListener { view, iposition ->
            if (mItemClickListener != null) {
                mItemClickListener!!.onItemClickDel(
                    view,
                    position,
                    list[position]?.getItem(iposition)?.id ?: "", iposition
                )
            }
        }
        list[position]?.setOnItemBtnClickListener(object :
            TipsCommentItemAdapter.BtnClickListener {
            // The outer position is captured at bind time. t.id identifies the parent comment,
            // while upid is the reply's own id.
            override fun onItemClickReply(view: View, itemPosition: Int, upid: String,name:String) {
                if (mItemClickListener != null) {
                    mItemClickListener!!.onItemClickReplyItem(
                        view,
                        position,
                        itemPosition,
                        t.id ?: "",
                        upid,name
                    )
                }
            }

            // Here position is the index in the reply list, because this parameter shadows the
            // outer row position, and it is passed on unchanged.
            override fun onItemClickHead(view: View, position: Int, colonelId: String) {
                    mItemClickListener?.onItemClickHead(view,position,colonelId)
            }
        })
    }

}
