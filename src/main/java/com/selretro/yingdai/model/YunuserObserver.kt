/*
 * Hands list responses of YunuserBean from an RxJava Observer to a BaseCallback, choosing
 * onSuccess or onError for each emission from the response's isSuccess flag.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.YunuserBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class YunuserObserver(private val listener: BaseCallback<BaseResponse<List<YunuserBean>>>):Observer<BaseResponse<List<YunuserBean>>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseResponse<List<YunuserBean>>) {
        if(t.isSuccess) listener.onSuccess(t)
        else listener.onError(t.msg)
    }

    /**
     * Any Throwable from the stream reaches the listener only as its message text.
     */
    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    override fun onComplete() {
    }

}
