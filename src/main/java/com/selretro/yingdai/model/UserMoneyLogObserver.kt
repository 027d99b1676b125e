/*
 * Passes BaseResponse values holding MoneyLogBean lists from an RxJava stream to a BaseCallback,
 * choosing onSuccess or onError by isSuccess and sending stream exceptions to onError as text.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.MoneyLogBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserMoneyLogObserver(private val listener: BaseCallback<BaseResponse<List<MoneyLogBean>>>) : Observer<BaseResponse<List<MoneyLogBean>>> {

    override fun onNext(t: BaseResponse<List<MoneyLogBean>>) {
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
     * No work is done on completion or subscribe, so the listener sees one call per response plus
     * any error.
     */
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }
}
