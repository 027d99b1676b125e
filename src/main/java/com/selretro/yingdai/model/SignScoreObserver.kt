/*
 * Connects an RxJava stream of BaseResponse holding a list of SIgnScoreBean to a BaseCallback. The
 * listener gets the full response on success and a message string on any failure.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.SIgnScoreBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SignScoreObserver(private val listener: BaseCallback<BaseResponse<List<SIgnScoreBean>>>) : Observer<BaseResponse<List<SIgnScoreBean>>> {

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<SIgnScoreBean>>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else {
            // A failure reported by the server and a stream error (below) both end in onError with
            // text only.
            listener.onError(t.msg)
        }
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }
}
