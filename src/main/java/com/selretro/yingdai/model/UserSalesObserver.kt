/*
 * Bridges an Observable of sales-list responses to a BaseCallback, merging failures reported in a
 * response and thrown exceptions into the listener's single message-only error path.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.UserSalesBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserSalesObserver(private val listener: BaseCallback<BaseResponse<List<UserSalesBean>>>):Observer<BaseResponse<List<UserSalesBean>>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseResponse<List<UserSalesBean>>) {
        if(t.isSuccess) listener.onSuccess(t)
        else listener.onError(t.msg)
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    /**
     * Completion is not forwarded, so the listener hears nothing more.
     */
    override fun onComplete() {
    }

}
