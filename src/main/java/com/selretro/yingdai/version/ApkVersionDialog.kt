/*
 * Asks the user whether to update, showing the version string and the line-split notes. showView
 * stores the version and listener, fills the text views and shows the dialog. The update button
 * passes the stored version to onStartDownload, and the cancel button calls onCancel. Both buttons
 * then dismiss the dialog.
 */
package com.selretro.yingdai.version

import android.content.Context
import android.view.View
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BasicDialog

class ApkVersionDialog(context: Context) : BasicDialog(context) {
    private var mVersion: TextView? = null
    private var mDescription: TextView? = null
    private var btnCancel: TextView? = null


    private var listener: DialogEvent? = null
    private var version: APkVersion? = null


    /**
     * showView fills the views found here, and its ?. calls skip any view that is missing.
     */
    override fun reader(context: Context, view: View?) {
        setCancelable(false)
        mVersion = view?.findViewById(R.id.version)
        mDescription = view?.findViewById(R.id.description)
        btnCancel = view?.findViewById(R.id.btnCancel)
        btnCancel?.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        view?.findViewById<TextView>(R.id.update)
                ?.setOnClickListener {
                    // If no version was stored, the update button only dismisses the dialog.
                    version?.run {
                        listener?.onStartDownload(this)
                    }
                    dismiss()
                }
    }

    override fun getView(): Int {
        return R.layout.dialog_version_view
    }

    fun showView(version: APkVersion, listener: DialogEvent?) {
        // While the dialog is showing, a second call is ignored, so the first version and listener
        // stay in place.
        if (!isShowing) {
            this.version = version
            this.listener = listener
            mVersion?.text = "版本：" + version.data.version
            mDescription?.text = version.getVersionMessage()
            // A forced update hides cancel, leaving update as the only way to close the dialog.
            if (version.isForce()) {
                btnCancel?.visibility = View.GONE
            } else {
                btnCancel?.visibility = View.VISIBLE
            }
            show()
        }
    }

    interface DialogEvent {
        fun onStartDownload(version: APkVersion)
        fun onCancel()
    }

}
