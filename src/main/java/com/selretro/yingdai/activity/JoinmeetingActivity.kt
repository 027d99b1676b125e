/*
 * Lets the user type a room number, looks the room up through MainModel and opens VcsActivity with
 * a call address and name built from the reply. An empty field shows a toast and sends no request;
 * a loading indicator covers the request and is cancelled in both callbacks.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.VideoRoomBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.branevia.activity.VcsActivity
import kotlinx.android.synthetic.main.activity_join_meeting.*

/**
 * 加入会议
 */
class JoinmeetingActivity : BaseAppActivity() {
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.activity_join_meeting
    }


    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "多方会议"
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        tvAdd.setOnClickListener {
            val name = etNumber.text.toString()
            if (TextUtils.isEmpty(name)) {
                EasyToast.DEFAULT.show("请输入房间号")
            } else {
                // Only non-empty text gets here, since TextUtils.isEmpty catches both null and "".
                getJoinmeeting(name)
            }
        }
    }

    /**
     * 按房间号获取会议信息并进入会议
     * @param number 房间号
     */
    fun getJoinmeeting(number: String) {
        showLoadingProgress("")
        mMainModel.getJoinmeeting(number, object : BaseCallback<BaseResponse<VideoRoomBean>> {
            override fun onSuccess(result: BaseResponse<VideoRoomBean>) {
                cancelLoadingProgress()
                val bundle = Bundle()
                // The address is "VCS:" + value2 + "@" + url, e.g. value2 1234 and url host give
                // "VCS:1234@host"; if data is null, both parts become the text "null".
                bundle.putString("callAddress", "VCS:" + result.data?.value2.toString() + "@" + result.data?.url)
                // The call name is value3 and is null when data is null.
                bundle.putString("callName", result.data?.value3)
                // The terminal name is the same fixed text for every user.
                bundle.putString("terminalName", "用户名")
                openActivity(VcsActivity::class.java, bundle)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    // Nothing loads on start; all work begins from the add button.
    override fun initData() {
    }


}
