/*
 * Adapts an RxJava stream of string-payload responses to a BaseCallback, so the caller gets
 * success or error callbacks instead of raw Observer events.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserPAnswerObserver(private val listener: BaseCallback<BaseResponse<String>>):Observer<BaseResponse<String>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseResponse<String>) {
        if(t.isSuccess) listener.onSuccess(t)
        else listener.onError(t.msg)
    }

    override fun onError(e: Throwable) {
        // A null exception message becomes the text "null" through Kotlin's nullable toString.
        listener.onError(e.message.toString())
    }

    override fun onComplete() {
    }

}
