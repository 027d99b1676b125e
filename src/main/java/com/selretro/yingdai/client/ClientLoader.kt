/*
 * Base for loaders that run Rx observables off the main thread and turn errors into messages.
 * observe subscribes and disposes on the io scheduler and delivers results on the Android main
 * thread. errorEncode applies the same type-and-code mapping as ClientErrorEncode.
 */
package com.selretro.yingdai.client

import com.google.gson.JsonParseException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

abstract class ClientLoader {

    /**
     * Upstream work and disposal run on io, while emissions reach subscribers on the main thread,
     * so callbacks can update views directly.
     */
    protected fun <T> observe(observable: Observable<T>): Observable<T> {
        return observable
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The result depends only on type and code. For example, an HttpException with code 500
     * returns the fixed 500 message, while a Fault with code 418 returns its own message, or an
     * empty string if that is null.
     */
    fun errorEncode(throwable: Throwable?): String {
        var errorMessage = ""
        if (throwable == null) {
            return errorMessage
        }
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
                    errorMessage = throwable.message ?: ""
                }
            } else {
                if (throwable is UnknownHostException) {
                    errorMessage = "请检查您的网络状态"
                    return errorMessage
                } else if (throwable is JsonParseException) { //数据类型异常
                    errorMessage = "数据解析失败"
                } else if (throwable is HttpException) {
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
                    // Any other throwable uses its message, or an empty string if that is null.
                    errorMessage = throwable.message ?: errorMessage
                }
            }
        }
        return errorMessage
    }
}
