/*
 * Builds request parameter maps seeded with the stored token, and shares one lazily created
 * instance.
 */
package com.selretro.yingdai.client

import android.util.ArrayMap
import com.selretro.yingdai.manager.SharedPreferencesManager

class BaseBiz {

    fun getBaseRequest(): ArrayMap<String, Any> {
        val map = ArrayMap<String,Any>()
        map["token"] = SharedPreferencesManager.loadString("TOKEN", "")
        return map
    }

    // MainModel reads it as baseRequest, ApkVersionManager as getBaseRequest().
    val baseRequest: ArrayMap<String, Any>
        /**
         * The JvmName stops this getter's JVM name from clashing with getBaseRequest().
         */
        @JvmName("baseRequestMap") get() = getBaseRequest()

    companion object {
        val instances: BaseBiz by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BaseBiz() }
    }

}
