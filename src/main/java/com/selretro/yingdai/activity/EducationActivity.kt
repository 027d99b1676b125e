/*
 * Collects an education record and a certificate photo, then submits them through MainModel.
 * Tapping the image asks for camera and storage permissions, and selectImg opens a single-image
 * gallery picker. The chosen file goes to getUploadFile; when that succeeds, the returned url is
 * stored in image and the picture is shown in ivImg. Submitting checks seven text fields and
 * passes them with image to getEducation, which closes the screen on success and shows the server
 * message on error. A single MainModel instance serves both the upload and the submit call.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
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
import kotlinx.android.synthetic.main.activity_education.*

class EducationActivity : BaseAppActivity() {
    val mMainModel = MainModel()
    override fun initView() = R.layout.activity_education
    // Holds the uploaded certificate url. It stays empty until an upload with type 1 succeeds, and
    // submission does not check it, so an empty value is sent if no upload has finished.
    var image = ""
    override fun initData() {

    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "学历认证"
        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        ivImg.setOnClickListener {
            // Two permission requests start from the same tap. This one only reports a refusal
            // through callback, while selectImg makes its own request and opens the gallery only
            // when that one is granted.
            EasyPermissions.create(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).callback(callback = callback).request(this@EducationActivity)
            // Type 1 is the only value that getUploadFile acts on, so it marks the result as the
            // certificate image.
            selectImg(1)
        }
        tvSubmit.setOnClickListener {
            val name = etName.text.toString()
            val education = etEducation.text.toString()
            val idNumber = etIdNumber.text.toString()
            val school = etSchool.text.toString()
            val entrance = etRYear.text.toString()
            val major = etMajor.text.toString()
            val graduationYear = etBYear.text.toString()
            // Fields are checked in form order, from name through graduation year, and only the
            // first empty one is reported. The image is not among the checks.
            if (TextUtils.isEmpty(name)) {
                EasyToast.DEFAULT.show("请输入姓名")
            } else if (TextUtils.isEmpty(education)) {
                EasyToast.DEFAULT.show("请输入学历")
            } else if (TextUtils.isEmpty(idNumber)) {
                EasyToast.DEFAULT.show("请输入身份证号码")
            } else if (TextUtils.isEmpty(school)) {
                EasyToast.DEFAULT.show("请输入学校名称")
            } else if (TextUtils.isEmpty(entrance)) {
                EasyToast.DEFAULT.show("请输入入学年份")
            } else if (TextUtils.isEmpty(major)) {
                EasyToast.DEFAULT.show("请输入专业")
            } else if (TextUtils.isEmpty(graduationYear)) {
                EasyToast.DEFAULT.show("请输入毕业年份")
            } else {
                getEducation(
                    name,
                    education,
                    idNumber,
                    school,
                    entrance,
                    major,
                    graduationYear,
                    image
                )
            }

        }
    }

    fun getEducation(
        name: String,
        education: String,
        idNumber: String,
        school: String,
        entrance: String,
        major: String,
        graduationYear: String,
        graduationCertificate: String
    ) {
        showLoadingProgress("")
        mMainModel.getEducation(
            name,
            education,
            idNumber,
            school,
            entrance,
            major,
            graduationYear,
            graduationCertificate,
            object : BaseCallback<BaseResponse<String>> {
                // On success the loading dialog is closed, a confirmation is shown and the screen
                // is closed.
                override fun onSuccess(result: BaseResponse<String>) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("提交成功")
                    ActivityStackManager.instances.finish()
                }

                // The loading dialog closes and the server message is shown; the screen stays open
                // so the form can be submitted again.
                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)

                }
            })
    }

    /**
     * 权限申请回调
     */
    private val callback: (granted: Boolean) -> Unit = {
        if (!it) {
            // A notice is shown only when the request reports false; a grant passes silently.
            EasyToast.DEFAULT.show("权限已被拒绝")
        }
    }

    // The picker does not use type; it passes it unchanged to getUploadFile, which decides from it
    // where the upload result belongs.
    fun selectImg(type: Int) {
        getRxPermissions().request(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe { permission ->
            if (permission) {
                PictureSelector.create(this@EducationActivity)
                    //全部.ofAll() /图片.ofImage() 视频.ofVideo() 音频.ofAudio()
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    //主题样式设置 具体参考 values/styles
                    .theme(R.style.picture_default_style)
                    //设置可以选择几个图片
                    .maxSelectNum(1)
                    //设置至少要选择几个
                    .minSelectNum(1)
                    //每行显示几张图片
                    .imageSpanCount(4)
                    //选择模式 单选 MODE_SINGLE或 多选MODE_MULTIPLE
                    .selectionMode(3)
                    //是否显示拍照按钮
                    .isCamera(true)
                    //图片列表点击 缩放效果 默认true
                    .isZoomAnim(true)
                    //列表图片加载尺寸
                    //裁剪宽高比 设置如果大于1，小于1
                    .withAspectRatio(1, 1)
                    //是否选择gif
                    .isGif(false)
                    //是否可拖动选择视频
                    .previewVideo(true)
                    //是否可播放音频
                    .enablePreviewAudio(true)
                    //视频质量
                    .videoQuality(0)
                    //视频秒数录制 默认60s int
                    .recordVideoSecond(60)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        // Only the first picked item is used. Android Q and later read
                        // androidQToPath, and older versions read path; if the list or that path
                        // is null, nothing is uploaded. The upload name is the current time in
                        // milliseconds plus .jpg, so a pick at 1000 ms gives 1000.jpg.
                        override fun onResult(result: MutableList<LocalMedia>?) {
                            //成功
                            //Android Q 及以上使用 androidQToPath
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                result?.get(0)?.androidQToPath?.let {
                                    getUploadFile(
                                        it,
                                        "${System.currentTimeMillis()}.jpg",
                                        type = type
                                    )
                                }
                            } else {
                                result?.get(0)?.path?.let {
                                    getUploadFile(
                                        it,
                                        "${System.currentTimeMillis()}.jpg",
                                        type = type
                                    )
                                }
                            }
                        }

                        override fun onCancel() {
                            //取消

                        }
                    })
            } else {
                // Shown when the picker's own permission request is refused; in that case no
                // gallery opens.
                EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
            }
        }
    }

    fun getUploadFile(filePath: String, fileName: String, type: Int) {
        showLoadingProgress("")
        mMainModel.getUploadFile(
            filePath,
            fileName,
            object : BaseCallback<BaseResponse<UpImageEntity>> {
                override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                    cancelLoadingProgress()
                    // Only type 1 updates image and ivImg. For any other type, the upload result
                    // is dropped once the dialog closes.
                    if (type == 1) {
                        // The url value is kept for submission, while the preview below loads
                        // fullurl instead.
                        image = result.data?.url.toString()
                        // A missing fullurl becomes an empty string, and R.mipmap.shangchuan is
                        // shown if the load fails.
                        Glide.with(mContext)
                            .load(result.data?.fullurl ?: "")
                            .apply(RequestOptions().error(R.mipmap.shangchuan).dontAnimate())
                            .into(ivImg)
                    }
                }

                // On upload error the message is shown, and image keeps its previous value.
                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }
}
