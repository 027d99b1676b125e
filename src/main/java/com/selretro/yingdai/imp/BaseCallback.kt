/*
 * Callback pair reporting a request's single result or its error message.
 */
package com.selretro.yingdai.imp

interface BaseCallback<T> {

    // 数据请求成功
    public fun onSuccess(result: T)


    // 数据请求错误
    public fun onError(message: String)

}
