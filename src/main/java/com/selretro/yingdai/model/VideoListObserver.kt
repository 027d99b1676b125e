/*
 * Converts video-list responses emitted by RxJava into BaseCallback calls, handing over the
 * response on success and only a message on any failure.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.VideoListBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VideoListObserver(private val listener: BaseCallback<BaseResponse<List<VideoListBean>>>):Observer<BaseResponse<List<VideoListBean>>> {
    override fun onSubscribe(d: Disposable) {
    }

    /**
     * This check runs once per emission, so a stream that emits twice calls the listener twice.
     */
    override fun onNext(t: BaseResponse<List<VideoListBean>>) {
        if(t.isSuccess) listener.onSuccess(t)
        else listener.onError(t.msg)
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    override fun onComplete() {
    }

}
