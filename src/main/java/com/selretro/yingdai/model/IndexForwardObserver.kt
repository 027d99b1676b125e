/*
 * Carries string responses from an RxJava stream to a BaseCallback, sending each one to onSuccess
 * or onError according to its isSuccess flag.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class IndexForwardObserver(private val listener: BaseCallback<BaseResponse<String>>):
    Observer<BaseResponse<String>> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<String>) {
        if(t.isSuccess){
            listener.onSuccess(t)
        }else{
            listener.onError(t.msg)
        }
    }

    /**
     * Stream failures reach the same onError as failed responses, so the listener cannot tell the
     * two apart.
     */
    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    override fun onComplete() {

    }
}
