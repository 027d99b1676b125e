package com.selretro.yingdai.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

//基类Activity: swaps fragments inside the container getContentId()
abstract class BaseAppChildActivity : BaseAppActivity() {

    //fragment容器id
    abstract fun getContentId(): Int

    //显示该类的fragment(首次显示时创建)，隐藏容器内其它fragment
    fun toggleFragment(clazz: Class<out Fragment>) {
        supportFragmentManager.toggleFragment(getContentId(), clazz)
    }
}

/**
 * One instance per class, tagged with the class name, so each page keeps its state while hidden.
 */
internal fun FragmentManager.toggleFragment(containerId: Int, clazz: Class<out Fragment>) {
    // The class name is the tag, so a second toggle to the same class finds and shows the existing
    // instance.
    val tag = clazz.name
    val transaction = beginTransaction()
    val target = findFragmentByTag(tag)
    for (fragment in fragments) {
        // Only visible fragments in this container are hidden. The target and fragments in other
        // containers are left alone.
        if (fragment !== target && fragment.id == containerId && !fragment.isHidden) {
            transaction.hide(fragment)
        }
    }
    if (target == null) {
        // Needs a public no-argument constructor, otherwise newInstance throws.
        transaction.add(containerId, clazz.getDeclaredConstructor().newInstance(), tag)
    } else {
        transaction.show(target)
    }
    // Allowing state loss avoids a crash when toggled after onSaveInstanceState, but the switch
    // can be lost on restore.
    transaction.commitAllowingStateLoss()
}
