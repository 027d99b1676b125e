package com.selretro.yingdai.tools

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {

    fun hideKeyboard(view: View) {
        // windowToken is null when the view is not attached; then nothing is hidden.
        imm(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * delayed waits a moment first, so a view whose window is just being shown can take focus.
     */
    fun showKeyboard(view: View, delayed: Boolean) {
        val show = Runnable {
            view.requestFocus()
            imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
        // The delay is 200 ms, and the Runnable runs on the view's UI thread.
        if (delayed) view.postDelayed(show, 200) else show.run()
    }

    private fun imm(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
