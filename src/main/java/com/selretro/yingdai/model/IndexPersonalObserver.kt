/*
 * Links an RxJava stream of responses holding a PersonalBean to a BaseCallback, so the listener
 * gets either the full response or an error text.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.base.PersonalBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class IndexPersonalObserver(private val listener: BaseCallback<BaseResponse<PersonalBean>>):
    Observer<BaseResponse<PersonalBean>> {
    override fun onSubscribe(d: Disposable) {

    }

    /**
     * A false isSuccess sends only msg onward, so the listener never sees the PersonalBean in that
     * case.
     */
    override fun onNext(t: BaseResponse<PersonalBean>) {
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
