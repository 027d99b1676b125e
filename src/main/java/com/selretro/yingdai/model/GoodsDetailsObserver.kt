/*
 * Passes a response holding a GoodsDetailsBean from an RxJava stream to a BaseCallback, splitting
 * outcomes by the isSuccess flag, with stream exceptions reported as message text.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.GoodsDetailsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class GoodsDetailsObserver(private val listener: BaseCallback<BaseResponse<GoodsDetailsBean>>):
    Observer<BaseResponse<GoodsDetailsBean>> {
    override fun onSubscribe(d: Disposable) {

    }

    /**
     * On success the whole response goes to the listener; on failure only msg does, so the
     * GoodsDetailsBean is dropped.
     */
    override fun onNext(t: BaseResponse<GoodsDetailsBean>) {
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
