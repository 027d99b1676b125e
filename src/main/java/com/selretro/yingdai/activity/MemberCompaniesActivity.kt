/*
 * Collects an enterprise membership application made up of company name, region, detailed address,
 * contact, phone and a business licence image, and submits it through MainModel. initData parses
 * area.json into jsonArea, which initCityPicker needs before it can build the region wheels. The
 * licence image is picked with PictureSelector and uploaded by getUploadFile, which stores the
 * returned url in image1 for the later submit. Submit checks the fields in a fixed order and calls
 * getEnterprise only when every field and image1 are non-empty. Each network call shows loading
 * progress, and both of its callbacks cancel it.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.UpImageEntity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.AppJsonFileReader
import com.selretro.yingdai.tools.EasyPermissions
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.KeyboardHelper
import com.selretro.yingdai.utils.GlideEngine
import com.lljjcoder.citypickerview.model.JsonArea
import com.lljjcoder.citypickerview.widget.CityPicker
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

class MemberCompaniesActivity : BaseAppActivity() {

    /**
     * Shared by the submit and upload requests; both report back through BaseCallback on success
     * or error.
     */
    val mMainModel= MainModel()

    /**
     * Server url of the uploaded licence. It stays empty until an upload succeeds, and submit
     * refuses to send while it is empty.
     */
    var image1 = ""

    /**
     * Assigned only in initData; initCityPicker reads jsonArea.dataList, so opening the picker
     * before initData has run throws UninitializedPropertyAccessException.
     */
    private lateinit var jsonArea: JsonArea

    override fun initView() = R.layout.activity_member_companies

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "企业会员"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.instances.finish() }
        findViewById<TextView>(R.id.tvAddress).setOnClickListener {
            initCityPicker()
        }
        findViewById<ImageView>(R.id.ivUp).setOnClickListener {
            // selectImg runs right after this request on the same click, whatever callback
            // receives, and it makes its own permission check before opening the gallery.
            EasyPermissions.create(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(callback).request(this)
            // Type 1 makes a successful upload fill image1 and show the picture in ivUp.
            selectImg(1)
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val enterprise = findViewById<EditText>(R.id.etTitle).text.toString()
            // The region is read back from tvAddress's text, which the city picker's onSelected
            // writes.
            val province = findViewById<TextView>(R.id.tvAddress).text.toString()
            val address = findViewById<EditText>(R.id.etAddressDetails).text.toString()
            val contacts = findViewById<EditText>(R.id.etName).text.toString()
            val mobile = findViewById<EditText>(R.id.etPhone).text.toString()
            // Only the first empty value is reported, so one toast appears per tap; for example,
            // with a company name filled but no region, only "请选择省/市/区" shows and nothing is sent.
            when {
                TextUtils.isEmpty(enterprise) -> {
                    EasyToast.DEFAULT.show("请输入公司名称")
                }
                TextUtils.isEmpty(province) -> {
                    EasyToast.DEFAULT.show("请选择省/市/区")
                }
                TextUtils.isEmpty(address) -> {
                    EasyToast.DEFAULT.show("请输入详细地址")
                }
                TextUtils.isEmpty(contacts) -> {
                    EasyToast.DEFAULT.show("请填写联系人")
                }
                TextUtils.isEmpty(mobile) -> {
                    EasyToast.DEFAULT.show("请填写联系电话")
                }
                TextUtils.isEmpty(image1) -> {
                    EasyToast.DEFAULT.show("请上传营业执照")
                }
                else -> {
                    // The licence argument is the uploaded url, not a local file path.
                    getEnterprise(enterprise, province, address, contacts, mobile, image1)

                }
            }
        }
    }

    /**
     * Parses the bundled area.json once into jsonArea, the data source for the
     * province/city/district wheels.
     */
    override fun initData() {
        //获取json文件数据
        val json: String = AppJsonFileReader.getJson(this,"area.json")
        //解析Json
        val gson = Gson()
        jsonArea = gson.fromJson(json, JsonArea::class.java)
    }
    /**
     * 企业会员申请
     */
    fun getEnterprise(enterprise:String, province:String,address:String,contacts:String,mobile:String,license:String)
    {
        showLoadingProgress("")
        mMainModel.getEnterprise(enterprise,province,address,contacts,mobile,license, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.msg)
                // The form closes only on success, and the toast shows the server's msg.
                ActivityStackManager.instances.finish()
            }
            override fun onError(message: String) {
                // On failure the form stays open with its input, so the user can submit again.
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
    /**
     * Called with the outcome of the EasyPermissions request; a grant does nothing further and a
     * denial only shows a toast.
     */
    private val callback = fun(result: Boolean) {
        when {
            result -> {
            }
            else -> {
                EasyToast.DEFAULT.show("权限已被拒绝")
            }
        }
    }

    /**
     * 调起市县地址选择控件
     */
    private fun initCityPicker()
    {
        KeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etName))
        // The wheels start on 山东省/济南市/市中区 and are filled from jsonArea.dataList.
        val cityPicker: CityPicker = CityPicker.Builder(this)
            // 文字的大小
            .textSize(20)
            // 标题文字的默认颜色
            .titleTextColor("#333333")
            // 遮罩的颜色
            .backgroundPop(-1620679065)
            // 设置默认省市地区
            .province("山东省")
            .city("济南市")
            .district("市中区")
            // 文字默认的颜色值
            .textColor(Color.parseColor("#333333"))
            // 省份滚轮是否可循环滚动
            .provinceCyclic(true)
            // 市份滚轮是否可循环滚动
            .cityCyclic(false)
            // 区县滚轮是否循环滚动
            .districtCyclic(false)
            // 滚轮显示的item个数
            .visibleItemsCount(5)
            // 滚轮item间距
            .itemPadding(10)
            // 确认按钮文字颜色
            .confirTextColor("#333333")

            .build(jsonArea.dataList)

        cityPicker.show()
        // The listener is attached after show(); a cancel leaves tvAddress unchanged.
        cityPicker.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {
            override fun onSelected(vararg citySelected: String) {
                //返回结果
                val tvAddress = findViewById<TextView>(R.id.tvAddress)
                // The three names are joined with no separator, e.g. 山东省 + 济南市 + 市中区 gives
                // 山东省济南市市中区, and this text is later sent as province.
                tvAddress.text = citySelected[0]+citySelected[1]+citySelected[2]
            }
            override fun onCancel() {
            }
        })
    }
    /**
     * Opens the gallery only after camera and storage read permission are granted; at most one
     * image is selected, and type is passed on to getUploadFile to say where the result goes.
     */
    fun selectImg(type: Int) {
        rxPermissions.request(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)// 图片最多凭证数
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(3)// 选择模式
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .withAspectRatio(1, 1)// 裁剪比例
                        .isGif(false)// 是否显示gif图片
                        .previewVideo(true)// 是否可预览视频
                        .enablePreviewAudio(true)// 是否可播放音频
                        .videoQuality(0)// 视频录制质量 0 or 1
                        .recordVideoSecond(60)//视频秒数录制 默认60s
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>?) {

                                // On Android Q and above the androidQToPath value is uploaded, and
                                // on older versions path is used; if the chosen value is null,
                                // nothing is uploaded.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    result?.get(0)?.androidQToPath?.let {
                                        // The upload name is the current epoch milliseconds plus
                                        // ".jpg", e.g. 123456789 gives "123456789.jpg".
                                        getUploadFile(it,System.currentTimeMillis().toString() + ".jpg",type)
                                    }
                                } else {
                                    result?.get(0)?.path?.let {
                                        getUploadFile(it,System.currentTimeMillis().toString() + ".jpg",type)
                                    }
                                }
                            }
                            override fun onCancel() {

                            }
                        })
                } else {
                    EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
                }
            }
    }
    /**
     * Uploads the local file through MainModel and routes the returned UpImageEntity by type.
     */
    fun getUploadFile(filePath:String,fileName:String,type:Int)
    {
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath,fileName, object : BaseCallback<BaseResponse<UpImageEntity>> {
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                // Any type other than 1 still uploads, but its result is not stored or shown.
                if(type==1)
                {
                    // url is kept for submission, while fullurl is only used for display; if
                    // fullurl is null or fails to load, the shangchuan image shows instead.
                    image1 = result.data?.url.toString()
                    Glide.with(mContext)
                        .load(result.data?.fullurl?:"")
                        .apply(RequestOptions().error(R.mipmap.shangchuan).dontAnimate())
                        .into(findViewById(R.id.ivUp))
                }
            }
            // A failed upload leaves image1 and ivUp as they were.
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
