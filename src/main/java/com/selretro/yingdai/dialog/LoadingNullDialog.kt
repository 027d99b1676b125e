/*
 * Wait dialog built on layout_wait_dialog_null. Its content is set in init, so setTitle can be
 * called before show, and outside touches do not cancel it.
 */
package com.selretro.yingdai.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.selretro.yingdai.R

class LoadingNullDialog(context: Context) : Dialog(context, R.style.Widget_APP_WaitDialog) {

    init {
        initDialog()
    }

    private fun initDialog() {
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_wait_dialog_null, null))
        setCanceledOnTouchOutside(false)
    }

    /**
     * Empty or null text hides the title, anything else shows it.
     */
    override fun setTitle(message: CharSequence?) {
        findViewById<TextView>(R.id.title).visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.title).text = message
    }

    /**
     * Always shows the title, whatever the resource holds.
     */
    override fun setTitle(titleResId: Int) {
        findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title).setText(titleResId)
    }
}
