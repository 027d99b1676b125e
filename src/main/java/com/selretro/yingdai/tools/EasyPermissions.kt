package com.selretro.yingdai.tools

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Runtime permission request: create(permissions).callback { allGranted -> }.request(activity).
 * The callback gets true at once when everything is already granted. The missing permissions go
 * through a RationalChain first and are then asked for by the activity's PermissionFragment.
 */
class EasyPermissions private constructor(private val permissions: Array<out String>) {

    private var callback: ((Boolean) -> Unit)? = null

    fun callback(callback: (Boolean) -> Unit): EasyPermissions {
        this.callback = callback
        return this
    }

    fun request(activity: Activity) {
        // With no callback set, the result is dropped, but the request still runs.
        val result: (Boolean) -> Unit = callback ?: {}
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            result(true)
            return
        }
        // PermissionFragment needs a FragmentActivity, so any other activity gets false without
        // any dialog.
        if (activity !is FragmentActivity) {
            result(false)
            return
        }
        val fragment = PermissionFragment.of(activity)
        // Only the denied permissions are asked for, all in one request. If the chain ends without
        // acceptance, the result is false and nothing is requested.
        RationalChain(denied.iterator(), fragment, null) { accept ->
            if (accept) fragment.request(denied.toTypedArray(), result) else result(false)
        }.process()
    }

    companion object {
        @JvmStatic
        fun create(vararg permissions: String): EasyPermissions = EasyPermissions(permissions)
    }
}
