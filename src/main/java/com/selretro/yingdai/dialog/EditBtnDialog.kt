/*
 * A non-cancellable dialog inflated from dialog_edit. showView stores the listener and opens the
 * dialog when it is not already showing. The start button passes the text field's current content
 * to onStart, while the cancel button only calls onCancel; both then dismiss.
 */
package com.selretro.yingdai.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BasicDialog

class EditBtnDialog(context: Context) : BasicDialog(context, R.style.BaseDialogStyle1) {

    private var listener: DialogEvent? = null
    private var mDescription:TextView?=null

    override fun reader(context: Context, view: View?) {
        setCancelable(false)
        mDescription = view?.findViewById(R.id.versionInfo) as TextView?
        view?.findViewById<TextView>(R.id.btnCancel)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                listener?.onCancel()
                dismiss()
            }
        })
        view?.findViewById<TextView>(R.id.btnStart)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The field is looked up on the dialog itself, not on the passed view. Its text
                // goes out as entered, so an empty field reaches onStart as "".
                val info = findViewById<EditText>(R.id.description).text.toString()
                listener?.onStart(info)
                dismiss()
            }

        })
    }

    fun showView(listener: EditBtnDialog.DialogEvent?){
        // A call made while the dialog is showing leaves the earlier listener in place. The text
        // field is not cleared here, so text from an earlier show can remain.
        if(!isShowing){
            this.listener = listener
            show()
        }
    }

    override fun getView(): Int {
        return R.layout.dialog_edit
    }

    interface DialogEvent {
        fun onStart(info:String)
        fun onCancel()
    }

}
