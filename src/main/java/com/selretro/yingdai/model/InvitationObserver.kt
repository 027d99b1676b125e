/*
 * Sends a response holding an InvitationBean from an RxJava stream to a BaseCallback, dividing
 * outcomes by isSuccess, with stream errors reported as their message.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.InvitationBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class InvitationObserver(private val listener: BaseCallback<BaseResponse<InvitationBean>>):
    Observer<BaseResponse<InvitationBean>> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<InvitationBean>) {
        if(t.isSuccess){
            listener.onSuccess(t)
        }else{
            listener.onError(t.msg)
        }
    }

    /**
     * An exception with no message is passed to onError as the text "null".
     */
    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    override fun onComplete() {

    }
}
