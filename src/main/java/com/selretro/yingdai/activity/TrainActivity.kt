/*
 * Lets the user pick one image for each of four slots, uploads each picked file, keeps the
 * returned server path per slot, and finally submits all four paths in one request. Tapping a slot
 * requests permissions and then calls selectImg with slot number 1 to 4. selectImg opens a
 * single-image picker, and the picked file goes to getUploadFile. That method writes the returned
 * url into the matching image field and shows fullurl in the tapped ImageView. Upload and submit
 * share only the four image fields. Submit sends whatever they hold at that moment, which is the
 * empty string for any slot not yet uploaded.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.UpImageEntity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyPermissions
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.utils.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

class TrainActivity: BaseAppActivity(){
    val mMainModel = MainModel()

    /**
     * Server paths for the four slots, written by getUploadFile according to slot number. Each
     * stays empty until an upload of that slot succeeds, and a later upload of the same slot
     * overwrites it.
     */
    var image1: String = ""
    var image2: String = ""
    var image3: String = ""
    var image4: String = ""



    /**
     * Result handler for the EasyPermissions requests. It only toasts on refusal and does nothing
     * on grant. The click handlers call selectImg right after request, whatever this result is.
     */
    private val callback = { result: Boolean ->
        if (!result) {
            EasyToast.DEFAULT.show("权限已被拒绝")
        }
    }

    override fun initView(): Int {
        return R.layout.activity_train
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "培训认证"

        var ivReturn: ImageView = findViewById(R.id.ivReturn)
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }


        // The four slot handlers differ only in their view and the number passed to selectImg.
        // That number later decides which field and which view receive the upload.
        findViewById<ImageView>(R.id.ivWTsxy).setOnClickListener { view ->
            EasyPermissions.create(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).callback(callback).request(this)
            selectImg(1)
        }

        findViewById<ImageView>(R.id.ivDdgy).setOnClickListener { view ->
            EasyPermissions.create(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).callback(callback).request(this)
            selectImg(2)
        }

        findViewById<ImageView>(R.id.ivDdjs).setOnClickListener { view ->
            EasyPermissions.create(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).callback(callback).request(this)
            selectImg(3)
        }

        findViewById<ImageView>(R.id.ivHssy).setOnClickListener { view ->
            EasyPermissions.create(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).callback(callback).request(this)
            selectImg(4)
        }


        var tvSubmit: TextView = findViewById(R.id.tvSubmit)
        tvSubmit.setOnClickListener {
            // Sends the four stored paths in slot order. No slot is checked for emptiness first.
            getUserTrain(image1, image2, image3, image4)
        }
    }

    override fun initData() {

    }

    /**
     * type is the slot number and passes unchanged through the picker callback into getUploadFile.
     * The picker opens only if rxPermissions reports camera and read-storage granted; otherwise a
     * toast is shown.
     */
    fun selectImg(type: Int){
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe { response ->
            if (response!!) {
                // Configured for one image in single-selection mode, with a camera entry, GIFs
                // excluded and a 1:1 aspect ratio.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .withAspectRatio(1,1)
                    .isGif(false)
                    .previewVideo(true)
                    .enablePreviewAudio(true)
                    .videoQuality(0)
                    .recordVideoSecond(60)
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        override fun onResult(result: List<LocalMedia?>?) {
                            // On API 29 and above the local path comes from androidQToPath, below
                            // it from path. If that field is null, nothing is uploaded. The upload
                            // name is the current time in milliseconds plus ".jpg", so
                            // 1700000000000 gives "1700000000000.jpg".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (result != null) {
                                    // Only the first picked item is used, matching
                                    // maxSelectNum(1).
                                    result[0]?.let {
                                        it?.androidQToPath?.let { it1 ->
                                            getUploadFile(it1, System.currentTimeMillis().toString() + ".jpg",type)
                                        }
                                    }
                                }
                            } else {
                                if (result != null) {
                                    result[0]?.let {
                                        it?.path?.let { it1 ->
                                            getUploadFile(it1, System.currentTimeMillis().toString() + ".jpg",type)
                                        }
                                    }
                                }
                            }
                        }

                        // Cancelling the picker leaves the slot's stored path and its image
                        // unchanged.
                        override fun onCancel() {}
                    })
            } else {
                EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
            }
        }
    }

    /**
     * Shows a loading indicator that both callback branches clear. On success, type chooses the
     * slot: its field receives the returned url, and its ImageView loads fullurl (or an empty
     * string when that is null), with shangchuan as the error image. A type outside 1 to 4 only
     * clears the indicator.
     */
    fun getUploadFile(filePath: String, fileName:String, type: Int){
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath, fileName, object: BaseCallback<BaseResponse<UpImageEntity>> {
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                when(type){
                    1->{
                        image1 = result.data?.url.toString()
                        Glide.with(mContext)
                            .load(result.data?.fullurl?:"")
                            .apply(
                                RequestOptions().error(R.mipmap.shangchuan).dontAnimate()
                            )
                            .into(findViewById<ImageView>(R.id.ivWTsxy))
                    }
                    2->{
                        image2 = result.data?.url.toString()
                        Glide.with(mContext)
                            .load(result.data?.fullurl?:"")
                            .apply(
                                RequestOptions().error(R.mipmap.shangchuan).dontAnimate()
                            )
                            .into(findViewById<ImageView>(R.id.ivDdgy))
                    }
                    3->{
                        image3 = result.data?.url.toString()
                        Glide.with(mContext)
                            .load(result.data?.fullurl?:"")
                            .apply(
                                RequestOptions().error(R.mipmap.shangchuan).dontAnimate()
                            )
                            .into(findViewById<ImageView>(R.id.ivDdjs))
                    }
                    4->{
                        image4 = result.data?.url.toString()
                        Glide.with(mContext)
                            .load(result.data?.fullurl?:"")
                            .apply(
                                RequestOptions().error(R.mipmap.shangchuan).dontAnimate()
                            )
                            .into(findViewById<ImageView>(R.id.ivHssy))
                    }
                }



            }
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * Takes the four slot paths in order. On success the server's msg is toasted and the top
     * activity is finished. On error the message is toasted and the screen stays open, so images
     * can be replaced and resubmitted.
     */
    fun getUserTrain(wtsxyimage:String,ddgyyimage:String,jsxlyimage:String,hssxyimage:String){
        mMainModel.getUserTrain(wtsxyimage,ddgyyimage,jsxlyimage,hssxyimage, object: BaseCallback<BaseResponse<String>>{
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.msg)
                ActivityStackManager.getInstances().finish()



            }
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }
}
