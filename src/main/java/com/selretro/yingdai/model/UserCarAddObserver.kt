/*
 * Converts RxJava notifications for a BaseResponse of CarAddBean lists into BaseCallback calls.
 * isSuccess selects onSuccess; otherwise the response msg, or the exception message, goes to
 * onError.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.CarAddBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserCarAddObserver(private val listener: BaseCallback<BaseResponse<List<CarAddBean>>>) : Observer<BaseResponse<List<CarAddBean>>> {

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    /**
     * Each emitted response triggers exactly one listener call, either onSuccess or onError.
     */
    override fun onNext(t: BaseResponse<List<CarAddBean>>) {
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
