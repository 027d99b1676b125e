package com.selretro.yingdai.model

import com.selretro.yingdai.bean.LoginBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @ClassName:       LoginObserver
 * Hands the answer of log-in, register, WeChat log-in and password reset to the listener.
 */
class LoginObserver(private val listener: BaseCallback<BaseResponse<LoginBean>>) :
    Observer<BaseResponse<LoginBean>> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<LoginBean>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else {
            // The server's msg goes to onError; BaseResponse.getMsg() makes it never null.
            listener.onError(t.msg)
        }
    }

    override fun onError(e: Throwable) {
        // A transport failure; a null message arrives as the text "null".
        listener.onError(e.message.toString())
    }
}
