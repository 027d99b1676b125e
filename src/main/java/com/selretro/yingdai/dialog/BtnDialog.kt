/*
 * A non-cancellable two-button dialog inflated from api_version_view. reader wires the description
 * and both buttons, and showView stores the listener, sets the text and shows the dialog. Each
 * button notifies the listener and then dismisses.
 */
package com.selretro.yingdai.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BasicDialog

class BtnDialog(context: Context) : BasicDialog(context, R.style.BaseDialogStyle1) {
    private var listener: DialogEvent? = null
    private var mDescription:TextView?=null

    override fun reader(context: Context, view: View?) {
        setCancelable(false)
        mDescription = view?.findViewById(R.id.versionInfo) as TextView?
        view?.findViewById<TextView>(R.id.btnCancel)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // With no listener set, the click only dismisses the dialog.
                listener?.onCancel()
                dismiss()
            }
        })
        view?.findViewById<TextView>(R.id.btnStart)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                listener?.onStart()
                dismiss()
            }

        })
    }

    fun showView(text:String,listener: DialogEvent?){
        // While the dialog is showing, calls are ignored, so neither the text nor the listener is
        // replaced. If mDescription is still null, the text is skipped.
        if(!isShowing){
            this.listener = listener
            mDescription?.text = text
            show()
        }
    }

    override fun getView(): Int {
        return R.layout.api_version_view
    }

    interface DialogEvent {
        fun onStart()
        fun onCancel()
    }
}
