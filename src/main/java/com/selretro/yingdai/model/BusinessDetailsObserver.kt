/*
 * Feeds BusinessDetailsBean responses from an RxJava stream into a BaseCallback, forwarding each
 * one to onSuccess when isSuccess is true and its msg to onError otherwise.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.BusinessDetailsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @ClassName:       BusinessDetailsObserver
 */
class BusinessDetailsObserver(private val listener: BaseCallback<BaseResponse<BusinessDetailsBean>>) : Observer<BaseResponse<BusinessDetailsBean>> {
    /**
     * Completion triggers no callback, so a stream that completes without emitting leaves the
     * listener uncalled.
     */
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<BusinessDetailsBean>) {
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
