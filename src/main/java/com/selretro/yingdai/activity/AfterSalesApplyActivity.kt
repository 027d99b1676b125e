/*
 * Lets the user file an after-sales (refund) request for one order. initData reads the OrderBean
 * passed under "data", fills the goods summary and keeps the order id in orderId. Tapping the
 * upload image asks for permissions and opens a one-image gallery picker. The chosen file goes
 * through MainModel.getUploadFile, which stores the returned url in image1 and shows the fullurl
 * in the upload view. Submit checks that the description and image1 are both filled, then sends
 * orderId, the text and image1 to getAfterSales, which closes the screen on success.
 */
package com.selretro.yingdai.activity

import android.Manifest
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

/**
 *  申请售后
 */
class AfterSalesApplyActivity : BaseAppActivity() {

    override fun initView(): Int {
        return R.layout.activity_after_sales_apply
    }

    /**
     * One model instance serves both the image upload and the after-sales submit call.
     */
    val mMainModel = MainModel()

    /**
     * Stays empty until initData copies the order's id; submit sends whatever it holds.
     */
    var orderId = ""

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "申请售后"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        findViewById<ImageView>(R.id.ivUp).setOnClickListener {
            // The result of this request only reaches callback, which toasts on denial. selectImg
            // is started on the next line and makes its own request through rxPermissions before
            // opening the picker.
            EasyPermissions.create(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(callback)
                .request(this)
            selectImg(1)
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val etContent = findViewById<EditText>(R.id.etContent)
            val content = etContent.text.toString()
            // Checks run in order, so an empty description is reported before a missing image. The
            // request is sent only when both are non-empty.
            when {
                TextUtils.isEmpty(content) -> {
                    EasyToast.DEFAULT.show("请输入您申请退款的说明")
                }
                TextUtils.isEmpty(image1) -> {
                    EasyToast.DEFAULT.show("请上传凭证")
                }
                else -> {
                    getAfterSales(orderId, content, image1)
                }
            }
        }
    }

    override fun initData() {
        // Assumes the launching screen put an OrderBean under "data"; a missing or different extra
        // makes this cast throw.
        val bean = intent.getSerializableExtra("data") as OrderBean
        findViewById<TextView>(R.id.tvShopName).text = bean.business_name ?: ""
        // The order's image field is appended to a fixed base address, and the theme colour is
        // shown if loading fails.
        Glide.with(getMContext())
            .load("https://images.example/" + bean.image)
            .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
            .into(findViewById(R.id.image))
        findViewById<TextView>(R.id.tvGoodsName).text = bean.goods_name ?: ""
        findViewById<TextView>(R.id.tvGuide).text = bean.key ?: ""
        findViewById<TextView>(R.id.tvPrice).text = bean.money ?: ""
        // Builds the total line from the same money value that tvPrice shows, with a prefix added.
        findViewById<TextView>(R.id.tvAllPrice).text = "合计: ¥" + bean.money
        orderId = bean.id ?: ""
    }

    /**
     * 相册选择
     */
    fun selectImg(type: Int) {
        // The picker opens only when both camera and read-storage are granted; otherwise a warning
        // toast is shown. type is passed through to getUploadFile, where only type 1 updates
        // image1 and the preview.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { grant ->
            if (grant) {

                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .theme(R.style.picture_default_style) // Main UI style
                    .maxSelectNum(1) // The maximum number of pictures PictureSelector selects 最大图片选择数量
                    .minSelectNum(1) // The minimum number of pictures that PictureSelector cannot be less than 最小选择数量
                    .imageSpanCount(4) // Number of columns displayed per row 每行显示个数
                    .selectionMode(3)
                    .isCamera(true) // Whether to display the camera in the image list 是否显示拍照按钮
                    .isZoomAnim(true) // Photo list zoom effect
                    .withAspectRatio(1, 1) // Cut aspect ratio 裁剪比例
                    .isGif(false) // Whether to display gif Photos 是否显示gif图片
                    .previewVideo(true)// Whether you can preview the video 是否可预览视频
                    .enablePreviewAudio(true) // Whether you can play audio 是否可播放音频
                    .videoQuality(0)// Video recording quality. 0:low 1:high 视频录制质量 0 or 1
                    .recordVideoSecond(60) // Video record seconds 视频秒数录制
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        override fun onResult(result: MutableList<LocalMedia?>?) {
                            // On Android Q and later the picker's androidQToPath is used, while
                            // earlier versions use path; a null path skips the upload. Only the
                            // first result is read, which fits maxSelectNum(1).
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                // The upload name is the current millisecond count plus ".jpg", so
                                // a clock value of 1234 gives "1234.jpg".
                                result?.get(0)?.androidQToPath?.let { getUploadFile(it, "" + System.currentTimeMillis() + ".jpg", type) }
                            } else {
                                result?.get(0)?.path?.let { getUploadFile(it, "" + System.currentTimeMillis() + ".jpg", type) }
                            }
                        }

                        // Cancelling the picker leaves image1 and the preview as they were.
                        override fun onCancel() {
                        }

                    })
            } else {
                EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
            }
        }

    }

    /**
     * Relative url of the uploaded proof. It stays empty until an upload succeeds, and submit is
     * refused while it is empty; each later upload replaces it.
     */
    var image1 = ""

    /**
     * 上传图片
     */
    fun getUploadFile(filePath: String, fileName: String, type: Int) {
        // The loading indicator is dismissed in both onSuccess and onError.
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath, fileName, object : BaseCallback<BaseResponse<UpImageEntity>> {
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                if (type == 1) {
                    // The relative url is kept for submission, while the fullurl is what gets
                    // displayed in ivUp.
                    image1 = result.data?.url.toString()
                    Glide.with(getMContext())
                        .load(result.data?.fullurl ?: "")
                        .apply(RequestOptions().error(R.mipmap.shangchuan).dontAnimate())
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
     * 申请售后
     */
    fun getAfterSales(id: String, refund: String, images: String) {
        // The loading indicator is dismissed in both callbacks, so a failed request leaves the
        // screen usable for another try.
        showLoadingProgress("")
        mMainModel.getAfterSales(id, refund, images, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.msg)
                // On success the server message is shown and this screen is closed. On error it
                // stays open with its inputs intact.
                ActivityStackManager.instances.finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Receives the EasyPermissions result from the upload tap; only a denial produces a message.
     */
    private val callback: (Boolean) -> Unit = {
        if (!it) EasyToast.DEFAULT.show("权限已被拒绝")
    }
}
