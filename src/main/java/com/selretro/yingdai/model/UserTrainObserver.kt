/*
 * Relays string-payload responses from an RxJava Observer to a BaseCallback, calling onSuccess
 * with the whole response when its isSuccess flag holds and onError with its msg otherwise.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserTrainObserver(private val listener: BaseCallback<BaseResponse<String>>):Observer<BaseResponse<String>> {
    override fun onSubscribe(d: Disposable) {}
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
