/*
 * Relays a BaseResponse<UserBean> from an RxJava stream to a BaseCallback. It calls onSuccess when
 * isSuccess holds, and calls onError with a message string otherwise or when the stream fails.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.UserBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserInfoObserver(private val listener: BaseCallback<BaseResponse<UserBean>>) : Observer<BaseResponse<UserBean>> {

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<UserBean>) {
        // The branch tests only isSuccess, not whether the response holds a UserBean.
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
