/*
 * Maps a network or parsing Throwable to a user-facing message string. Timeouts, refused
 * connections, unknown hosts and JSON parse errors get fixed messages, as do Fault and Retrofit
 * HttpException codes 404, 500 and 501. Other Fault codes and other throwables fall back to the
 * exception message, and a null throwable gives an empty string. One lazily created instance
 * serves all callers.
 */
package com.selretro.yingdai.client

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ClientErrorEncode {

    fun errorEncode(throwable: Throwable?):String{
        var errorMessage = ""
        if (throwable == null) {
            return errorMessage
        }
        // These two types are checked first, so they win over every later branch.
        if (throwable is SocketTimeoutException || throwable is ConnectException) {
            errorMessage = "网络中断，请检查您的网络状态"
        } else {
            if (throwable is Fault) {
                val fault = throwable
                if (fault.errorCode == 404) {
                    errorMessage = "无效链接 404"
                    return errorMessage
                } else if (fault.errorCode == 500) {
                    errorMessage = "服务异常 500"
                    return errorMessage
                } else if (fault.errorCode == 501) {
                    errorMessage = "服务异常 501"
                } else {
                    // A null message becomes an empty string.
                    errorMessage = throwable.message ?: ""
                }
            } else {
                if (throwable is UnknownHostException) {
                    errorMessage = "请检查您的网络状态"
                    return errorMessage
                } else if (throwable is JsonParseException) {//数据类型异常

                    errorMessage = "数据解析失败"

                } else if (throwable is HttpException) {

                    // HttpException codes other than 404, 500 and 501 leave the message empty; for
                    // example, a 403 returns an empty string.
                    if (throwable.code() == 404) {
                        errorMessage = "无效链接 404"
                        return errorMessage
                    } else if (throwable.code() == 500) {
                        errorMessage = "服务异常 500"
                        return errorMessage
                    } else if (throwable.code() == 501) {
                        errorMessage = "服务异常 501"
                    }
                } else {
                    errorMessage = throwable.message ?: errorMessage
                }
            }
        }
        return errorMessage

    }



    companion object {
        val instance : ClientErrorEncode by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ClientErrorEncode() }

    }

}
