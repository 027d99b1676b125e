package com.selretro.yingdai.safe

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper

/**
 * Shows and dismisses dialogs without crashing when the owning activity is finishing or gone.
 */
object SafeDialogHandle {

    fun safeShowDialog(dialog: Dialog?) {
        if (dialog == null || dialog.isShowing || !isAlive(dialog.context)) return
        try {
            dialog.show()
        } catch (e: RuntimeException) {
            // The window token went away between the check and show().
        }
    }

    fun safeDismissDialog(dialog: Dialog?) {
        if (dialog == null || !dialog.isShowing) return
        try {
            dialog.dismiss()
        } catch (e: RuntimeException) {
            // The window was already detached with its activity.
        }
    }

    private fun isAlive(context: Context): Boolean {
        var c: Context? = context
        // Unwraps themed and other wrappers until the Activity is found.
        while (c is ContextWrapper) {
            if (c is Activity) return !c.isFinishing && !c.isDestroyed
            c = c.baseContext
        }
        // A context with no activity behind it, such as the Application, counts as alive.
        return true
    }
}
