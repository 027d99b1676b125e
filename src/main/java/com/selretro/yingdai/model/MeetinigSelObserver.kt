/*
 * Relays a response holding a list of VideoRoomBean from an RxJava stream to a BaseCallback,
 * sending failed responses and stream exceptions through onError.
 */
package com.selretro.yingdai.model

import com.selretro.yingdai.bean.VideoRoomBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MeetinigSelObserver(private val listener: BaseCallback<BaseResponse<List<VideoRoomBean>>>):
    Observer<BaseResponse<List<VideoRoomBean>>> {
    override fun onSubscribe(d: Disposable) {

    }

    /**
     * An empty room list with isSuccess true still goes to onSuccess, because the list is not
     * inspected here.
     */
    override fun onNext(t: BaseResponse<List<VideoRoomBean>>) {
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
