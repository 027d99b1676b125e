/*
 * Adapts an RxJava stream of BaseResponse holding AddressEntity lists to a BaseCallback, splitting
 * each response by isSuccess and turning stream exceptions into message text for onError.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.AddressEntity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserAddressObserver(private val listener: BaseCallback<BaseResponse<List<AddressEntity>>>) : Observer<BaseResponse<List<AddressEntity>>> {

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<AddressEntity>>) {
        // Only the flag decides, so an empty address list under isSuccess is still delivered to
        // onSuccess.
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
