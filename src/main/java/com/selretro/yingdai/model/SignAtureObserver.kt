/*
 * Turns RxJava events for a BaseResponse<String> stream into BaseCallback calls. onComplete and
 * onSubscribe do nothing, so the listener hears only from onNext and onError.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SignAtureObserver(private val listener: BaseCallback<BaseResponse<String>>) : Observer<BaseResponse<String>> {


    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<String>) {
        // isSuccess alone picks the branch, and onSuccess receives the whole response rather than
        // just its data.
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
