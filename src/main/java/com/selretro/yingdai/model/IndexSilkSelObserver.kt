/*
 * Adapts an RxJava stream carrying a response with a SilkSelBean to a BaseCallback, passing
 * successful responses whole and reducing failures to message text.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.SilkSelBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class IndexSilkSelObserver(private val listener: BaseCallback<BaseResponse<SilkSelBean>>):
    Observer<BaseResponse<SilkSelBean>> {
    override fun onSubscribe(d: Disposable) {

    }

    /**
     * The branch depends only on isSuccess; the SilkSelBean is not checked here before it is
     * handed on.
     */
    override fun onNext(t: BaseResponse<SilkSelBean>) {
        if(t.isSuccess){
            listener.onSuccess(t)
        }else{
            listener.onError(t.msg)
        }
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    override fun onComplete() {

    }
}
