/*
 * Shows one consult item, chosen by the "id" intent extra, and fills header texts, a web view, a
 * list of related items and a comment list from the first element of the response. bindEvent sets
 * up both lists with empty adapters, and initData then calls getConsultList(0), which fills
 * everything and attaches the share, collection and like listeners. Posting goes through
 * showEditViewDialog, which calls getVideoComment for a top-level comment or getPComment for a
 * reply; both reload with getConsultList(1). spid and sname carry the reply target from the
 * adapter callbacks to the dialog, while the collection and like fields hold toggle state changed
 * locally after each successful request.
 */
package com.selretro.yingdai.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selretro.yingdai.App
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.ConsultCommentAdapter
import com.selretro.yingdai.adapter.ConsultTextAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.ConsultBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.EditViewDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.KeyboardHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.android.synthetic.main.activity_consult_details.*

class ConsultDetailsActivity : BaseAppActivity() {
    private lateinit var mConsultCommentAdapter: ConsultCommentAdapter
    private lateinit var mConsultTextAdapter: ConsultTextAdapter
    private var mEditViewDialog: EditViewDialog? = null
    private val mMainModel = MainModel()
    // Set from the response's shoucang value and flipped only by a successful getCollection; the
    // value it has when llCollection is clicked decides which way the icon and count move.
    var collectionType = 0//1.收藏 0.取消收藏
    // Shown in tvSc and changed by one on each successful toggle instead of being fetched again.
    var collectionNum = 0
    // Reply target set by the two reply callbacks and cleared by the comment bar and by dialog
    // cancel; getPComment sends it as the parent id.
    var spid: String=""
    var sname: String=""
    // Exposes the same MainModel instance that this activity's own requests use.
    fun getMMainModel(): MainModel {
        return mMainModel
    }

    // Both adapters start with empty lists; getConsultList later fills them through updateData.
    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "查看详情"
        ivReturn.setOnClickListener { ActivityStackManager.getInstances().finish() }

        mConsultCommentAdapter =
            ConsultCommentAdapter(getMContext(), ArrayList(), R.layout.adapter_video_comment_list)
        mConsultCommentAdapter.setOnItemBtnClickListener(object :
            ConsultCommentAdapter.BtnClickListener {
            override fun onItemClickDel(view: View, position: Int, id: String, item_pos: Int) {

            }

            override fun onItemClickHead(view: View, position: Int, colonelId: String) {

            }

            // A reply to a top-level comment uses that comment's id as the parent; position is
            // passed on only so the dialog treats the post as a reply.
            override fun onItemClickReply(view: View, position: Int, id: String, name: String) {

                spid=id
                sname=name
                showEditViewDialog("回复@$sname",position)
            }

            // A reply to a nested reply targets upid rather than the reply's own id.
            override fun onItemClickReplyItem(
                view: View,
                position: Int,
                item_pos: Int,
                id: String,
                upid: String,
                name: String
            ) {
                spid=upid
                sname=name
                showEditViewDialog("回复@$sname",position)
            }

        })
        dataView.layoutManager = LinearLayoutManager(getMContext())
        dataView.adapter = mConsultCommentAdapter
        // Nested scrolling is turned off and the change duration set to 0, so items rebound by
        // updateData are redrawn without a change animation.
        dataView.isNestedScrollingEnabled = false
        val or = dataView.itemAnimator
        if (or != null) {
            or.changeDuration = 0
        }

        // Clears any earlier reply target and passes -1, which makes onStart post a top-level
        // comment.
        llComment.setOnClickListener {
            spid=""
            sname=""
            showEditViewDialog("请输入...",-1)
        }

        mConsultTextAdapter =
            ConsultTextAdapter(getMContext(), ArrayList(), R.layout.adapter_consult_text)
        mConsultTextAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            // Opens a new instance of this same screen with the tapped item's service_id as "id",
            // so that screen loads the item through its own getConsultList.
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                bundle.putString("id", mConsultTextAdapter.getItem(position).service_id)
                openActivity(ConsultDetailsActivity::class.java,bundle)
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(getMContext())
        mRecyclerView.adapter = mConsultTextAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        val itemAnimator = mRecyclerView.itemAnimator
        if (itemAnimator != null) {
            itemAnimator.changeDuration = 0
        }

    }

    override fun initView(): Int {
        return R.layout.activity_consult_details
    }

    override fun initData() {
        getConsultList(0)
    }

    // type 0 fills every view and attaches the action listeners; any other value only replaces the
    // comment list, so texts, the web view, counters and toggle states keep their local values.
    // After a post, getConsultList(1) reloads only the comments. The loading indicator is
    // cancelled in both callbacks.
    fun getConsultList(type:Int) {
        showLoadingProgress("")
        mMainModel.getConsultList(
            intent.getStringExtra("id") ?: "",
            "",
            object : BaseCallback<BaseResponse<List<ConsultBean>>> {
                override fun onSuccess(result: BaseResponse<List<ConsultBean>>) {
                    cancelLoadingProgress()

                    if(type==0){
                        // Every field is read from element 0 of the response data; missing texts
                        // fall back to an empty string.
                        tvTitles.text = result.data?.get(0)?.title ?: ""
                        tvTime.text = result.data?.get(0)?.createtime ?: ""
                        tvName.text = result.data?.get(0)?.name ?: ""
                        tvRead.text = "阅读量：${result.data?.get(0)?.read}"
                        wvDetail.loadUrl(result.data?.get(0)?.content)
                        tvPl.text = "评论(${result.data?.get(0)?.comment_num})"
                        tvShare.text = result.data?.get(0)?.forward.toString()

                        mConsultTextAdapter.updateData(result.data?.get(0)?.jsons as MutableList<ConsultBean.jsonBean>)
                        // The listener reads the captured result when clicked. It passes content
                        // as the webpage URL and name as the description, then reports the forward
                        // with the item id.
                        llShare.setOnClickListener {
                            val title = result.data?.get(0)?.title ?: ""
                            val content = result.data?.get(0)?.content ?: ""
                            val name = result.data?.get(0)?.name ?: ""
                            shareWeb(title, content, name)
                            val id = result.data?.get(0)?.id ?: ""
                            getIndexForward(id)
                        }

                        // Counters default to 0 when absent, so the first toggle on a missing
                        // value starts from 0.
                        zanNum = result.data?.get(0)?.zan_num ?: 0
                        collectionNum = result.data?.get(0)?.shoucang_num ?: 0
                        tvZan.text = zanNum.toString()
                        tvSc.text = collectionNum.toString()

                        collectionType = result.data?.get(0)?.shoucang ?: 0
                        if (collectionType == 1) {
                            ivCollection.setImageResource(R.mipmap.imgshoucangfill)
                        } else {
                            ivCollection.setImageResource(R.mipmap.imgshoucang)
                        }
                        // collectionType is read when clicked, not when the listener is attached,
                        // so after a successful toggle the next click passes the flipped state.
                        llCollection.setOnClickListener {
                            val relation =
                                result.data?.get(0)?.id ?: ""
                            getCollection(
                                relation,
                                collectionType
                            )
                        }

                        zanType = result.data?.get(0)?.zan ?: 0
                        if (zanType == 1) {
                            ivZan.setImageResource(R.mipmap.imgdianzanfill)
                        } else {
                            ivZan.setImageResource(R.mipmap.imgdianzan)
                        }
                        llZan.setOnClickListener {
                            val relation =
                                result.data?.get(0)?.id ?: ""
                            getZan(
                                relation,
                                zanType
                            )
                        }
                    }

                    // This runs for every type value, so both the first load and each reload after
                    // posting replace the whole comment list.
                    mConsultCommentAdapter.updateData(result.data?.get(0)?.comment as MutableList<ConsultBean.CommentBean>)

                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }

    // The dialog is created once and reused. Each call registers a new DialogEvent that captures
    // this call's position, and -1 marks a top-level comment.
    fun showEditViewDialog(text:String,position: Int) {

        if (mEditViewDialog == null) {
            mEditViewDialog = EditViewDialog(getMContext())
        }
        mEditViewDialog?.showView(text, object : EditViewDialog.DialogEvent {
            // Cancelling drops the reply target and clears the comment bar text.
            override fun onCancel() {
                spid=""
                sname=""
                etComment.text=""
            }

            override fun onStart(text: String) {
                if(position==-1){
                    getVideoComment(
                        intent.getStringExtra("id") ?: "",
                        text
                    )
                }else{
                    getPComment(
                        spid,
                        text,position
                    )
                }
            }

        })
    }

    //文章评论
    fun getVideoComment(relationId: String, content: String) {
        // On success this hides the keyboard, clears the comment bar and reloads with type 1, so
        // only the comment list changes. No loading indicator is shown before this request.
        mMainModel.getUserComment(
            "1", relationId, content, object : BaseCallback<BaseResponse<String>> {
                override fun onSuccess(result: BaseResponse<String>) {
                    KeyboardHelper.hideKeyboard(etComment)
                    etComment.text = ""
                    getConsultList(1)
                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }

    //评论评论
    fun getPComment(pid:String,content: String,position: Int) {
        // Sends spid as pid. On success it reloads the comments with type 1, so the new reply
        // appears under its parent.
        showLoadingProgress("")
        mMainModel.getPComment(
            pid, content, object : BaseCallback<BaseResponse<String>> {
                override fun onSuccess(result: BaseResponse<String>) {
                    cancelLoadingProgress()
                    getConsultList(1)
                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }

    // The request arguments are the same for adding and removing; type is never sent and only
    // chooses the local update. Example: type 1 with collectionNum 5 sets collectionType to 0,
    // shows the outline icon and displays "4".
    fun getCollection(relation: String, type: Int) {
        mMainModel.getCollection("2", "1", relation,
            object : BaseCallback<BaseResponse<String>> {
                override fun onError(message: String) {
                    EasyToast.DEFAULT.show(message)
                }

                override fun onSuccess(result: BaseResponse<String>) {
                    if (type == 1) {
                        collectionType = 0
                        ivCollection.setImageResource(R.mipmap.imgshoucang)
                        collectionNum -= 1
                    } else {
                        collectionType = 1
                        ivCollection.setImageResource(R.mipmap.imgshoucangfill)
                        collectionNum += 1
                    }
                    tvSc.text = collectionNum.toString()
                }

            })
    }

    // zanNum is shown in tvZan and is changed by one per successful toggle, like collectionNum.
    var zanType = 0//1.点赞 0.取消点赞
    var zanNum = 0
    fun getZan(relation: String, type: Int) {
        // Uses the same model call as getCollection, with "1" as the first argument; type again
        // only picks the local update. Example: type 0 with zanNum 3 sets zanType to 1, shows the
        // filled icon and displays "4".
        mMainModel.getCollection("1", "1", relation, object :
            BaseCallback<BaseResponse<String>> {
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

            override fun onSuccess(result: BaseResponse<String>) {
                if (type == 1) {
                    zanType = 0
                    ivZan.setImageResource(R.mipmap.imgdianzan)
                    zanNum -= 1
                } else {
                    zanType = 1
                    ivZan.setImageResource(R.mipmap.imgdianzanfill)
                    zanNum += 1
                }
                tvZan.text = zanNum.toString()
            }

        })
    }

    // Builds a WeChat webpage message with the app logo, decoded from resources, as its thumbnail.
    // WXSceneSession sends it to a chat session, through the shared App.wxApi instance.
    fun shareWeb(title: String, webUrl: String, content: String) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = content
        val thumb =
            BitmapFactory.decodeResource(getResources(), R.mipmap.logo_aaron)

        msg.setThumbImage(thumb)
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        App.wxApi.sendReq(req)
    }

    // A successful response is ignored, so tvShare keeps the count from the last full load; errors
    // are shown as a toast.
    fun getIndexForward(id: String) {
        mMainModel.getIndexForward(id, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {

            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
