/*
 * Shows a vertical list of system messages fetched from MainModel and opens a detail screen for
 * the tapped one. bindEvent sets the title and back button, builds the adapter over an empty list
 * and attaches it to the RecyclerView. initData then calls getNotifiction, whose success callback
 * fills that same adapter. The adapter is shared state, and bindEvent must assign it before the
 * request's callback reads it. A tap stores the tapped NotifictionBean in a Bundle for
 * MessageDetailsActivity.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.MessageAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.NotifictionBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import java.io.Serializable

class MessageActivity : BaseAppActivity(){

    private lateinit var mMessageAdapter: MessageAdapter

    val mMainModel = MainModel()

    override fun bindEvent(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.tvTitle).text = "系统消息"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.instances.finish() }

        mMessageAdapter = MessageAdapter(mContext, arrayListOf(), R.layout.adapter_message)

        mMessageAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The key "data" must match the one MessageDetailsActivity.initData reads, and the
                // bean has to be Serializable for putSerializable to accept it.
                bundle.putSerializable("data",mMessageAdapter.getItem(position))
                openActivity(MessageDetailsActivity::class.java,bundle)
            }
        })

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mMessageAdapter
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        // A change duration of 0 removes the cross-fade that the default item animator plays on
        // item changes, and the safe call skips this when no animator is set.
        findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator?.changeDuration = 0
    }

    override fun initData() {
        getNotifiction()
    }

    fun getNotifiction() {
        // Both callback branches cancel this indicator, so it is dismissed on success and on error
        // alike.
        showLoadingProgress("")
        mMainModel.getNotifiction("",object : BaseCallback<BaseResponse<List<NotifictionBean>>>{
            override fun onSuccess(result: BaseResponse<List<NotifictionBean>>) {
                cancelLoadingProgress()
                mMessageAdapter.updateData(result.data as MutableList<NotifictionBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    override fun initView(): Int {
        return R.layout.activity_message
    }
}
