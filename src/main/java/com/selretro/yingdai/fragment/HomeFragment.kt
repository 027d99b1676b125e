/*
 * Builds the home screen: a list of consult items, an auto-playing banner, a notification popup,
 * and entry points to search, messages, appointments, meetings and video consultation. bindEvent
 * wires the list adapter and click handlers, and initData starts three independent MainModel
 * requests whose callbacks fill the list, configure the banner and show the image dialog. The
 * meeting and video entries first request seven runtime permissions through EasyPermissions and
 * continue in the Boolean callback properties at the end of the class. Those callbacks are
 * properties initialized at construction, so they already exist when any click handler passes
 * them.
 */
package com.selretro.yingdai.fragment

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.activity.AppointmentActivity
import com.selretro.yingdai.activity.ConsultDetailsActivity
import com.selretro.yingdai.activity.GoodsDetailsActivity
import com.selretro.yingdai.activity.JoinmeetingActivity
import com.selretro.yingdai.activity.MessageActivity
import com.selretro.yingdai.activity.MoreConsultActivity
import com.selretro.yingdai.activity.NotificationActivity
import com.selretro.yingdai.activity.SearchConsultActivity
import com.selretro.yingdai.activity.VideoListActivity
import com.selretro.yingdai.adapter.ConsultAdapter
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.base.GlideImageLoader
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.BannerBean
import com.selretro.yingdai.bean.ConsultBean
import com.selretro.yingdai.bean.NotificationEntity
import com.selretro.yingdai.bean.VideoRoomBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.BtnDialog
import com.selretro.yingdai.dialog.HomeImageDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyPermissions
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.utils.Utils
import com.branevia.activity.VcsActivity
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus

class HomeFragment : BaseAppFragment() {

    /**
     * One model instance per fragment serves every request made here (consults, banner, meeting
     * creation and notification).
     */
    val mMainModel: MainModel = MainModel();
    private lateinit var mConsultAdapter: ConsultAdapter
    /**
     * Both dialogs stay null until first needed, then are created once and reused on later calls.
     */
    private var mBtnDialog: BtnDialog? = null
    private var mHomeImageDialog: HomeImageDialog? = null

    override fun initView() = R.layout.fragment_home
    override fun bindEvent() {
        // The adapter starts with an empty list; getConsultList replaces its contents through
        // updateData, so getConsultList needs bindEvent to have assigned this lateinit field
        // first.
        mConsultAdapter = ConsultAdapter(mContext, mutableListOf(), R.layout.adapter_consult)
        mConsultAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The clicked position indexes the adapter's current data, and the item's id is
                // the only value passed on to the details screen.
                val item = mConsultAdapter.getItem(position)
                bundle.putString("id", item.id)
                openActivity(ConsultDetailsActivity::class.java, bundle)
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mConsultAdapter
        // With nested scrolling turned off, this list does not take part in nested scrolling with
        // its parent.
        mRecyclerView.isNestedScrollingEnabled = false

        // A zero change duration makes item updates appear immediately instead of using the
        // animator's change animation.
        mRecyclerView.itemAnimator?.apply {
            changeDuration = 0
        }

        tvSearch.setOnClickListener { openActivity(SearchConsultActivity::class.java) }
        imMessage.setOnClickListener { openActivity(MessageActivity::class.java) }
        tvMore.setOnClickListener { openActivity(MoreConsultActivity::class.java) }
        llDial.setOnClickListener { EasyToast.DEFAULT.show("开发方案确认中...") }
        // Creating a meeting needs all seven permissions granted; createMeetingCallback then calls
        // getCreatemeting, and a refusal only shows a toast.
        llMeetNow.setOnClickListener { EasyPermissions.create(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
        ).callback(createMeetingCallback).request(mContext) }
        // Same permission set as creating a meeting, but success opens the join screen directly
        // without a server request.
        llJoinmeeting.setOnClickListener { EasyPermissions.create(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
        ).callback(joinMeetingCallback).request(mContext) }
        llAppointment.setOnClickListener { openActivity(AppointmentActivity::class.java) }
        tvVideo.setOnClickListener {
            var list = ArrayList<String>()
            list.add(Manifest.permission.CAMERA);
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
            list.add(Manifest.permission.VIBRATE);
            list.add(Manifest.permission.RECORD_AUDIO);
            list.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            // When Utils.isAnyDenied returns true, an explanation dialog is shown first and its
            // confirm button requests the permissions. Otherwise VideoListActivity opens directly.
            if(Utils.isAnyDenied(list, mContext)){
                showTitileDialog("安途法务需要您的同意，读取您的位置信息储存空间相机录制,以使得您使用视频咨询功能")
            }else {
                openActivity(VideoListActivity::class.java)
            }
        }
    }

    fun getBanner(type: Int){
        // The banner type is passed straight to the model; initData asks for type 1. The
        // response's data must be non-null, because the !! throws otherwise.
        mMainModel.getBanner(type, object : BaseCallback<BaseResponse<List<BannerBean>>>{
            override fun onSuccess(result: BaseResponse<List<BannerBean>>) {
                banner(result.data!!);
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message);
            }

        })
    }

    /**
     * Each banner entry's image path is appended to a fixed URL prefix, and the resulting list
     * keeps the same order as data. That shared order lets a click position index back into data.
     */
    fun banner(data: List<BannerBean>){
        var list = ArrayList<String>();
        for (item in data){
            list.add("https://cdn.example/"+item.image)
        }
        bannerCount.setOnBannerListener { position ->
            val bundle = Bundle()
            bundle.putString("id", data[position].id)
            // The jump code picks the action: "1" opens goods details and "2" opens consult
            // details, both with the item's id. "3" posts EventBean 90002 on the default EventBus,
            // and any other value does nothing.
            when (data[position].jump) {
                "1" -> openActivity(GoodsDetailsActivity::class.java, bundle)
                "2" -> openActivity(ConsultDetailsActivity::class.java, bundle)
                "3" -> EventBus.getDefault().post(EventBean(90002, ""))
            }
        }
        // The banner is sized from the screen width given by the window's default display.
        val systemService = mContext.getSystemService(Context.WINDOW_SERVICE)
        var wm = systemService as WindowManager
        val width = wm.defaultDisplay.width
        //设置高度
        var fl = bannerCount.layoutParams as FrameLayout.LayoutParams
        fl?.apply {
            this.width = width;
            // The height is half the width, so a 1080-pixel-wide display gives a 540-pixel-tall
            // banner.
            this.height = width / 2;
        }
        bannerCount.layoutParams = fl
        //设置banner样式
        bannerCount.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        bannerCount.setImageLoader(GlideImageLoader());
        //设置图片集合
        bannerCount.setImages(list);
        //设置banner动画效果
        bannerCount.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        bannerCount.isAutoPlay(true);
        //设置轮播时间
        bannerCount.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        bannerCount.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        bannerCount.start();
    }

    /**
     * The three requests are started one after another without waiting, so their callbacks may
     * arrive in any order.
     */
    override fun initData() {
        getConsultList()
        getBanner(1)
        getNotification()
    }

    fun getConsultList(){
        // The loading indicator is dismissed in both the success and error callbacks, so it never
        // outlives the request. The two empty strings are passed to the model unchanged.
        showLoadingProgress("")
        mMainModel.getConsultList("", "", object : BaseCallback<BaseResponse<List<ConsultBean>>>{
            override fun onSuccess(result: BaseResponse<List<ConsultBean>>) {
                cancelLoadingProgress()
                // updateData receives the whole response list, so the list shows only the latest
                // result.
                mConsultAdapter.updateData(result.data!!)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    fun getCreatemeting(){
        showLoadingProgress("");
        mMainModel.getCreatemeting(object : BaseCallback<BaseResponse<VideoRoomBean>>{
            override fun onSuccess(result: BaseResponse<VideoRoomBean>) {
                cancelLoadingProgress();
                val bundle = Bundle();
                // The call address has the form "VCS:" + value2 + "@" + url. For example, value2
                // "1234" and url "host" give "VCS:1234@host"; value3 becomes the call name.
                bundle.putString("callAddress", "VCS:"+result.data?.value2+"@"+result.data?.url)
                bundle.putString("callName", result.data?.value3)
                bundle.putString("terminalName", "用户名")
                openActivity(VcsActivity::class.java, bundle);
            }

            override fun onError(message: String) {
                cancelLoadingProgress();
                EasyToast.DEFAULT.show(message);
            }

        })
    }

    fun getNotification(){
        mMainModel.getNotification(object : BaseCallback<BaseResponse<NotificationEntity>>{
            override fun onSuccess(result: BaseResponse<NotificationEntity>) {
                // Missing image or content values are replaced with empty strings before the
                // dialog is shown.
                showHomeImageDialog(result.data!!.image ?: "", result.data!!.content ?: "");
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message);
            }
        })
    }

    /**
     * Every call gives the reused dialog a new listener that captures this call's content.
     * Confirming opens NotificationActivity with that content, and cancelling does nothing.
     */
    fun showHomeImageDialog(image: String, content: String){
        if (mHomeImageDialog == null) {
            mHomeImageDialog = HomeImageDialog(mContext)
        }
        mHomeImageDialog?.showView(image, object : HomeImageDialog.DialogEvent{
            override fun onStart() {
                var bundle = Bundle()
                bundle.putString("content", content)
                openActivity(NotificationActivity::class.java, bundle)
            }

            override fun onCancel() {
            }

        })
    }

    /**
     * Shows the explanation text in a reused button dialog. Only its confirm action requests the
     * permissions, and the result goes to videoListCallback.
     */
    fun showTitileDialog(text: String) {
        if (mBtnDialog == null) {
            mBtnDialog = BtnDialog(mContext)
        }
        if (mBtnDialog != null) {
            mBtnDialog?.showView(text, object : BtnDialog.DialogEvent {
                override fun onStart() {
                    EasyPermissions.create(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS
                    ).callback(videoListCallback).request(mContext)
                }

                override fun onCancel() {
                }
            })
        }
    }

    // 会议通话请求权限返回
    private val joinMeetingCallback: (Boolean) -> Unit = { success: Boolean ->
        when (success) {
            // A refusal only shows a toast, and the user can tap the entry again to ask again.
            false -> EasyToast.DEFAULT.show("权限已被拒绝")
            true -> {
                openActivity(JoinmeetingActivity::class.java)
            }
        }
    }

    /**
     * Reached only after the meeting-creation permission request, and a grant is what leads to the
     * server call for a new room.
     */
    private val createMeetingCallback: (Boolean) -> Unit = { success: Boolean ->
        when (success) {
            false -> EasyToast.DEFAULT.show("权限已被拒绝")
            true -> {
                getCreatemeting();
            }
        }
    }

    /**
     * Reached from the explanation dialog's confirm button, and a grant opens the same video list
     * that tvVideo opens when nothing is denied.
     */
    private val videoListCallback: (Boolean) -> Unit = { success: Boolean ->
        when (success) {
            false -> EasyToast.DEFAULT.show("权限已被拒绝")
            true -> {
                openActivity(VideoListActivity::class.java)
            }
        }
    }

}
