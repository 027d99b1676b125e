package com.selretro.yingdai.base

import androidx.fragment.app.Fragment

//基类Fragment: swaps child fragments inside the container getContentId()
abstract class BaseAppChildFragment : BaseAppFragment() {

    //fragment容器id
    abstract fun getContentId(): Int

    fun toggleFragment(clazz: Class<out Fragment>) {
        // The child manager keeps these pages inside this fragment, apart from the activity's
        // fragments.
        childFragmentManager.toggleFragment(getContentId(), clazz)
    }
}
