/*
 * Relays a BaseResponse carrying a list of SignBean from an RxJava stream to a BaseCallback,
 * sending successful responses to onSuccess and failure messages to onError.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.SignBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SignDataObserver(private val listener: BaseCallback<BaseResponse<List<SignBean>>>) : Observer<BaseResponse<List<SignBean>>> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<SignBean>>) {
        // Only the flag is checked, so an empty list with isSuccess set still counts as success.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else {
            listener.onError(t.msg)
        }
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

}
