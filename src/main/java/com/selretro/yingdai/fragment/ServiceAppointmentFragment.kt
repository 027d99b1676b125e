/*
 * Lets the user join a video meeting by room number. initData asks for camera, storage, location,
 * vibration and audio permissions. The add button checks the typed number and calls
 * getJoinmeeting, whose successful lookup turns the returned room data into call parameters and
 * opens VcsActivity. A failed lookup shows the server message instead. A refused permission only
 * produces a toast and does not disable the button.
 */
package com.selretro.yingdai.fragment

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.bean.VideoRoomBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyPermissions
import com.selretro.yingdai.tools.EasyToast
import com.branevia.activity.VcsActivity

class ServiceAppointmentFragment : BaseAppFragment() {

    val mMainModel = MainModel()

    /**
     * Receives the permission result: true does nothing, and false shows a toast saying permission
     * was refused.
     */
    private val callback2: ((Boolean) -> Unit) = {
        if (!it) {
            EasyToast.DEFAULT.show("权限已被拒绝")
        }
    }

    override fun bindEvent() {
        requireView().findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            val number = requireView().findViewById<EditText>(R.id.etNumber).text.toString()
            // An empty field stops here with a prompt for the room number, so no request is sent;
            // whitespace-only text is not empty and still goes through.
            if (TextUtils.isEmpty(number)) {
                EasyToast.DEFAULT.show("请输入房间号")
            } else {
                getJoinmeeting(number)
            }
        }
    }

    override fun initData() {
        EasyPermissions.create(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS)
            .callback(callback2)
            .request(mContext)
    }

    fun getJoinmeeting(number: String) {
        showLoadingProgress("")
        mMainModel.getJoinmeeting(number, object : BaseCallback<BaseResponse<VideoRoomBean>> {
            override fun onSuccess(result: BaseResponse<VideoRoomBean>) {
                cancelLoadingProgress()
                val bundle = Bundle()
                // The address is built as "VCS:" + value2 + "@" + url, so value2 "8001" and url
                // "host" give "VCS:8001@host"; a null data or field is concatenated as the text
                // "null".
                bundle.putString("callAddress", "VCS:" + result.data?.value2 + "@" + result.data?.url)
                // The call name comes from value3 and is stored as null if data or value3 is null.
                bundle.putString("callName", result.data?.value3)
                // The terminal name is a fixed string, not taken from the response or the user.
                bundle.putString("terminalName", "用户名")
                openActivity(VcsActivity::class.java, bundle)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    override fun initView(): Int {
        return R.layout.fragment_service_appointment
    }
}
