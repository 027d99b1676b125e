/*
 * Shows one order passed in as a serialized OrderBean and lets the user write a review with at
 * most one photo, then submits it. initData fills the header views and stores the order id.
 * Tapping the upload image asks for permissions, selectImg opens the picker, and getUploadFile
 * uploads the chosen file and keeps its returned url in image1. Submitting sends orderId, the text
 * and image1 through MainModel.getUserEvaluate. image1 and orderId carry state between these
 * steps, so a submit before any upload sends an empty image1.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.OrderBean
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

class OrderEvaluationActivity : BaseAppActivity() {
    override fun initView(): Int {
        return R.layout.activity_order_evaluation
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "发表评价"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        findViewById<ImageView>(R.id.ivUp).setOnClickListener {
            // Camera and storage permissions are requested first; the outcome goes to callback,
            // which opens the picker only when it receives true.
            EasyPermissions.create(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).callback(callback).request(this)
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val content = findViewById<EditText>(R.id.etContent).text.toString()
            // Only empty text blocks submission; the photo is optional, so image1 may still be ""
            // here.
            if (TextUtils.isEmpty(content)) {
                EasyToast.DEFAULT.show("请输入评价内容")
            } else {
                getUserEvaluate(orderId, content, image1)
            }
        }
    }

    override fun initData() {
        // The activity must be started with a "data" extra holding an OrderBean; if it is missing
        // or of another type, this cast throws.
        val result = intent.getSerializableExtra("data") as OrderBean
        findViewById<TextView>(R.id.tvShopName).text = result.business_name ?: ""
        Glide.with(getMContext())
            .load("https://images.example/${result.image}")
            .apply(
                RequestOptions().error(R.color.colorThemeLight1).dontAnimate()
            ).into(findViewById(R.id.image))
        findViewById<TextView>(R.id.tvGoodsName).text = result.goods_name ?: ""
        findViewById<TextView>(R.id.tvGuide).text = result.key ?: ""
        findViewById<TextView>(R.id.tvPrice).text = result.money ?: ""
        findViewById<TextView>(R.id.tvAllPrice).text = "合计: ¥${result.money}"
        // Kept for getUserEvaluate; it stays "" when the bean has no id.
        orderId = result.id ?: ""
    }

    /**
     * Receives the permission outcome; it passes type 1, the only type getUploadFile stores.
     */
    private val callback: (Boolean) -> Unit = { isGranted: Boolean ->
        if (!isGranted) {
            EasyToast.DEFAULT.show("权限已被拒绝")
        } else {
            selectImg(1)
        }
    }

    /**
     * Holds the url returned by the last successful upload, which is what gets submitted; "" until
     * an upload succeeds.
     */
    var image1 = ""
    var orderId = ""

    /**
     * 图片选择
     */
    fun selectImg(type: Int) {
        // A second permission check runs through RxPermissions, and the picker opens only when it
        // emits true.
        getRxPermissions().request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
            if (it) {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(3)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .withAspectRatio(1, 1)
                    .isGif(false)
                    .previewVideo(true)
                    .enablePreviewAudio(true)
                    .videoQuality(0)
                    .recordVideoSecond(60)
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        override fun onResult(result: List<LocalMedia?>?) {
                            // Only the first picked item is used, matching maxSelectNum(1). On
                            // Android Q and later its androidQToPath is uploaded, on older
                            // versions its path. If that value is null, nothing is uploaded. The
                            // upload name is the current epoch milliseconds plus ".jpg", whatever
                            // the real format is.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                result?.let {
                                    val media = it[0]
                                    media?.androidQToPath?.let { it1 ->
                                        getUploadFile(
                                            it1,
                                            "${System.currentTimeMillis()}.jpg",
                                            type
                                        )
                                    }
                                }
                            } else {
                                result?.let {
                                    val media = it[0]
                                    media?.path?.let { it1 ->
                                        getUploadFile(
                                            it1,
                                            "${System.currentTimeMillis()}.jpg",
                                            type
                                        )
                                    }
                                }
                            }
                        }

                        override fun onCancel() {}
                    })
            } else {
                EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
            }
        }
    }

    val mMainModel = MainModel()

    /**
     * 图片上传
     */
    fun getUploadFile(filePath: String, fileName: String, type: Int) {
        // The loader is dismissed in both callbacks, so every request path ends with it hidden.
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath, fileName, object : BaseCallback<BaseResponse<UpImageEntity>> {
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                // Only type 1 updates state and the preview; for other types the result is dropped
                // after the loader closes.
                if (type == 1) {
                    // url is kept for submission, while fullurl is loaded into the upload button
                    // as a preview; if that load fails, the default upload image is shown.
                    image1 = result.data?.url.toString()
                    Glide.with(getMContext()).load(result.data?.fullurl ?: "")
                        .apply(
                            RequestOptions().error(R.mipmap.shangchuan).dontAnimate()
                        )
                        .into(findViewById(R.id.ivUp))
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * 提交评价
     */
    fun getUserEvaluate(orderId: String, content: String, images: String) {
        showLoadingProgress("")
        // images carries the single stored url string, not a list.
        mMainModel.getUserEvaluate(orderId, content, images, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.msg)
                // The screen closes only on success; on error it stays open so the user can retry.
                ActivityStackManager.instances.finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
