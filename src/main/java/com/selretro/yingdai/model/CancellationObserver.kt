/*
 * Connects an RxJava stream of string-payload responses to a BaseCallback, so the caller receives
 * either the successful response or an error string.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @ClassName:       CancellationObserver
 */
class CancellationObserver(private val listener: BaseCallback<BaseResponse<String>>) :
    Observer<BaseResponse<String>> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<String>) {
        // isSuccess decides the branch, and msg is passed on only in the failure branch.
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
