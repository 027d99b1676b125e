/*
 * Binds top-level video comments and, inside each row, a nested list of replies run by a fresh
 * VideoCommentListItemAdapter. convert fills in the author, text and time, loads p_comment into
 * the nested adapter, then decides whether replies show at once or behind a tap-to-expand label.
 * Clicks from both levels go to the one BtnClickListener set through setOnItemBtnClickListener,
 * and nested events are tagged with the outer row position. The nested adapter for each row is
 * kept in list so the long-press and reply callbacks can look up the reply that was touched.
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
import com.selretro.yingdai.bean.VideocommentBean

class VideoCommentListAdapter(
    context: Context,
    resources: List<VideocommentBean>,
    layout: Int
) : MJBaseAdapter<VideocommentBean>(context, resources, layout) {
    /**
     * Callbacks raised to the screen. position is the outer comment row and itemPosition is the
     * reply row inside it, except in onItemClickHead, which receives the reply row as position.
     */
    interface BtnClickListener {
        fun onItemClickReply(view: View, position: Int,id:String,name:String)
        fun onItemClickDel(view: View, position: Int, id:String,itemPosition:Int)
        fun onItemClickHead(view: View, position: Int, colonelId:String)
        fun onItemClickReplyItem(view: View, position: Int,itemPosition:Int,id:String,upid:String,name:String)

    }

    private var mItemClickListener: VideoCommentListAdapter.BtnClickListener? = null

    fun setOnItemBtnClickListener(listener: VideoCommentListAdapter.BtnClickListener) {
        mItemClickListener = listener
    }

    /**
     * Maps an outer row position to the nested adapter built on its latest bind. Rebinding the
     * same position replaces the entry, so lookups at click time reach the adapter currently shown
     * for that row.
     */
    var list:MutableMap<Int, VideoCommentListItemAdapter> = mutableMapOf()

    override fun convert(
        mContext: Context,
        holder: MJBaseViewHolder,
        t: VideocommentBean,
        position: Int
    ) {
        Glide.with(mContext).load("https://media.example/" + t.user_avatar).apply(
            RequestOptions()
                .circleCrop()
                .error(R.mipmap.my_head_img)
                .dontAnimate()
        ).into(
            holder.getView<ImageView>(R.id.iv_head)
        )
        holder.setText(R.id.tvName, t.user_name?:"")
            .setText(R.id.tvDesc, t.content?:"")
            .setText(R.id.tvTime, t.createtime?:"")
            .setOnClickListener(R.id.tvReply, object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mItemClickListener != null) {
                        mItemClickListener!!.onItemClickReply(view, position,t.id?:"",t.user_name?:"")
                    }
                }
            }).setOnClickListener(R.id.iv_head, object : View.OnClickListener {
                override fun onClick(view: View) {
                }
            })

        val tvReplyNum = holder.getView<TextView>(R.id.tvReplyNum)

        // A new nested adapter is built on every bind rather than reused. It starts empty and is
        // filled below by updateData.
        val videoCommentListItemAdapter =
            VideoCommentListItemAdapter(mContext, mutableListOf(), R.layout.adapter_video_comment_list_item)

        val recyclerView: RecyclerView = holder.getView<RecyclerView>(R.id.rvContent)
        recyclerView.layoutManager =
            LinearLayoutManager(mContext)
        recyclerView.adapter = videoCommentListItemAdapter
        // With nested scrolling off, the reply list does not scroll by itself and the outer list
        // handles scrolling.
        recyclerView.isNestedScrollingEnabled = false
        val animator = recyclerView.getItemAnimator()
        if (animator != null) {
            // A zero change duration makes item-change animations in the reply list finish at
            // once.
            animator.changeDuration = 0
        }

        videoCommentListItemAdapter.updateData(t.p_comment ?: arrayListOf())
        list[position] = videoCommentListItemAdapter

        // isNO is stored on the bean, so a row that was expanded stays expanded when it is rebound
        // after scrolling.
        if (t.isNO) {
            tvReplyNum.setVisibility(View.GONE)
            recyclerView.setVisibility(View.VISIBLE)
        } else {
            // A null p_comment is treated as having no replies, as the updateData call above does.
            if (t.p_comment?.isNotEmpty() == true) {
                // 回复超过三条时先折叠，点击后展开
                if ((t.p_comment as MutableList<VideocommentBean.TwoComment>).size > 3) {
                    tvReplyNum.setVisibility(View.VISIBLE)
                    recyclerView.setVisibility(View.GONE)
                    // For example, five replies show a label with the count 5 while the reply list
                    // stays hidden.
                    tvReplyNum.text = "———展开"+(t.p_comment as MutableList<VideocommentBean.TwoComment>).size+"条回复"
                    tvReplyNum.setOnClickListener {
                        // The tap only sets the flag and switches the two views. No notify call is
                        // made; later binds read isNO.
                        t.isNO = true
                        tvReplyNum.setVisibility(View.GONE)
                        recyclerView.setVisibility(View.VISIBLE)
                    }
                } else {
                    tvReplyNum.visibility = View.GONE
                    recyclerView.setVisibility(View.VISIBLE)
                }
            }else{
                // With no replies, both the label and the reply list are hidden.
                tvReplyNum.visibility = View.GONE
                recyclerView.setVisibility(View.GONE)
            }
        }

        // A long press on a reply reports a delete. For example, holding reply 1 under comment row
        // 2 calls onItemClickDel(view, 2, reply 1's id, 1).
        list.get(position)?.setOnLongItemClickListener(object : MJBaseAdapter.MJLongItemClickListener {
            override fun onLongItemClick(view: View, position1: Int) {
                if (mItemClickListener != null) {
                    val id = list.get(position)?.getItem(position1)?.id ?:""
                    mItemClickListener!!.onItemClickDel(view, position,id,position1)
                }
            }
        })

        list[position]?.setOnItemBtnClickListener(object : VideoCommentListItemAdapter.BtnClickListener{
            override fun onItemClickReply(view: View, position1: Int, upid:String,name:String) {
                if (mItemClickListener != null) {
                    // Passes the outer row, the reply row and the parent comment's id, then the
                    // reply's own id as upid and its name.
                    mItemClickListener!!.onItemClickReplyItem(view, position,position1,t.id?:"",upid,name)

                }
            }

            override fun onItemClickHead(view: View, position1: Int, colonelId: String) {
                if (mItemClickListener != null) {
                    // Unlike the other callbacks, this one forwards the reply's position, not the
                    // outer row.
                    mItemClickListener!!.onItemClickHead(view,position1,colonelId)
                }
            }
        })

    }
}
