/*
 * Routes an RxJava stream of banner-list responses to a BaseCallback, passing the full response on
 * success and only its msg text on failure.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.BannerBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @ClassName:       BannerObserver
 */
class BannerObserver(
    private val listener: BaseCallback<BaseResponse<List<BannerBean>>>
) : Observer<BaseResponse<List<BannerBean>>> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<BannerBean>>) {
        // The list is not inspected here, so an empty banner list still counts as success when
        // isSuccess is true.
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
