/*
 * Lists rooms from MainModel.getMeetinigSel. Tapping one starts VcsActivity with a call address,
 * call name and terminal name, using request code 10000. bindEvent builds the adapter and click
 * handling first. initData then loads the rooms, showing a progress dialog that both callbacks
 * dismiss. When the started activity finishes with RESULT_OK, onActivityResult reads an int code
 * and a message from the returned intent and shows them in a toast.
 */
package com.selretro.yingdai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.VideoRoomAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.VideoRoomBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.branevia.activity.VcsActivity
import kotlinx.android.synthetic.main.activity_video_list.*

class VideoListActivity : BaseAppActivity() {

    // Assigned in bindEvent. Both the click listener and the fetch callback depend on it being set
    // first.
    private lateinit var mVideoRoomAdapter: VideoRoomAdapter
    val mMainModel = MainModel()
    // These two keys name the extras read from the result intent in onActivityResult.
    private val RESULT_CODE = "result_code"
    private val RESULT_MSG = "result_msg"

    override fun initView(): Int {
        return R.layout.activity_video_list
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        var tv = findViewById<TextView>(R.id.tvTitle)
        tv.text = "法律咨询"
        var iv = findViewById<ImageView>(R.id.ivReturn)
        iv.setOnClickListener(View.OnClickListener {
            ActivityStackManager.getInstances().finish()
        })

        mVideoRoomAdapter = VideoRoomAdapter(mContext,
            ArrayList<VideoRoomBean>(),
            R.layout.adapter_video_room)
        mVideoRoomAdapter.setOnItemClickListener(object :
            MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int
            ) {
                val bundle = Bundle()
                // The address is "VCS:" + value2 + "@" + url of the tapped room. For example,
                // value2 "123" and url "host" give "VCS:123@host". Both getItem calls use the same
                // position, so they read the same bean.
                bundle.putString("callAddress",
                    "VCS:" + (mVideoRoomAdapter.getItem(
                        position) as VideoRoomBean).value2 + "@" + (mVideoRoomAdapter.getItem(
                        position) as VideoRoomBean).url)
                // The call name comes from the room's value3.
                bundle.putString("callName",(mVideoRoomAdapter.getItem(
                    position) as VideoRoomBean).value3)
                bundle.putString("terminalName","用户名")
                // Request code 10000 is passed, but onActivityResult never checks it. Any
                // RESULT_OK result delivered to this activity is therefore shown.
                openActivity(VcsActivity::class.java, bundle,10000)
            }
        })
        // With no orientation set, LinearLayoutManager lays the rooms out vertically.
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mVideoRoomAdapter
        mRecyclerView.isNestedScrollingEnabled = false//禁用滑动冲突
        val animator = mRecyclerView.getItemAnimator()
        if (animator != null) {
            animator.changeDuration = 0//减少刷新跳动
        }
    }

    override fun initData() {
        getMeetinigSel()
    }

    fun getMeetinigSel(){
        showLoadingProgress("")
        mMainModel.getMeetinigSel(object: BaseCallback<BaseResponse<List<VideoRoomBean>>>{
            override fun onSuccess(result: BaseResponse<List<VideoRoomBean>>) {
                cancelLoadingProgress()
                // Replaces the whole adapter list with the rooms returned by the server.
                mVideoRoomAdapter.updateData(result.data as MutableList<VideoRoomBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancel, is ignored without a message.
        if (resultCode == RESULT_OK) {
            // Despite its name, this holds the int result code, which is 0 when the extra is
            // missing. For example, code 0 and message "ok" produce the toast
            // "code==>0;;msg==>ok".
            val bundle = data!!.getIntExtra(RESULT_CODE, 0)
            // Null if the extra is absent. String concatenation then prints it as "null" in the
            // toast.
            val s = data.getStringExtra(RESULT_MSG)
            Toast.makeText(this,"code==>" + bundle + ";;msg==>" + s,
                Toast.LENGTH_SHORT).show()
        }
    }
}
