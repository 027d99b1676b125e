/*
 * Adapts a BaseResponse<String> RxJava stream to a BaseCallback. Responses flagged isSuccess go to
 * onSuccess, and the others hand their msg to onError.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SignObserver(private val listener: BaseCallback<BaseResponse<String>>) : Observer<BaseResponse<String>> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<String>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else {
            listener.onError(t.msg)
        }
    }

    override fun onError(e: Throwable) {
        // If the Throwable has no message, toString gives the text "null" rather than passing null
        // on.
        listener.onError(e.message.toString())
    }

}
