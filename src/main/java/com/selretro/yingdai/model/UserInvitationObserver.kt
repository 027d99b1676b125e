/*
 * Links an RxJava stream of BaseResponse<InvitationBean> to a BaseCallback. A response flagged
 * isSuccess is passed on whole, while an unsuccessful one or a stream exception is reduced to
 * message text.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.InvitationBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserInvitationObserver(private val listener: BaseCallback<BaseResponse<InvitationBean>>) : Observer<BaseResponse<InvitationBean>> {

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<InvitationBean>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else {
            listener.onError(t.msg)
        }
    }

    override fun onError(e: Throwable) {
        // If the exception has a null message, onError receives the four-letter string "null".
        listener.onError(e.message.toString())
    }
}
