/*
 * Bridges an RxJava Observer to a BaseCallback. Each emitted BaseResponse<String> goes to
 * onSuccess when isSuccess holds; otherwise its msg goes to onError.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class RealNameObserver(private val listener: BaseCallback<BaseResponse<String>>) : Observer<BaseResponse<String>> {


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
        // toString turns a null exception message into the text "null", so the listener still
        // receives a string.
        listener.onError(e.message.toString())
    }

}
