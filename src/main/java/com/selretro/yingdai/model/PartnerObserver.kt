/*
 * Relays RxJava responses holding a PartnerBean list to a BaseCallback. A response that passes
 * isSuccess() goes to onSuccess; any other sends its msg to onError.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.PartnerBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PartnerObserver(val listener: BaseCallback<BaseResponse<List<PartnerBean>>>) : Observer<BaseResponse<List<PartnerBean>>> {
    override fun onComplete() {
    }
    override fun onNext(t: BaseResponse<List<PartnerBean>>) {
        if (t.isSuccess()) {
            listener.onSuccess(t)
        } else {
            listener.onError(t.msg)
        }
    }
    override fun onSubscribe(d: Disposable) {
    }
    /**
     * Throwables and failed responses both reach the listener as a single message string.
     */
    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }
}
