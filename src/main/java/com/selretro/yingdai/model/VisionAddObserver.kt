/*
 * Passes string-payload responses from an RxJava stream to a BaseCallback, where onSuccess gets a
 * response whose isSuccess flag holds and onError gets either its msg or the exception's message.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VisionAddObserver(private val listener: BaseCallback<BaseResponse<String>>):Observer<BaseResponse<String>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseResponse<String>) {
        if(t.isSuccess) listener.onSuccess(t)
        else listener.onError(t.msg)
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    override fun onComplete() {
    }

}
