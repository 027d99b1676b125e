/*
 * Tracks back presses in a two-second window: the first press shows a toast and returns false, and
 * a second press inside the window cancels the timer and toast and returns true.
 */
package com.selretro.yingdai.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.Toast

class DoubleExitUtil(private val mActivity: Activity) {

    private var isOnKeyBacking: Boolean = false
    private val mHandler: Handler
    private var mBackToast: Toast? = null

    /**
     * Runs 2000 ms after the first press to close the window and hide the toast.
     */
    private val onBackTimeRunnable = Runnable {
        isOnKeyBacking = false
        if (mBackToast != null) {
            mBackToast!!.cancel()
        }
    }

    init {
        mHandler = Handler(Looper.getMainLooper())
    }

    fun onKeyDown(keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOnKeyBacking) {
                mHandler.removeCallbacks(onBackTimeRunnable)
                if (mBackToast != null) {
                    mBackToast!!.cancel()
                }
                return true
            } else {
                isOnKeyBacking = true
                // The toast is built once and reused on later first presses.
                if (mBackToast == null) {
                    mBackToast = Toast.makeText(mActivity, "双击退出", Toast.LENGTH_LONG)
                }
                mBackToast!!.show()
                mHandler.postDelayed(onBackTimeRunnable, 2000)
                return false
            }
        }
        return false
    }
}
