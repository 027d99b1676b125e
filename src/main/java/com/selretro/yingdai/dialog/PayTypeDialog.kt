/*
 * Lets the user pick one of two payment methods and reports the choice as a code through
 * onPayType, with an empty string as the price argument. The two checkboxes act as a single-choice
 * group: every click first clears both with isNO and then re-checks the clicked one, so tapping
 * the already checked box leaves it checked. showView resets the choice to cbWXPay each time the
 * dialog opens.
 */
package com.selretro.yingdai.dialog

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BasicDialog

class PayTypeDialog(context: Context): BasicDialog(context) {
    private var listener: DialogEvent? = null
    /**
     * Code sent to onPayType: "2" for cbWXPay, "1" for cbALiPay.
     */
    private var payType = ""

    override fun reader(c: Context?, v: View?) {
        setCancelable(false)
        // Tapping the surrounding layout closes the dialog without reporting a choice.
        v?.findViewById<RelativeLayout>(R.id.rlBoom)?.setOnClickListener {
            dismiss()
        }
        v?.findViewById<LinearLayout>(R.id.llAll)?.setOnClickListener {
            // Intentionally empty: consumes clicks on the content area
        }
        findViewById<TextView>(R.id.tvPay).setOnClickListener {
            listener?.onPayType(payType, "")
            dismiss()
        }
        findViewById<CheckBox>(R.id.cbWXPay).setOnClickListener {
            isNO()
            findViewById<CheckBox>(R.id.cbWXPay).isChecked = true
            payType = "2"
        }
        findViewById<CheckBox>(R.id.cbALiPay).setOnClickListener {
            isNO()
            findViewById<CheckBox>(R.id.cbALiPay).isChecked = true
            payType = "1"
        }
    }

    fun showView(listener: DialogEvent?) {
        if (!isShowing) {
            this.listener = listener
            isNO()
            payType = "2"
            findViewById<CheckBox>(R.id.cbWXPay).isChecked = true
            show()
        }
    }

    fun isNO() {
        findViewById<CheckBox>(R.id.cbWXPay).isChecked = false
        findViewById<CheckBox>(R.id.cbALiPay).isChecked = false
    }

    override fun getView() = R.layout.dialog_pay_type

    interface DialogEvent {
        fun onPayType(type: String, price: String)
    }
}
