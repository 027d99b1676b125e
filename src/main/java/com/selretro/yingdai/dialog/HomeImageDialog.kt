/*
 * Shows one remote image as a dialog with two choices. Tapping the image reports onStart, the
 * cancel button reports onCancel, and each then dismisses. setCancelable(false) leaves these two
 * controls as the only way to close it.
 */
package com.selretro.yingdai.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BasicDialog

class HomeImageDialog(context: Context) : BasicDialog(context, R.style.BaseDialogStyle1) {
    private var listener: DialogEvent? = null

    override fun reader(c: Context?, v: View?) {
        setCancelable(false)
        v?.findViewById<ImageView>(R.id.btnCancel)?.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        v?.findViewById<ImageView>(R.id.btnOk)?.setOnClickListener {
            listener?.onStart()
            dismiss()
        }
    }

    /**
     * Ignored while already showing. The image path is appended to a fixed base URL and loaded
     * into the btnOk view itself, with a placeholder if loading fails.
     */
    fun showView(image: String, listener: DialogEvent?) {
        if (!isShowing) {
            this.listener = listener
            Glide.with(findViewById<ImageView>(R.id.btnOk).context)
                    .load("https://cdn.example/" + image)
                    .apply(RequestOptions().error(R.mipmap.zhanwei3).dontAnimate())
                    .into(findViewById<ImageView>(R.id.btnOk))
            show()
        }
    }

    override fun getView() = R.layout.dialog_home_image

    interface DialogEvent {
        fun onCancel()
        fun onStart()
    }
}
