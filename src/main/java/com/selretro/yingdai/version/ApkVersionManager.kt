/*
 * Checks a remote endpoint for a newer APK and, if one exists, shows an update dialog on the top
 * activity that can start a download dialog. check starts the flow: checkApkVersion sends the base
 * request through api and reports through a BaseCallback, whose success path shows the dialog and
 * whose error path may show a toast. The update dialog is kept in a field and reused on later
 * checks.
 */
package com.selretro.yingdai.version

import android.app.Activity
import app.constants.SystemUtils
import com.selretro.yingdai.client.BaseBiz
import com.selretro.yingdai.client.Client
import com.selretro.yingdai.client.ClientLoader
import com.selretro.yingdai.imp.API
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.tools.EasyToast
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ApkVersionManager : ClientLoader() {

    private var mApkVersionDialog: ApkVersionDialog? = null

    /**
     * The base URL is read from the yingdai.api system property, with a built-in default when it
     * is unset.
     */
    private val api = Client.INSTANCE.create(System.getProperty("yingdai.api", "http://update.example/"), API::class.java)
    private fun checkApkVersion(listener: BaseCallback<APkVersion>) {
        val baseRequest = BaseBiz.instances.getBaseRequest()
        val call = api.checkApkVersion(Client.INSTANCE.responseBodyFnc(baseRequest))
        observe(call).subscribe(object: Observer<APkVersion> {
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: APkVersion) {
                if (t.isSuccess()) {
                    // getDeviceScale is the version code of the installed build
                    if (t.data.apkCode > SystemUtils.getDeviceScale()) {
                        listener.onSuccess(t)
                    } else {
                        listener.onError("已是最新版本")
                    }
                } else {
                    listener.onError(t.msg)
                }
            }

            override fun onError(e: Throwable) {
                // Transport failures reach the same onError path as server-side failures, as a
                // message from errorEncode.
                listener.onError(errorEncode(e))
            }

        })
    }

    fun showVersionDialog(version: APkVersion) {
        val activity: Activity? = ActivityStackManager.instances.top()
        // When ActivityStackManager has no top activity, the dialog is not shown.
        activity?.run {
            if (mApkVersionDialog == null) {
                mApkVersionDialog = ApkVersionDialog(this)
            }
            mApkVersionDialog?.showView(version, object : ApkVersionDialog.DialogEvent {
                override fun onCancel() { }

                override fun onStartDownload(version: APkVersion) {
                    ApkDownloadDialog(activity).start(version)
                }
            })
        }
    }

    /**
     * @param showResult 是否提示检测结果
     */
    fun check(showResult: Boolean) {
        checkApkVersion(object: BaseCallback<APkVersion> {
            override fun onSuccess(result: APkVersion) {
                showVersionDialog(result)
            }

            override fun onError(message: String) {
                // When showResult is false, every failure is silent, including the
                // already-up-to-date case.
                if (showResult) {
                    EasyToast.DEFAULT.show(message)
                }
            }
        })
    }
}
