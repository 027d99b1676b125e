/*
 * Collects a person's name, ID number, address, gender and two uploaded images, then submits them
 * through MainModel.getRealName. Tapping either image view asks for permissions and opens a
 * single-image picker. The picked file is uploaded through getUploadFile, and the server's url is
 * kept in image1 or image2 while its fullurl is shown in the tapped view. The fields sex, image1
 * and image2 are shared between the click handlers and the upload callbacks, and submit sends
 * whatever values they hold at that moment.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.CheckBox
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

class VerifiedActivity : BaseAppActivity() {
    override fun initView(): Int {
        return R.layout.activity_verified
    }

    /**
     * Shared by the upload and submit calls; each call reports back through a BaseCallback on
     * success or error.
     */
    val mMainModel = MainModel()
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "实名认证"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        // The two boxes are kept mutually exclusive by hand, so tapping the already checked box
        // leaves it checked. sex stays "男" until one of them is tapped.
        findViewById<CheckBox>(R.id.cbNan).setOnClickListener {
            findViewById<CheckBox>(R.id.cbNan).isChecked = true
            findViewById<CheckBox>(R.id.cbNv).isChecked = false
            sex = "男"
        }
        findViewById<CheckBox>(R.id.cbNv).setOnClickListener {
            findViewById<CheckBox>(R.id.cbNan).isChecked = false
            findViewById<CheckBox>(R.id.cbNv).isChecked = true
            sex = "女"
        }
        findViewById<ImageView>(R.id.ivImg).setOnClickListener {
            // The result of this request only matters if it is refused, which shows a toast
            // through callback. selectImg runs straight away without waiting, and it makes its own
            // permission request before opening the picker.
            EasyPermissions.create(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .callback(callback)
                .request(this)

            // The type value decides where the upload result goes: 1 goes to image1 and ivImg, and
            // 2 goes to image2 and ivImg1.
            selectImg(1)
        }
        findViewById<ImageView>(R.id.ivImg1).setOnClickListener {
            EasyPermissions.create(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .callback(callback)
                .request(this)

            selectImg(2)
        }
        // Only the three text fields are checked, in the order name, ID number, address. The first
        // empty one shows its toast and stops the submit. image1 and image2 are passed as they
        // are, which is an empty string if no upload has succeeded.
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            var AuthName = findViewById<EditText>(R.id.etName).text.toString()
            var IdCard = findViewById<EditText>(R.id.etIdNumber).text.toString()
            var Address = findViewById<EditText>(R.id.etAddress).text.toString()


            if (TextUtils.isEmpty(AuthName)) {
                EasyToast.DEFAULT.show("请输入姓名")
            } else if (TextUtils.isEmpty(IdCard)) {
                EasyToast.DEFAULT.show("请输入身份证号码")
            } else if (TextUtils.isEmpty(Address)) {
                EasyToast.DEFAULT.show("请输入家庭住址")
            } else {
                getRealName(AuthName, sex,IdCard,Address,image1,image2)
            }
        }
    }

    override fun initData() {
    }

    @SuppressLint("CheckResult")
    fun selectImg(type: Int) {
        // The subscriber gets true only when both CAMERA and READ_EXTERNAL_STORAGE are granted.
        // Otherwise it shows the warning toast instead of opening the picker.
        getRxPermissions()
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).subscribe { aBoolean ->
                if (aBoolean) {
                    // The picker is set to pick exactly one image from the gallery, with a camera
                    // entry and a 1:1 aspect ratio.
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
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: List<LocalMedia?>?) { // 结果回调
                                // On Android Q and later the androidQToPath is uploaded, and on
                                // older versions the plain path is used. If that path is null,
                                // nothing is uploaded. The upload name is the current millisecond
                                // count followed by ".jpg".
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    result?.get(0)?.androidQToPath?.let { getUploadFile(it,System.currentTimeMillis().toString()+".jpg",type) }

                                } else {
                                    result?.get(0)?.path?.let { getUploadFile(it,System.currentTimeMillis().toString()+".jpg",type) }


                                }
                            }

                            override fun onCancel() {
                                // 取消
                            }
                        })
                } else {
                    EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
                }
            }

    }
    /**
     * The default gender, which is sent if neither checkbox has been tapped.
     */
    var sex="男"
    var image1=""
    var image2=""
    /**
     * The loading dialog shown here is dismissed in both callbacks before any other work is done.
     */
    fun getUploadFile(filePath:String,fileName:String,type:Int) {
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath,fileName,object : BaseCallback<BaseResponse<UpImageEntity>>{
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                when(type){
                    1->{
                        // toString on a null data or url stores the text "null", not an empty
                        // string.
                        image1=result.data?.url.toString()
                        Glide.with(mContext)
                            .load(result.data?.fullurl?:"")
                            .apply(RequestOptions().error(R.mipmap.shangchuan).dontAnimate())
                            .into(findViewById<ImageView>(R.id.ivImg))
                    }
                    2->{
                        image2=result.data?.url.toString()
                        Glide.with(mContext)
                            .load(result.data?.fullurl?:"")
                            .apply(RequestOptions().error(R.mipmap.shangchuan).dontAnimate())
                            .into(findViewById<ImageView>(R.id.ivImg1))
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
     * portrait and national receive image1 and image2 from the submit handler, in that order.
     */
    fun getRealName(name:String,gender:String,idNumber:String,address:String,portrait:String,national:String) {
        showLoadingProgress("")
        mMainModel.getRealName(name,gender,idNumber,address,portrait,national,object : BaseCallback<BaseResponse<String>>{
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // The server's msg is shown whatever it says, and the screen stays open.
                EasyToast.DEFAULT.show(result.msg)

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * The callback handed to EasyPermissions. It reacts only when not all permissions were
     * granted.
     */
    private val callback = { all: Boolean ->
        if (!all) {
            EasyToast.DEFAULT.show("权限已被拒绝")
        }
    }
}
