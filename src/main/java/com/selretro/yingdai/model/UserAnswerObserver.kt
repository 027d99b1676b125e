/*
 * Sends each BaseResponse with a UserAnswerBean list from an RxJava stream to a BaseCallback.
 * Successful responses go to onSuccess, while the others and any stream failures become onError
 * strings.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.UserAnswerBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserAnswerObserver(private val listener: BaseCallback<BaseResponse<List<UserAnswerBean>>>) : Observer<BaseResponse<List<UserAnswerBean>>> {

    /**
     * Both lifecycle callbacks are empty, so completion is not reported and the Disposable is not
     * kept.
     */
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<UserAnswerBean>>) {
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
