/*
 * OkHttp interceptor that sets a fixed set of headers on each outgoing request. Builder collects
 * the headers, and build() copies its map, so later addHeaderParams calls don't change
 * interceptors already built.
 */
package com.selretro.yingdai.client

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the same headers to every request.
 */
class HttpCommonInterceptor private constructor(private val headers: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        // header() replaces any existing value with the same name instead of adding a second one.
        headers.forEach { (name, value) -> request.header(name, value) }
        return chain.proceed(request.build())
    }

    class Builder {
        private val headers = LinkedHashMap<String, String>()

        fun addHeaderParams(name: String, value: String): Builder {
            headers[name] = value
            return this
        }

        fun build() = HttpCommonInterceptor(LinkedHashMap(headers))
    }
}
