/*
 * Lets the user write feedback, attach one picture and submit both through MainModel. Tapping the
 * picture asks for permissions and opens a single-choice gallery picker. The chosen file is
 * uploaded, and on success its url is kept in `image` and its full url is shown in the picture
 * view. Submit checks that the text is not empty and sends it with whatever `image` holds at that
 * moment. An upload therefore has to finish before submit for the picture to go with the feedback.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.os.Bundle
import android.os.Build
import android.text.TextUtils
import android.widget.EditText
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
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

/**
 * 类描述：意见反馈
 */
class FeedbackActivity : BaseAppActivity() {
    override fun initView(): Int {
        return R.layout.activity_feed_back
    }

    /**
     * One model instance serves both the feedback request and the image upload.
     */
    val mMainModel = MainModel()
    /**
     * Holds the url from the latest successful upload with type 1; it stays empty until then, so
     * feedback sent earlier goes out with no image.
     */
    var image = ""
    override fun bindEvent(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "意见反馈"
        val ivReturn = findViewById<ImageView>(R.id.ivReturn)
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        val ivImage = findViewById<ImageView>(R.id.ivImage)
        ivImage.setOnClickListener {
            // This EasyPermissions request only toasts on denial through `callback`. selectImg
            // runs straight after without waiting for it and makes its own rxPermissions request,
            // and that second result decides whether the gallery opens.
            EasyPermissions.create(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).callback(callback).request(this)
            // Type 1 tells getUploadFile that the upload is the feedback picture, so it stores the
            // url and shows the preview.
            selectImg(1)
        }
        val tvSubmit = findViewById<TextView>(R.id.tvSubmit)
        tvSubmit.setOnClickListener {
            val etContent = findViewById<EditText>(R.id.etContent)
            val toString = etContent.text.toString()
            // The check catches only an empty field; text made of spaces passes and is submitted.
            if (TextUtils.isEmpty(toString)) {
                EasyToast.DEFAULT.show("请输入您的反馈内容")
            } else {
                // `image` may still be empty here when no upload has succeeded.
                getFeedback(toString, image)
            }
        }
    }

    override fun initData() {
    }
    fun getFeedback(content: String, images: String) {
        // The progress dialog opens before the request, and both callbacks close it.
        showLoadingProgress("")
        mMainModel.getFeedback(content, images, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // Shows the server's message and then closes the screen through
                // ActivityStackManager.
                EasyToast.DEFAULT.show(result.msg)
                ActivityStackManager.getInstances().finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * `type` is not used for picking; it is passed unchanged to getUploadFile to choose what
     * happens after the upload.
     */
    fun selectImg(type:Int){
        // The subscriber receives one boolean for the camera and read-storage permissions
        // together.
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
            .subscribe { aBoolean ->
                if (aBoolean) {
                    PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .theme(R.style.picture_default_style)//主题
                        .maxSelectNum(1)  // 最大图片选择数量
                        .minSelectNum(1)  // 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(3)// 多选 or 单选
                        .isCamera(true)  // 是否显示拍照按钮
                        .isZoomAnim(true) //动画效果
                        .withAspectRatio(1, 1)// 裁剪比例
                        .isGif(false)//是否显示gif
                        .previewVideo(true)//是否可以预览视频 true or false
                        .enablePreviewAudio(true)//是否可以预览音频 true or false
                        .videoQuality(0)//视频录制质量 0 or 1
                        .recordVideoSecond(60)//视频录制最大秒数
                        .forResult(object : OnResultCallbackListener<LocalMedia?> {
                            override fun onResult(result: MutableList<LocalMedia?>?) {
                                // On Android Q and later the copied path from androidQToPath is
                                // used; older versions use the plain path. A null entry or path
                                // skips the upload silently.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    result?.get(0)?.androidQToPath?.let {  getUploadFile(
                                        it,"${System.currentTimeMillis()}.jpg",type)
                                    }
                                } else {
                                    result?.get(0)?.path?.let { getUploadFile(
                                        it,"${System.currentTimeMillis()}.jpg",type)
                                    }
                                }
                            }

                            // Cancelling leaves `image` and the preview as they were.
                            override fun onCancel() {}
                        })
                } else {
                    // Shown when any requested permission is refused; the gallery does not open.
                    EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
                }
            }
    }

    fun getUploadFile(filePath: String, fileName: String,type:Int) {
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath, fileName, object : BaseCallback<BaseResponse<UpImageEntity>> {
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                // Only type 1 is handled; for any other type success just closes the progress
                // dialog.
                if (type == 1){
                    // The short `url` is kept for submission, while `fullurl` is what gets
                    // displayed.
                    image = result.data?.url.toString()
                    // A missing full url loads an empty string, and the error option then shows
                    // the shangchuan placeholder.
                    Glide.with(mContext).load(result.data?.fullurl?:"").apply(
                        RequestOptions().error(R.mipmap.shangchuan).dontAnimate())
                        .into(findViewById<ImageView>(R.id.ivImage))
                }

            }
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Used only by the EasyPermissions request, and reports only denial.
     */
    private val callback = { granted: Boolean ->
        if(!granted) {
            EasyToast.DEFAULT.show("权限已被拒绝")
        }
    }
}
