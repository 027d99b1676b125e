/*
 * Delivers course-list responses from an RxJava stream to a BaseCallback, passing the full
 * response on success so the listener reads the list itself.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.CourseBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserVideoObserver(private val listener: BaseCallback<BaseResponse<List<CourseBean>>>):Observer<BaseResponse<List<CourseBean>>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseResponse<List<CourseBean>>) {
        if(t.isSuccess) listener.onSuccess(t)
        else listener.onError(t.msg)
    }

    override fun onError(e: Throwable) {
        // An exception without a message reaches the listener as the string "null".
        listener.onError(e.message.toString())
    }

    override fun onComplete() {
    }

}
