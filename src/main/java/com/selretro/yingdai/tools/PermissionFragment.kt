package com.selretro.yingdai.tools

import android.content.pm.PackageManager
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Headless fragment that asks for permissions on behalf of its activity and hands each answer to
 * the callback of that request: true only when every permission was granted.
 */
class PermissionFragment : Fragment() {

    private val callbacks = SparseArray<(Boolean) -> Unit>()
    /**
     * Codes start at 1 and rise with each request, so overlapping requests keep separate
     * callbacks.
     */
    private var nextCode = 1

    @Suppress("DEPRECATION")
    fun request(permissions: Array<String>, callback: (Boolean) -> Unit) {
        val code = nextCode++
        callbacks.put(code, callback)
        requestPermissions(permissions, code)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Codes with no callback are ignored, for example after the fragment is recreated with an
        // empty callbacks array.
        val callback = callbacks[requestCode] ?: return
        callbacks.remove(requestCode)
        // An empty result, which Android gives when the request is interrupted, counts as denied.
        callback(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    companion object {
        private const val TAG = "EasyPermissions.PermissionFragment"

        fun of(activity: FragmentActivity): PermissionFragment {
            val manager = activity.supportFragmentManager
            (manager.findFragmentByTag(TAG) as? PermissionFragment)?.let { return it }
            return PermissionFragment().also {
                // commitNow attaches the fragment before the caller's request() reaches
                // requestPermissions.
                manager.beginTransaction().add(it, TAG).commitNow()
            }
        }
    }
}
