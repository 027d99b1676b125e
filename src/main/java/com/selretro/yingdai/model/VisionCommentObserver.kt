/*
 * Routes comment-list responses from an Observable to a BaseCallback, treating a response whose
 * isSuccess flag is false the same way as a thrown exception: both reach onError as text.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.VideocommentBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VisionCommentObserver(private val listener: BaseCallback<BaseResponse<List<VideocommentBean>>>):Observer<BaseResponse<List<VideocommentBean>>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseResponse<List<VideocommentBean>>) {
        if(t.isSuccess) listener.onSuccess(t)
        else listener.onError(t.msg)
    }

    override fun onError(e: Throwable) {
        listener.onError(e.message.toString())
    }

    /**
     * No completion callback is made.
     */
    override fun onComplete() {
    }

}
