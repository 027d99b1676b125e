/*
 * Binds each top-level consult comment into a row and nests a ConsultCommentItemAdapter list of
 * that comment's replies inside it. Every bind builds a fresh reply adapter, stores it in `list`
 * under the outer position, and wires it so long presses and reply taps in the inner list reach
 * the one BtnClickListener set through setOnItemBtnClickListener, tagged with the comment's
 * position and, where given, the reply's. A list of more than three replies starts collapsed
 * behind a count label until tapped. The bean's isNO flag records that expansion, so later binds
 * keep the list open.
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
import com.selretro.yingdai.bean.ConsultBean

internal class ConsultCommentAdapter(context: Context, resources: List<ConsultBean.CommentBean>, layout: Int) : MJBaseAdapter<ConsultBean.CommentBean>(context, resources, layout) {
    /**
     * Maps an outer row position to the reply adapter last bound there; each bind overwrites that
     * entry, so there is one entry per position bound so far, not one per visible view.
     */
    var list: MutableMap<Int, ConsultCommentItemAdapter> = mutableMapOf()
  override  fun convert(mContext: Context, holder: MJBaseViewHolder, t: ConsultBean.CommentBean, position: Int) {

        // The avatar is a relative path joined to a fixed base; a failed load shows my_head_img,
        // cropped to a circle like the loaded image.
        Glide.with(mContext).load("https://media.example/" + t.avatar).apply(RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate()).into(holder.getView(R.id.ivHead) as ImageView)
        holder.setText(R.id.tvHeadName, t.username ?: "").
                setText(R.id.tvReplyContent, t.content?: "").
                setText(R.id.tvTime, t.createtime?: "").
          setOnClickListener(R.id.tvReply,object : View.OnClickListener{
              override fun onClick(view: View) {
                  // Reports the row position with the comment's id and author name, each an empty
                  // string when null.
                  mItemClickListener?.onItemClickReply(view,position,t.id?:"",t.username?:"")
              }

          }).
                setOnClickListener(R.id.ivHead, object : View.OnClickListener {
                    override fun onClick(view: View) {

                    }
                })
        val tvReplyNum: TextView = holder.getView(R.id.tvReplyNum) as TextView
        // Building a new inner adapter on every bind keeps a recycled row from showing the replies
        // of the comment it held before.
        val commentItemAdapter: ConsultCommentItemAdapter = ConsultCommentItemAdapter(mContext, arrayListOf(), R.layout.adapter_video_comment_list_item)
        val rvReplyList: RecyclerView = holder.getView(R.id.rvReplyList) as RecyclerView
        rvReplyList.layoutManager = LinearLayoutManager(mContext)
        rvReplyList.adapter = commentItemAdapter
        // With nested scrolling off, the reply list scrolls along with the outer list instead of
        // scrolling on its own.
        rvReplyList.isNestedScrollingEnabled = false
        val itemAnimator = rvReplyList.itemAnimator
        // A zero change duration stops item updates in the nested list from cross-fading.
        itemAnimator?.changeDuration = 0
        commentItemAdapter.updateData(t.p_comment as MutableList<ConsultBean.PComment>);
        list[position] = commentItemAdapter
        // isNO turns true once the user expands the replies; from then on the list shows whatever
        // the count.
        if (t.isNO) {
            tvReplyNum.visibility = View.GONE
            rvReplyList.visibility = View.VISIBLE
        } else {

            // More than three replies are collapsed behind an expand button
            if ((t.p_comment as MutableList<ConsultBean.PComment>).isNotEmpty() && (t.p_comment as MutableList<ConsultBean.PComment>).size > 3) {
                // For example, 5 replies show the label with 5 and hide the list, while exactly 3
                // fall through to the last branch and show the list at once.
                tvReplyNum.visibility = View.VISIBLE
                rvReplyList.visibility = View.GONE
                tvReplyNum.text = "———展开${(t.p_comment as MutableList<ConsultBean.PComment>).size}条回复"
                tvReplyNum.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(mView: View) {
                        // Storing the expansion on the bean lets a rebind after scrolling keep the
                        // list open.
                        t.isNO = true
                        tvReplyNum.visibility = View.GONE
                        rvReplyList.visibility = View.VISIBLE
                    }
                })
            } else if ((t.p_comment as MutableList<ConsultBean.PComment>).isEmpty()) {
                // With no replies, both the label and the list are hidden.
                tvReplyNum.visibility = View.GONE
                rvReplyList.visibility = View.GONE
            }else{
                tvReplyNum.visibility = View.GONE
                rvReplyList.visibility = View.VISIBLE
            }
        }

        // A long press on inner item iposition reports the outer position, that reply's id (looked
        // up through the adapter stored for this position) and the reply index.
        list[position]?.setOnLongItemClickListener(object : MJBaseAdapter.MJLongItemClickListener {
            override fun onLongItemClick(view: View, iposition: Int) {
                mItemClickListener?.onItemClickDel(view,position,list[position]?.getItem(iposition)?.id?:"",iposition)
            }

        })
        list[position]?.setOnItemBtnClickListener(object :ConsultCommentItemAdapter.BtnClickListener{
            override fun onItemClickReply(view: View, itemPosition: Int, upid: String, name: String) {
                // Sends the parent comment's id along with the reply's own id (upid) and name, so
                // the receiver knows which thread and which reply.
                mItemClickListener?.onItemClickReplyItem(view, position,itemPosition,t.id?:"",upid,name)
            }

            // This position is the inner reply's index, forwarded unchanged rather than the
            // comment's row position.
            override fun onItemClickHead(view: View, position: Int, colonelId: String) {
                mItemClickListener?.onItemClickHead(view, position, colonelId)
            }
        })
    }


    /**
     * A single listener shared by all rows; while it is null, every forwarded click is dropped.
     */
    private var mItemClickListener: BtnClickListener? = null
    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    internal interface BtnClickListener {
        fun onItemClickReply(view: View, position: Int, id: String, name: String)
        fun onItemClickDel(view: View, position: Int,id: String, itemPosition: Int,)

        fun onItemClickHead(view: View, position: Int, colonelId: String)
        fun onItemClickReplyItem(view: View,position: Int , itemPosition: Int, id: String,upid: String, name: String )

    }
}
