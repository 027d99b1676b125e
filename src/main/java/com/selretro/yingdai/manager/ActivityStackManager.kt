package com.selretro.yingdai.manager

import android.app.Activity

/**
 * The app's open activities, oldest first. The base activities add themselves in onCreate and
 * remove themselves in onDestroy.
 */
class ActivityStackManager private constructor() {

    /**
     * Touched from onCreate and onDestroy, which run on the main thread.
     */
    private val activities = ArrayList<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    //栈顶activity
    fun top(): Activity? = activities.lastOrNull()

    //关闭栈顶activity
    fun finish() {
        top()?.finish()
    }

    fun finish(activity: Activity) {
        activity.finish()
    }

    //关闭该类的所有activity
    fun finish(clazz: Class<*>) {
        // The class must match exactly, so subclasses of clazz stay open; filter builds a new
        // list, so removals do not disturb the loop.
        activities.filter { it.javaClass == clazz }.forEach { it.finish() }
    }

    fun finishAll() {
        // Iterates over a copy, so a remove() during the loop cannot change the list being walked.
        ArrayList(activities).forEach { it.finish() }
    }

    companion object {
        // Both ActivityStackManager.instances and getInstances() are used.
        @JvmField
        val instances = ActivityStackManager()

        @JvmStatic
        fun getInstances(): ActivityStackManager = instances
    }
}
