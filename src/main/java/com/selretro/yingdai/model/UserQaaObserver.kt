/*
 * Turns each RxJava emission of a question-list response into one BaseCallback call, routing by
 * the response's own success flag.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.UserQaaBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserQaaObserver(private val listener: BaseCallback<BaseResponse<List<UserQaaBean>>>):Observer<BaseResponse<List<UserQaaBean>>> {
    override fun onSubscribe(d: Disposable) {
    }

    /**
     * A response that arrives but reports failure still goes to the listener's error path,
     * carrying only its msg.
     */
    override fun onNext(t: BaseResponse<List<UserQaaBean>>) {
        if(t.isSuccess) listener.onSuccess(t)
        else listener.onError(t.msg)
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    override fun onComplete() {
    }

}
