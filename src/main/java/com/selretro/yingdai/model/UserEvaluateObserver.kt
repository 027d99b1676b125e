/*
 * Adapts a BaseResponse<String> RxJava stream to a BaseCallback. onSuccess gets the whole
 * response, and onError gets either msg or the exception text.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserEvaluateObserver(private val listener: BaseCallback<BaseResponse<String>>) : Observer<BaseResponse<String>> {

    override fun onComplete() {

    }

    /**
     * Nothing happens on subscribe or complete; only onNext and onError reach the listener.
     */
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
        listener.onError(e.message.toString())
    }

}
