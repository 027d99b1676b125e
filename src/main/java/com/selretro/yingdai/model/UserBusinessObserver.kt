/*
 * Bridges a BaseResponse<ShopBean> RxJava stream to a BaseCallback, delivering the full response
 * on success and only a message string for failed responses or thrown errors.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.ShopBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserBusinessObserver(private val listener: BaseCallback<BaseResponse<ShopBean>>) : Observer<BaseResponse<ShopBean>> {


    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<ShopBean>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else {
            listener.onError(t.msg)
        }
    }

    override fun onError(e: Throwable) {
        // Kotlin's toString on a nullable String returns "null" when the exception carries no
        // message.
        listener.onError(e.message.toString())
    }
}
