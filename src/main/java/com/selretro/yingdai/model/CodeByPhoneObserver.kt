/*
 * RxJava observer for the SMS code reply. A reply with a success code goes to onSuccess whole; any
 * other reply, or a stream error, goes to onError as text.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @ClassName:       CodeByPhoneObserver
 * Hands the answer of the SMS code request to the listener.
 */
class CodeByPhoneObserver(private val listener: BaseCallback<BaseResponse<String>>) :
    Observer<BaseResponse<String>> {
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
        // A Throwable without a message gives the text "null" here, because toString is called on
        // a null String.
        listener.onError(e.message.toString())
    }
}
