/*
 * Shows a non-cancelable progress dialog while ApkDownloadThread fetches the APK. start gives the
 * thread the version and a listener, starts it, and shows the dialog. Progress callbacks are
 * posted to the handler to move the bar. Success passes the version name to AppManager for
 * installing, and failure logs the message. Either way, the dialog then closes. The cancel button
 * notifies dialogEvent, stops the thread and dismisses.
 */
package com.selretro.yingdai.version

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BasicDialog
import com.selretro.yingdai.manager.AppManager
import com.selretro.yingdai.tools.EasyLog
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.view.FlikerProgressBar

class ApkDownloadDialog(context: Context) : BasicDialog(context) {

    private var dialogEvent: DialogEvent? = null

    /**
     * A no-argument Handler binds to the looper of the thread that builds the dialog, so posted
     * progress updates run there.
     */
    internal var handler: Handler = Handler()
    private var btnCancel: TextView? = null
    internal var downloadBar: FlikerProgressBar? = null

    /**
     * The thread is created on first use and kept for this dialog's lifetime.
     */
    private val mApkDownloadThread: ApkDownloadThread by lazy {
        ApkDownloadThread()
    }

    interface DialogEvent {
        fun onCancel()
    }


    override fun reader(context: Context, view: View) {
        setCancelable(false)
        downloadBar = view.findViewById(R.id.downloadBar)
        btnCancel = view.findViewById(R.id.btnCancel)
        btnCancel?.setOnClickListener {
            dialogEvent?.onCancel()
            // The thread is flagged as cancelled and then interrupted before the dialog goes away.
            mApkDownloadThread.cancelUpdate(true)
            mApkDownloadThread.interrupt()
            dismiss()
        }
    }

    fun showProgress(process: Float) {
        // Progress that arrives after the dialog has closed is dropped.
        if (isShowing) {
            downloadBar?.setProgress(process)
        }
    }

    override fun getView(): Int {
        return R.layout.apk_download_view
    }

    fun start(version: APkVersion) {
        if (!isShowing) {
            // Hiding cancel for a forced update, together with setCancelable(false), leaves the
            // user no way out until the download ends.
            if (version.isForce()) {
                btnCancel?.visibility = View.GONE
            } else {
                btnCancel?.visibility = View.VISIBLE
            }
            mApkDownloadThread.setVersion(version).setListener(object : ApkDownloadThread.DownloadListener {

                override fun onProgress(progress: Float) {
                    handler.post {
                        downloadBar?.setProgress(progress)
                    }
                }

                override fun onSuccess() {
                    EasyToast.DEFAULT.show("下载成功")
                    AppManager.instances.installApk(version.data.versionName)
                    dismiss()
                }

                override fun onError(message: String) {
                    EasyToast.DEFAULT.show("下载失败")
                    dismiss()
                    EasyLog.DEFAULT.e(message)
                }
            }).start()
            // Because of the isShowing guard, calling start again while the dialog is visible does
            // nothing.
            show()
        }
    }

}
