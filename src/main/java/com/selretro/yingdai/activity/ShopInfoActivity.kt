/*
 * Lets the user edit a shop's logo, name and address and send them to the server through
 * `MainModel`. `initData` fills the fields from the intent extras and loads the current logo.
 * Tapping the logo asks for permissions, opens a single-image picker and uploads the chosen file,
 * and a successful upload replaces `avatar` and the shown image. The `avatar` field is the shared
 * state: `initData` and the upload callback write it, and the submit handler reads it. Submitting
 * checks the logo, name and address before calling `getBusinessDetails`.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.BusinessDetailsBean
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

import io.reactivex.functions.Consumer

class ShopInfoActivity: BaseAppActivity() {

    /**
     * Model that performs the business-details request and the file upload for this screen.
     */
    val mMainModel = MainModel()

    override fun initView()=R.layout.activity_shop_info


    /**
     * Logo value that is sent on submit, starting as empty. `initData` sets it from the "avatar"
     * extra and a type-1 upload sets it from the response's `getUrl()`.
     */
    var avatar=""

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text="基础资料"

        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        findViewById<ImageView>(R.id.ivImg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This permission callback only shows a toast on denial. `selectImg` below makes
                // its own camera and storage request and opens the gallery only when that request
                // is granted.
                EasyPermissions.create(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(callback).request(this@ShopInfoActivity)
                // Type 1 marks the upload as the logo, so `getUploadFile` updates `avatar` and
                // `ivImg`.
                selectImg(1)
            }
        })


        findViewById<TextView>(R.id.tvSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val title=findViewById<EditText>(R.id.etTitle).text.toString()
                val address=findViewById<EditText>(R.id.etAddress).text.toString()

                // The checks run in a fixed order: logo, then name, then address. The first empty
                // value shows its toast and stops the submit. Only emptiness is tested, so a name
                // made only of spaces passes.
                if (TextUtils.isEmpty(avatar)) {
                    EasyToast.getDEFAULT().show("请上传logo")
                    return
                }

                if (TextUtils.isEmpty(title)) {
                    EasyToast.getDEFAULT().show("请输入商家名称")
                    return
                }

                if (TextUtils.isEmpty(address)) {
                    EasyToast.getDEFAULT().show("请填写店铺地址")
                    return
                }

                getBusinessDetails(avatar,title,address)
            }
        })
    }

    override fun initData() {
        val avatars=intent.getStringExtra("avatar")
        // A missing or empty extra leaves `avatar` as "", so submit asks for a logo until an image
        // is uploaded.
        if (avatars.isNullOrEmpty()){
            avatar=""
        }else{
            avatar=avatars
        }

        val title=intent.getStringExtra("name")
        val address=intent.getStringExtra("address")

        // The stored value is joined to a fixed base path. If the load fails, the circular
        // `shangchuan` placeholder is shown instead.
        Glide.with(mContext).load("https://images.example/" + avatar).apply(
            RequestOptions().circleCrop()
            .error(R.mipmap.shangchuan).dontAnimate()).into(findViewById<ImageView>(R.id.ivImg))
        findViewById<EditText>(R.id.etTitle).setText(title)
        findViewById<EditText>(R.id.etAddress).setText(address)

    }

    /**
     * Lambda used as the EasyPermissions result. It acts only on denial and does nothing when
     * access is granted.
     */
    private val callback = { granted: Boolean ->
        if(!granted){
            EasyToast.getDEFAULT().show("权限已被拒绝")
        }
    }


    /**
     * 添加商户信息
     */
    fun getBusinessDetails(avatar:String, name: String, address: String) {
        showLoadingProgress("")
        // The call passes "2" as its first argument, followed by the logo value, name and address.
        // On success it only closes the progress dialog, and errors are shown as a toast.
        mMainModel.getBusinessDetails("2",avatar,name, address,
            object : BaseCallback<BaseResponse<BusinessDetailsBean>> {
                override fun onSuccess(result: BaseResponse<BusinessDetailsBean>) {
                    cancelLoadingProgress()

                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.getDEFAULT().show(message)
                }
            })
    }




    /**
     * 打开相册
     */
    fun selectImg(type: Int) {
        // The request asks for camera and read-storage access. The picker opens only if both are
        // granted, and otherwise a warning toast appears.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(granted: Boolean) {
                    if (granted) {
                        PictureSelector.create(this@ShopInfoActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .theme(R.style.picture_default_style)
                            .maxSelectNum(1) // 最大图片选择数量
                            .minSelectNum(1) // 最小选择数量
                            .imageSpanCount(4) // 每行显示个数
                            .selectionMode(3) // 多选 or 单选
                            .isCamera(true) // 是否显示拍照按钮
                            .isZoomAnim(true) // 图片列表点击 缩放效果
                            .withAspectRatio(1, 1) // 裁剪比例
                            .isGif(false) // 是否显示gif图片
                            .previewVideo(true)
                            .enablePreviewAudio(true)
                            .videoQuality(0)
                            .recordVideoSecond(60)
                            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                                override fun onResult(result: MutableList<LocalMedia?>?) {
                                    // On Android Q and above the picker's Q-specific path is
                                    // uploaded, and on older versions its plain path is used. Only
                                    // the first selected item is read.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        if (result != null){
                                            val path = result[0]?.getAndroidQToPath()
                                            if (path != null) {
                                                // The upload name is the current time in
                                                // milliseconds followed by ".jpg", so each pick gets
                                                // a fresh name.
                                                getUploadFile(path, System.currentTimeMillis().toString()+".jpg",type)
                                            }
                                        }
                                    } else {
                                        if (result != null){
                                            val path = result[0]?.getPath()
                                            if (path != null) {
                                                getUploadFile(path, System.currentTimeMillis().toString()+".jpg",type)
                                            }
                                        }
                                    }
                                }

                                // Cancelling the picker leaves `avatar` and the image unchanged.
                                override fun onCancel() {

                                }

                            })
                    } else {
                        EasyToast.getDEFAULT().show("部分权限未开启，会影响功能正常使用")
                    }
                }
            })

    }

    /**
     * 图片上传
     */
    fun getUploadFile(filePath: String,fileName: String, type: Int) {
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath, fileName, object :
            BaseCallback<BaseResponse<UpImageEntity>> {
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                // Only type 1 updates the logo. The `getUrl()` value is kept for submitting, while
                // the image is loaded from `getFullurl()`, or from "" if that is missing. Other
                // types just close the progress dialog.
                if (type==1){
                    avatar=result.getData()?.getUrl().toString()

                    Glide.with(mContext).load(
                        result?.getData()?.getFullurl() ?: ""
                    ).apply(
                        RequestOptions().circleCrop().error(R.mipmap.shangchuan)
                            .dontAnimate()
                    ).into(findViewById<ImageView>(R.id.ivImg))
                }

            }

            // A failed upload keeps the previous `avatar` and shows the server message.
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(message)
            }
        })

    }


}
