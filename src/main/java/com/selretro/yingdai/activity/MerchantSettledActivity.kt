/*
 * Collects a merchant application, checks it and posts it through MainModel, finishing the screen
 * once the server accepts it. At start, initData loads the category list. Its success handler
 * attaches a picker to the type label, and choosing an entry writes sortId. Tapping the image asks
 * for permissions, opens a one-image gallery, uploads the pick, stores the returned url in image
 * and shows the picture. The submit handler reads these two shared fields, so it only gets through
 * after a category was chosen and an upload succeeded.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.ShopBean
import com.selretro.yingdai.bean.TypeBean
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

class MerchantSettledActivity : BaseAppActivity() {
    /**
     * Each call made through mMainModel shows the loading indicator first, and both its success
     * and error callbacks dismiss it again.
     */
    val mMainModel = MainModel()
    /**
     * Stays empty until a category is picked in the options picker; while empty, the submit
     * handler stops at the category check.
     */
    var sortId = ""
    /**
     * Written only by a type 1 upload, from the response's url field; submit refuses to post while
     * it is empty.
     */
    var image = ""

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "商家入驻"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.getInstances().finish() }
        // The permission request is issued and selectImg runs straight after it, not from the
        // callback. selectImg asks again for camera and read storage and opens the gallery only if
        // both are granted.
        findViewById<ImageView>(R.id.ivImg).setOnClickListener {
            EasyPermissions
                .create(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).callback(callback).request(this)
            // Type 1 is the only value getUploadFile acts on: it routes the upload result into
            // image and ivImg.
            selectImg(1)
        }
        findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            val bundle = Bundle()
            // The title and the type value "5" are passed unchanged to AgreementActivity in the
            // bundle.
            bundle.putString("name", "商家协议");
            bundle.putString("type", "5");
            openActivity(AgreementActivity::class.java, bundle)
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val storeName = findViewById<EditText>(R.id.etTitle).text.toString()
            val contact = findViewById<EditText>(R.id.etName).text.toString()
            val phone = findViewById<EditText>(R.id.etPhone).text.toString()
            val idCard = findViewById<EditText>(R.id.etIdNumber).text.toString()
            val address = findViewById<EditText>(R.id.etAddress).text.toString()
            // The checks run top to bottom and the first failure shows its toast and returns, so
            // the user sees one missing item at a time. TextUtils.isEmpty only rejects zero
            // length, so a field of spaces passes.
            if (TextUtils.isEmpty(storeName)){
                EasyToast.DEFAULT.show("请输入商家名称")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(contact)){
                EasyToast.DEFAULT.show("请填写联系人")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(phone)){
                EasyToast.DEFAULT.show("请填写联系电话")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(idCard)){
                EasyToast.DEFAULT.show("请填写身份证号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(address)){
                EasyToast.DEFAULT.show("请填写店铺地址")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(sortId)){
                EasyToast.DEFAULT.show("请选择分类")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(image)){
                EasyToast.DEFAULT.show("请上传营业执照")
                return@setOnClickListener
            }
            // The agreement checkbox is checked only after every field, the category and the
            // licence image are present.
            val cbHui = findViewById<CheckBox>(R.id.cbHui)
            if (!cbHui.isChecked) {
                EasyToast.DEFAULT.show("请阅读并同意协议！")
                return@setOnClickListener
            }
            // Longitude and latitude are sent as empty strings, and the last argument is the fixed
            // value "1".
            getUserBusiness(sortId,storeName,contact,phone,idCard,address,"","",image,"1")
        }
    }


    /**
     * Only a denial is reported. A grant does nothing here because selectImg opens the picker
     * through its own request.
     */
    private val callback = fun(granted: Boolean) {
        if (!granted) {
            EasyToast.DEFAULT.show("权限已被拒绝")
        }
    }

    override fun initData() {
        // Until this request succeeds, tvType has no click listener, so no category can be picked
        // and submission stays blocked.
        getCateGory("2")
    }

    override fun initView(): Int {
        return R.layout.activity_merchant_settled
    }

    /*
商家申请
 */
    fun getUserBusiness(
        categoryId: String, name: String, contacts: String,
        mobile: String, identity: String, address: String,
        lng: String, lat: String, license: String,
        type: String
    ) {
        showLoadingProgress("")
        mMainModel.getUserBusiness(
            categoryId,
            name,
            contacts,
            mobile,
            identity,
            address,
            lng,
            lat,
            license,
            type,
            object : BaseCallback<BaseResponse<ShopBean>> {
                // On success the server's message is shown and the stack manager finishes the
                // screen. On error the form and its entered values stay, so the user can submit
                // again.
                override fun onSuccess(result: BaseResponse<ShopBean>) {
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

    fun selectImg(type: Int) {
        val rxPermissions = getRxPermissions()
        rxPermissions
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { granted ->
                if (granted) {
                    // Min and max selection are both 1, so the result list holds exactly one
                    // picked or captured image, and result.get(0) reads it.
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
                        .enablePreviewAudio(true) // 是否可播放音频
                        .videoQuality(0) // 视频录制质量 0 or 1
                        .recordVideoSecond(60)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>?) {
                                // From Android Q on, the upload uses androidQToPath; below Q it
                                // uses path. If the chosen field is null, the let block is skipped
                                // and nothing is uploaded or shown.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    result?.get(0)?.androidQToPath?.let {
                                        // The upload name comes from the current time in
                                        // milliseconds, so a pick made at 1234567 ms is sent as
                                        // 1234567.jpg.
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

                            // Cancelling the gallery leaves image and the shown picture as they
                            // were.
                            override fun onCancel() {}
                        })
                } else {
                    EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
                }
            }
    }

    /*
    分类
     */
    fun getCateGory(type: String){
        showLoadingProgress("")
        mMainModel.getCateGory(type, object : BaseCallback<BaseResponse<List<TypeBean>>> {
            override fun onSuccess(result: BaseResponse<List<TypeBean>>) {
                cancelLoadingProgress()
                // A null name becomes an empty string instead of being dropped, so each index in
                // strings still matches the same index in result.data.
                val strings: MutableList<String> = ArrayList()
                result.data!!.forEach { element ->
                    strings.add(element.name ?: "")
                }
                // The listener is attached inside the success callback, and a new picker is built
                // on every tap from the list captured here.
                findViewById<TextView>(R.id.tvType).setOnClickListener {
                    val build = OptionsPickerBuilder(mContext,
                        OnOptionsSelectListener { options1, option2, options3, v ->
                            findViewById<TextView>(R.id.tvType).text = strings[options1]
                            // Only the first picker column is used. Choosing index 2 shows
                            // strings[2] and sets sortId to result.data[2].id as a string.
                            sortId = result.data!![options1].id.toString()
                        }).build<Any>()
                    build.setPicker(strings)
                    build.show()
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /*
上传文件
 */
    fun getUploadFile(filePath: String, fileName: String, type: Int) {
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath, fileName, object : BaseCallback<BaseResponse<UpImageEntity>> {
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                // Only type 1 is handled. For any other type the file still uploads, but its
                // result is ignored.
                when(type){
                    1 -> {
                        // The relative url is kept for submission, while fullurl is what Glide
                        // displays. If loading fails, the shangchuan mipmap is shown in ivImg.
                        image = result.data?.url.toString()
                        Glide.with(mContext).load(result.data?.fullurl ?: "")
                            .apply(RequestOptions().error(R.mipmap.shangchuan).dontAnimate())
                            .into(findViewById<ImageView>(R.id.ivImg))
                    }
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }
}
