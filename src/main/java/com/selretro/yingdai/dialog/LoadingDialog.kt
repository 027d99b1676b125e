/*
 * Wait dialog whose layout is inflated in init, so setTitle works as soon as the object exists,
 * even before show. Touches outside it do not close it.
 */
package com.selretro.yingdai.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.selretro.yingdai.R

class LoadingDialog(context: Context) : Dialog(context, R.style.Widget_APP_WaitDialog) {

    init {
        initDialog()
    }

    private fun initDialog() {
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_wait_dialog, null))
        setCanceledOnTouchOutside(false)
    }

    /**
     * A null or empty message hides the title view; any other text shows it.
     */
    override fun setTitle(message: CharSequence?) {
        findViewById<TextView>(R.id.title).visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.title).text = message
    }

    /**
     * The resource form shows the title without checking its text.
     */
    override fun setTitle(titleResId: Int) {
        findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title).setText(titleResId)
    }
}
