/*
 * Passes each BaseResponse holding a GoodsBean list from an RxJava stream to a BaseCallback,
 * choosing onSuccess or onError by isSuccess, and converts stream exceptions into message strings.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.GoodsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class TuiJianGoodsObserver(private val listener: BaseCallback<BaseResponse<List<GoodsBean>>>) : Observer<BaseResponse<List<GoodsBean>>> {


    override fun onNext(t: BaseResponse<List<GoodsBean>>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else {
            listener.onError(t.msg)
        }
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    /**
     * Completion and subscription are ignored, so after a response the listener gets no further
     * call when the stream ends.
     */
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }
}
