/*
 * Shows and edits the user's profile. initData fills the four text fields and the avatar from a
 * PersonalBean passed in the intent under "data". bindEvent wires the back button, the date
 * picker, the avatar picker and the submit button. Picking an avatar asks for permissions, opens a
 * one-image gallery and uploads the file through MainModel, then stores the returned url in the
 * shared image field. Submit sends the field texts plus image through MainModel.getUpdateUserInfo.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.PersonalBean
import com.selretro.yingdai.bean.UpImageEntity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyPermissions
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.KeyboardHelper
import com.selretro.yingdai.utils.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlinx.android.synthetic.main.activity_user_info.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class UserInfoActivity : BaseAppActivity() {


    val mMainModel = MainModel()

    /**
     * Avatar value sent on submit. initData seeds it with bean.avatar, or empty if that is null. A
     * successful type 1 upload replaces it with result.data.url, so an avatar the user did not
     * change is sent back unchanged.
     */
    var image: String = ""


    /**
     * Built lazily on the first tap of etTime, so mContext and booArray are already set when this
     * block runs.
     */
    private val pvTimeStart: TimePickerView by lazy {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()

        val year = endDate.get(Calendar.YEAR)
        val month = endDate.get(Calendar.MONTH)
        val day = endDate.get(Calendar.DAY_OF_MONTH)
        val hours = endDate.get(Calendar.HOUR_OF_DAY)
        val minute = endDate.get(Calendar.MINUTE)
        // Calendar months are zero-based, so this is 1 January 1900, the earliest date that can be
        // picked.
        startDate.set(1900, 0, 1)
        // The latest date that can be picked is today, so birthdays in the future cannot be
        // chosen.
        endDate.set(year, month, day)

        // On confirm, the chosen date is written into etTime as yyyy-MM-dd through getTime.
        TimePickerBuilder(
            mContext
        ) { date, v ->
            etTime.setText(getTime(date))
            // Reading the lazy property here works because the listener only runs after the
            // initializer has returned.
            pvTimeStart.dismiss()
        }
            .setType(booArray).setRangDate(startDate, endDate)
            .setCancelColor(ContextCompat.getColor(mContext, R.color.colorThemeLight1))
            .setSubmitColor(ContextCompat.getColor(mContext, R.color.colorThemeLight1)).build()
    }

    override fun initView() = R.layout.activity_user_info

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "个人资料"
        ivReturn.setOnClickListener { ActivityStackManager.instances.finish() }
        etTime.setOnClickListener {
            // Hides the soft keyboard so it does not cover the picker.
            KeyboardHelper.hideKeyboard(etPhone)
            pvTimeStart.show()
        }

        ivAvatar.setOnClickListener {
            val permission = EasyPermissions
                .create(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .callback(callback)
            // The EasyPermissions request and selectImg both start right away. selectImg asks
            // again through rxPermissions and opens the gallery only when that request is granted.
            permission.request(this)
            // Type 1 marks the upload as the avatar, which getUploadFile needs before it changes
            // image and ivAvatar.
            selectImg(1)
        }

        tvSubmit.setOnClickListener {
           val username = etName.text.toString()
           val  mobile = etPhone.text.toString()
           val  birthday = etTime.text.toString()
           val  company = etTitle.text.toString()
           // Sends the current text of each field, with image as the last uploaded url or the
           // original avatar.
           getUpdateUserInfo(username,mobile,birthday,company, image)
        }

    }

    override fun initData() {
        // Precondition: the starting intent must carry a PersonalBean under "data", or this
        // non-null cast throws.
        val bean: PersonalBean = intent.getSerializableExtra("data") as PersonalBean
        image = bean.avatar ?: ""
        // The stored avatar is a path relative to this host. If loading fails, my_head_img is
        // shown instead, cropped to a circle.
        Glide.with(mContext).load("https://storage.example/" + bean.avatar)
            .apply(RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate())
            .into(ivAvatar)

        etName.setText(bean.username)
        etPhone.setText(bean.mobile)
        etTime.setText(bean.birthday)
        etTitle.setText(bean.company)


    }

    /**
     * Chooses the picker columns in order: year, month and day are shown, while hour, minute and
     * second are hidden.
     */
    private var booArray = booleanArrayOf(true, true, true, false, false, false)
    /**
     * For example, 5 March 2001 formats as "2001-03-05". A new formatter is made on each call.
     */
    fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Only a denial gets a response, a toast. A grant does nothing here because selectImg opens
     * the gallery itself.
     */
    private val callback: (Boolean) -> Unit = {
        if (!it) {
            EasyToast.DEFAULT.show("权限已被拒绝")
        }
    }

    /**
     * The Disposable returned by subscribe is not kept, so the CheckResult lint warning is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    fun selectImg(type: Int) {
        rxPermissions
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { granted ->
                if (granted) {
                    // Set up so exactly one image is picked, with a camera entry and a square 1:1
                    // crop ratio.
                    PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_default_style)  //样式风格
                        .maxSelectNum(1) //可选择图片数量
                        .minSelectNum(1)  //最小选择数量
                        .imageSpanCount(4)// 每行显示的图片数量4
                        .selectionMode(3)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .withAspectRatio(1, 1)
                        .isGif(false)
                        .previewVideo(true)
                        .enablePreviewAudio(true) // 是否可播放音频
                        .videoQuality(0)  // 视频录制质量 0 or 1
                        .recordVideoSecond(60)//录视频秒数
                        .forResult(object : OnResultCallbackListener<LocalMedia?> {
                            // Only the first result is used. The upload name is the current epoch
                            // milliseconds plus ".jpg". If the chosen path is null, nothing is
                            // uploaded.
                            override fun onResult(result: MutableList<LocalMedia?>?) {
                                // 结果回调
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // On Android Q and later, androidQToPath is read instead of
                                    // path.
                                    result?.get(0)?.androidQToPath?.let {
                                        getUploadFile(
                                            it,
                                            "${System.currentTimeMillis()}.jpg",
                                            type
                                        )
                                    }
                                } else {
                                    result?.get(0)?.path?.let {
                                        getUploadFile(
                                            it,
                                            "${System.currentTimeMillis()}.jpg",
                                            type
                                        )
                                    }
                                }
                            }

                            // Cancelling leaves image and the shown avatar as they were.
                            override fun onCancel() {}
                        })
                } else {
                    EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
                }
            }
    }

    fun getUploadFile(filePath: String, fileName: String, type: Int) {
        // The loading dialog is closed in both callbacks, so it never stays open after a reply.
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath, fileName, object :
            BaseCallback<BaseResponse<UpImageEntity>> {
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                // Only type 1 changes the avatar. Other types just close the progress dialog.
                if (type == 1) {
                    // The relative url is kept for submit, while fullurl is used only for display.
                    image = result.data?.url.toString()
                    Glide.with(mContext).load(result.data?.fullurl ?: "")
                        .apply(RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate())
                        .into(ivAvatar)


                }

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        }
        )
    }


    /**
     * On success, the server's msg is shown and ActivityStackManager.instances.finish() is called.
     * On error, the message is shown and the screen stays open, so the user can retry.
     */
    fun getUpdateUserInfo(username: String, mobile: String, birthday: String,company: String, avatar: String) {
        showLoadingProgress("")
        mMainModel.getUpdateUserInfo(
            username,mobile,birthday,company,avatar,
            object : BaseCallback<BaseResponse<String>> {
                override fun onSuccess(result: BaseResponse<String>) {
                    cancelLoadingProgress()

                    EasyToast.DEFAULT.show(result.msg)
                    ActivityStackManager.instances.finish()

                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            }
        )
    }

}
