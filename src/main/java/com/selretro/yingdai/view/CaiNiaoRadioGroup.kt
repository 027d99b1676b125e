package com.selretro.yingdai.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A radio group whose RadioButtons may sit at any depth (e.g. inside a frame with a badge): at
 * most one of them is checked, and the listener hears the id of the newly checked one.
 */
class CaiNiaoRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: CaiNiaoRadioGroup, checkedId: Int)
    }

    private var listener: OnCheckedChangeListener? = null
    private var checkedId = View.NO_ID
    private var updating = false

    private val buttonListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (updating || !isChecked) return@OnCheckedChangeListener
        updating = true
        if (checkedId != View.NO_ID && checkedId != button.id) {
            findViewById<CompoundButton>(checkedId)?.isChecked = false
        }
        updating = false
        checkedId = button.id
        listener?.onCheckedChanged(this, checkedId)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bindButtons(this)
    }

    private fun bindButtons(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is RadioButton) {
                if (child.id == View.NO_ID) child.id = View.generateViewId()
                if (child.isChecked) {
                    if (checkedId == View.NO_ID) checkedId = child.id else child.isChecked = false
                }
                child.setOnCheckedChangeListener(buttonListener)
            } else if (child is ViewGroup) {
                bindButtons(child)
            }
        }
    }
}
