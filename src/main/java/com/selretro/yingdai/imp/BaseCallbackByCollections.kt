/*
 * Callback pair reporting a request's list result or error message.
 */
package com.selretro.yingdai.imp

interface BaseCallbackByCollections<T> {

    // 数据请求成功
    public fun onSuccess(result: List<T>)


    // 数据请求错误
    public fun onError(message: String)

}
