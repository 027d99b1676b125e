package com.selretro.yingdai.video

import android.view.View
import android.view.ViewGroup

object Utils {

    //把view从它的父布局中移除
    fun removeViewFormParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}
