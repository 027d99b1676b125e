/*
 * Main tabbed screen that swaps five fragments from a custom radio group, runs a once-per-second
 * counter that triggers a date-based sign request after 600 ticks, and checks the app version at
 * start. The Handler runnable and getSign share cTime and rHandler: initData starts the ticks, and
 * either getSign or onDestroy cancels them. bindEvent registers on EventBus, and onDestroy
 * unregisters. Incoming events 90001 and 90002 select tabs, while most tab changes post event
 * 90016. The permission dialog's grant result reruns the version check.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppChildActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.BtnDialog
import com.selretro.yingdai.fragment.HomeFragment
import com.selretro.yingdai.fragment.MessageFragment
import com.selretro.yingdai.fragment.MyFragment
import com.selretro.yingdai.fragment.ServiceFragment
import com.selretro.yingdai.fragment.VideoFragment
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyPermissions
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.utils.DoubleExitUtil
import com.selretro.yingdai.version.ApkVersionManager
import com.selretro.yingdai.view.CaiNiaoRadioGroup
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar

class MainActivity : BaseAppChildActivity() {
    val mMainModel = MainModel()
    private val mApkVersionManager by lazy {
        ApkVersionManager()
    }
    private val mDoubleExitUtil: DoubleExitUtil by lazy {
        DoubleExitUtil(this)
    }
    val rHandler = Handler()
    private var cTime = 0L
    /**
     * Each run increments cTime and reposts itself one second later while cTime is below 600, so
     * it fires about 600 seconds after the first post. On the 600th run it calls getSign and does
     * not repost, so the counting stops. Any exception is only shown as a toast.
     */
    private val runnable = object : Runnable {
        override fun run() {
            try {
                cTime++
                if (cTime < 600) {
                    rHandler.postDelayed(this, 1000)
                } else {
                    val c: Calendar = Calendar.getInstance()
                    val year: Int = c.get(Calendar.YEAR) // 获取当前年份
                    // Calendar.MONTH is zero-based, so the +1 maps January from 0 to 1.
                    val month: Int = c.get(Calendar.MONTH) + 1 // 获取当前月份
                    val day: Int = c.get(Calendar.DAY_OF_MONTH)// 获取当前月份的日期号码
                    getSign(year, month, day)
                }
            } catch (e: Exception) {
                EasyToast.DEFAULT.show(e.toString())
            }
        }
    }

    /**
     * Removing callbacks first means a direct call also stops any pending tick. The numbers are
     * sent as plain strings, so 5 becomes "5" with no padding. A successful result is ignored, and
     * errors are toasted.
     */
    fun getSign(y: Int, m: Int, d: Int) {
        rHandler.removeCallbacks(runnable)
        mMainModel.getSign(y.toString(), m.toString(), d.toString(), object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {

            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })

    }

    override fun initData() {
        // The first tick is scheduled 1000 ms after initData, and the version check runs here and
        // again after a granted permission request.
        rHandler.postDelayed(runnable, 1000)
        mApkVersionManager.check(false)
        toggleFragment(HomeFragment::class.java)
    }

    private var mBtnDialog: BtnDialog? = null
    /**
     * The dialog is created on first use and reused afterwards. Its start button requests six
     * permissions, and the outcome goes to callback.
     */
    fun showTitileDialog(text: String) {
        if (mBtnDialog == null) {
            mBtnDialog = BtnDialog(mContext)
        }
        mBtnDialog?.showView(text, object :BtnDialog.DialogEvent{
            override fun onStart() {
                EasyPermissions.create(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
                    .callback(callback)
                    .request(mContext)
            }

            override fun onCancel() {

            }

        })
    }

    /**
     * The version check is repeated only when allow is true, and a refusal does nothing.
     */
    private val callback = { allow: Boolean ->
        if (allow) {
            mApkVersionManager.check(false)
        }
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Finishes the splash and login activities on the stack. The EventBus registration must be
        // balanced by the unregister in onDestroy.
        ActivityStackManager.instances.finish(LogoActivity::class.java)
        EventBus.getDefault().register(this)
        ActivityStackManager.instances.finish(LoginActivity::class.java)
        mRadioGroup.setOnCheckedChangeListener(object : CaiNiaoRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: CaiNiaoRadioGroup, checkedId: Int) {
                // Every tab except video posts EventBean(90016,"0") before switching. An unknown
                // id does nothing.
                when (checkedId) {
                    R.id.rbHome -> {
                        EventBus.getDefault().post(EventBean(90016,"0"))
                        toggleFragment(HomeFragment::class.java)
                    }
                    R.id.rbMessage -> {
                        EventBus.getDefault().post(EventBean(90016,"0"))
                        toggleFragment(MessageFragment::class.java)
                    }
                    R.id.rbService -> {
                        EventBus.getDefault().post(EventBean(90016,"0"))
                        toggleFragment(ServiceFragment::class.java)
                    }
                    R.id.rbVideo -> {
                        toggleFragment(VideoFragment::class.java)
                    }
                    R.id.rbMy -> {
                        EventBus.getDefault().post(EventBean(90016,"0"))
                        toggleFragment(MyFragment::class.java)
                    }
                    else -> {

                    }
                }
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first back press counts, since repeatCount 0 ignores auto-repeat. The press is
        // always consumed, and the app closes only when mDoubleExitUtil.onKeyDown returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            if (mDoubleExitUtil.onKeyDown(keyCode)) {
                ActivityStackManager.instances.finishAll()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getContentId(): Int {
        return R.id.frame
    }

    @Subscribe
    fun onEvent(bean: EventBean) {
        // Event 90001 checks the service tab, 90002 checks the video tab, and other types are
        // ignored.
        when (bean.eventType) {
            90001 -> {
                rbService.isChecked = true
            }
            90002 -> {
                rbVideo.isChecked = true
            }
        }
    }

    override fun initView(): Int {
        return R.layout.activity_main
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending tick so the runnable cannot fire or call getSign after this activity
        // is destroyed.
        rHandler.removeCallbacks(runnable)
        EventBus.getDefault().unregister(this)
    }

}
