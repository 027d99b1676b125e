/*
 * Binds one top-level comment per row (avatar, name, text, time) and nests a RecyclerView of its
 * replies, each driven by its own WhyCommentItemAdapter. Each row's reply adapter is kept in list,
 * keyed by row position, so that its long-press and button callbacks can report the outer row
 * position together with the inner reply position. Every click at either level is forwarded
 * through the single BtnClickListener set by setOnItemBtnClickListener. These calls use ?. and do
 * nothing until a listener is set. Rows with more than three replies stay collapsed behind an
 * expand link, and the expanded state is kept on the bean in isNO.
 */
package com.selretro.yingdai.activity

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.WhyCommentItemAdapter
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.UserAnswerBean

class WhyCommentAdapter(context: Context, resources: List<UserAnswerBean>, layout: Int) :
    MJBaseAdapter<UserAnswerBean>(context, resources, layout) {
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: UserAnswerBean, position: Int) {
        // The avatar path is appended to a fixed base URL and circle-cropped. Failed loads fall
        // back to my_head_img.
        Glide.with(mContext)
            .load("https://storage.example/${t.user_avatar}")
            .apply(RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate())
            .into(holder.getView(R.id.ivHead) as ImageView)
        // Null name, content or time fields display as empty text.
        holder.
            setText(R.id.tvName, t.user_name?:"").
            setText(R.id.tvContent, t.content?:"").
            setText(R.id.tvTime, t.createtime?:"").
            setOnClickListener(R.id.tvReply) {
                // Replying to the top comment passes its id and author name, with "" used when
                // either is null.
                mItemClickListener?.onItemClickReply(it, position, t.id?:"", t.user_name?:"")
            }.
        setOnClickListener(R.id.ivHead) {

        }
        val tvReplyNum = holder.getView(R.id.tvReplyNum) as TextView
        // A fresh inner adapter is created on every bind, replacing whatever a reused row view
        // held before.
        val adapter = WhyCommentItemAdapter(mContext, arrayListOf(), R.layout.adapter_video_comment_list_item);
        val mRecyclerView = holder.getView(R.id.llNoEducated) as RecyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = adapter
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.itemAnimator?.changeDuration = 0
        adapter.updateData(t.p_comment as MutableList<UserAnswerBean.PComment>)
        // Storing the adapter overwrites any earlier entry for this position, so the listeners
        // below attach to the adapter just created.
        list[position] = adapter
        // Replies stay collapsed behind an expand button when there are more than three
        if (t.isNO) {
            // isNO true means the user has already expanded this row, so all replies are shown.
            tvReplyNum.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
        } else {
            // With 5 replies the list is hidden and the link reads ———展开5条回复. With 1 to 3 replies
            // the list shows directly. With 0 replies both views are hidden.
            if ((t.p_comment as MutableList<UserAnswerBean.PComment>).isNotEmpty() && (t.p_comment as MutableList<UserAnswerBean.PComment>).size > 3) {
                tvReplyNum.visibility = View.VISIBLE
                mRecyclerView.visibility = View.GONE
                tvReplyNum.text = "———展开${(t.p_comment as MutableList<UserAnswerBean.PComment>).size}条回复"
                tvReplyNum.setOnClickListener {
                    // Setting isNO on the bean keeps the row expanded when it is bound again.
                    t.isNO = true
                    tvReplyNum.visibility = View.GONE
                    mRecyclerView.visibility = View.VISIBLE
                }
            } else if ((t.p_comment as MutableList<UserAnswerBean.PComment>).isNotEmpty()) {
                tvReplyNum.visibility = View.GONE
                mRecyclerView.visibility = View.VISIBLE
            } else {
                tvReplyNum.visibility = View.GONE
                mRecyclerView.visibility = View.GONE
            }
        }
        list[position]?.setOnLongItemClickListener(object : MJBaseAdapter.MJLongItemClickListener {
            override fun onLongItemClick(view: View, iposition: Int) {
                // Reports the row position, the id of the long-pressed reply looked up in its
                // adapter (or ""), and the reply's inner position.
                mItemClickListener?.onItemClickDel(
                    view, position,
                    list[position]?.getItem(iposition)?.id ?: "", iposition
                )
            }
        })
        list[position]?.setOnItemBtnClickListener(object : WhyCommentItemAdapter.BtnClickListener {
            override fun onItemClickHead(view: View, iposition: Int, colonelId: String) {
                // Only the inner reply position is passed here, not the row position.
                mItemClickListener?.onItemClickHead(view, iposition, colonelId)
            }

            override fun onItemClickReply(
                view: View,
                itemPosition: Int,
                upid: String,
                name: String
            ) {
                // Combines the outer row position, the inner reply position, the top comment's id,
                // and the reply's upid and name.
                mItemClickListener?.onItemClickReplyItem(
                    view, position,
                    itemPosition, t.id ?: "", upid, name
                )
            }
        })
    }

    /**
     * Implemented by the host to receive every click from both the outer rows and the nested
     * replies.
     */
    interface BtnClickListener {
        fun onItemClickReply(view: View, position: Int, id: String, name: String)

        fun onItemClickReplyItem(
            view: View,
            position: Int,
            itemPosition: Int,
            id: String,
            upid: String,
            name: String
        )

        fun onItemClickDel(view: View, position: Int, id: String, itemPosition: Int)

        fun onItemClickHead(view: View, position: Int, colonelId: String)
    }

    /**
     * Maps each row position to the reply adapter created the last time that row was bound.
     */
    var list: MutableMap<Int, WhyCommentItemAdapter> = mutableMapOf()

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }

    /**
     * Stays null until setOnItemBtnClickListener is called.
     */
    private var mItemClickListener: BtnClickListener? = null

}
