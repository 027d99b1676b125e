/*
 * A non-cancelable agreement dialog whose layout comes from getView and whose four clickable views
 * report to a DialogEvent listener set by showView. The cancel and start views notify the listener
 * and then dismiss. The two agreement-link views only notify, so the dialog stays open while the
 * linked text is viewed.
 */
package com.selretro.yingdai.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.selretro.yingdai.R
import com.selretro.yingdai.base.BasicDialog

class ServiceAgreementDialog : BasicDialog {

    /**
     * Null until showView runs, so clicks before that reach no listener through the safe call.
     */
    private var listener: DialogEvent? = null

    private var mDescription: TextView? = null

    constructor(context: Context) : super(context)

    override fun reader(context: Context, view: View?) {
        // Back presses and outside taps cannot close the dialog, so the user must choose one of
        // the two buttons.
        isCancelable = false
        view?.findViewById<TextView>(R.id.btnCancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCancel()
                dismiss()
            }
        })

        view?.findViewById<TextView>(R.id.btnStart)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onStart()
                dismiss()
            }
        })

        view?.findViewById<TextView>(R.id.tvServiceAgreement)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onServiceAgreement()
            }
        })

        view?.findViewById<TextView>(R.id.tvPrivacyPolicy)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onPrivacyPolicy()
            }
        })
    }

    override fun getView(): Int = R.layout.dialog_service_agreement

    interface DialogEvent {

        /**
         * 点击取消按钮事件
         */
        fun onCancel()

        /**
         * 点击启动事件
         */
        fun onStart()

        /**
         * 用户服务协议
         */
        fun onServiceAgreement()

        /**
         * 隐私权政策
         */
        fun onPrivacyPolicy()
    }

    public fun showView(listener: DialogEvent) {
        // A second call while the dialog is visible is ignored and keeps the first listener.
        if (isShowing) {
            return
        }
        this.listener = listener
        show()
    }

}
