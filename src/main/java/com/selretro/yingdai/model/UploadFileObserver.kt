/*
 * Hands a BaseResponse of UpImageEntity from an RxJava stream to a BaseCallback. Responses not
 * marked isSuccess, and stream exceptions, are reported through onError as text.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.UpImageEntity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UploadFileObserver(private val listener: BaseCallback<BaseResponse<UpImageEntity>>) : Observer<BaseResponse<UpImageEntity>> {

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    /**
     * The listener receives the whole BaseResponse, not an unwrapped value.
     */
    override fun onNext(t: BaseResponse<UpImageEntity>) {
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
