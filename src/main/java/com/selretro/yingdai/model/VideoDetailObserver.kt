/*
 * Forwards one course's detail response from an Observable to a BaseCallback, splitting on the
 * response's isSuccess flag; stream exceptions arrive at the same onError as reported failures.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.CourseBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 视频详情的观察者
 */

class VideoDetailObserver(private val listener: BaseCallback<BaseResponse<CourseBean>>):Observer<BaseResponse<CourseBean>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseResponse<CourseBean>) {
        if(t.isSuccess) listener.onSuccess(t)
        else listener.onError(t.msg)
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    /**
     * Completion adds no callback.
     */
    override fun onComplete() {
    }

}
