package com.selretro.yingdai.safe

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import java.util.WeakHashMap

/**
 * Delivers activity results to callbacks given with startActivity, instead of to the activity's
 * own onActivityResult. The base activities and fragments pass every result to dispatch.
 */
object EasyActivityResult {

    /**
     * Weak keys, so an activity that is destroyed without a dispatch does not keep its callbacks
     * in memory.
     */
    private val pending = WeakHashMap<Activity, SparseArray<(Int, Intent?) -> Unit>>()

    fun startActivity(activity: Activity, intent: Intent, requestCode: Int, callback: (resultCode: Int, data: Intent?) -> Unit) {
        // Starting again with the same requestCode replaces the earlier callback.
        pending.getOrPut(activity) { SparseArray() }.put(requestCode, callback)
        activity.startActivityForResult(intent, requestCode)
    }

    fun dispatch(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        val callbacks = pending[activity] ?: return
        val callback = callbacks[requestCode] ?: return
        // Removed before the call, so each callback runs at most once, even if it starts a new
        // request with the same code.
        callbacks.remove(requestCode)
        callback(resultCode, data)
    }
}
