/*
 * Publishes a video with a title, a privacy flag and an optionally linked goods item. On start it
 * fetches a goods list and attaches a single-level picker to tvSelectGoods. Picking an item stores
 * its id in goodsId and shows its name, price and image. Tapping ivImage asks for permissions and
 * opens a one-video gallery, then uploads the chosen file; the returned relative url is kept in
 * image. Save reads image and goodsId, which only these callbacks fill in. A video must have
 * finished uploading before save goes through.
 */
package com.selretro.yingdai.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.GoodsBean
import com.selretro.yingdai.bean.UpImageEntity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.utils.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.sevenheaven.iosswitch.ShSwitchView

class PushVideoActivity:BaseAppActivity() {
    override fun initData() {
        getTuiJianGoods()
    }
    val mMainModel=MainModel()
    override fun bindEvent(savedInstanceState: Bundle?) {
        val tvTitle=findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText("发布视频")
        val ivReturn=findViewById<ImageView>(R.id.ivReturn)
        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        val ivImage=findViewById<ImageView>(R.id.ivImage)
        ivImage.setOnClickListener {
            // Type 1 marks the upload as the video itself; getUploadFile stores the result only
            // for this type.
            selectImg(1)
        }
        val tvSave=findViewById<TextView>(R.id.tvSave)
        tvSave.setOnClickListener {
            val etTitle=findViewById<EditText>(R.id.etTitle)
            val title=etTitle.text.toString()
            val defaultValueSwitch=findViewById<ShSwitchView>(R.id.defaultValueSwitch)
            // Switch on sends "1", off sends "0".
            var privaswitch="0"
            if (defaultValueSwitch.isOn){
                privaswitch="1"
            }
            if (TextUtils.isEmpty(title)){
                EasyToast.DEFAULT.show("请输入视频标题")
                return@setOnClickListener
            }
            // image stays empty until an upload succeeds. Saving while an upload is still running,
            // or after it failed, shows this prompt.
            if (TextUtils.isEmpty(image)){
                EasyToast.DEFAULT.show("请上传视频")
                return@setOnClickListener
            }
            // goodsId is still "" when no goods item was picked, and it is sent as is.
            getVisionAdd(title,image,privaswitch,goodsId)
        }
    }
    override fun initView(): Int = R.layout.activity_push_video
    fun  selectImg( type:Int) {
        // The subscriber receives one granted flag for the three permissions together. The gallery
        // opens only when it is true; otherwise a toast says some permissions are off.
        getRxPermissions()
            .request( Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    // Shows only videos, requires exactly one selection and offers a camera
                    // button, so the result list carries a single item.
                    PictureSelector
                        .create(this)
                        .openGallery(PictureMimeType.ofVideo())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 单选
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .isCamera(true)// 是否显示拍照按钮 true or false
                        .previewImage(true)// 是否可预览图片 true or false
                        .previewVideo(true)// 能否预览视频 true or false
                        .forResult(object : OnResultCallbackListener<LocalMedia>{
                            override fun onResult(result: MutableList<LocalMedia>?) {
                                // On Android Q and later the sandbox copy path from androidQToPath
                                // is used instead of the raw path. In both branches the upload is
                                // named with the current millisecond time plus ".mp4", for example
                                // 1234567890123.mp4.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    val path = result?.get(0)?.androidQToPath
                                    if (path != null) {
                                        getUploadFile(path,System.currentTimeMillis().toString()+".mp4",type)
                                    }
                                } else {
                                    val filePath: String? = result?.get(0)?.path
                                    if (filePath != null) {
                                        getUploadFile(filePath,System.currentTimeMillis().toString()+".mp4",type)
                                    }

                                }


                            }

                            // Cancelling leaves image and the preview as they were.
                            override fun onCancel() {

                            }


                        })

                } else {
                    EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
                }
            }
    }
    /**
     * Relative url of the uploaded video, as returned by the upload's getUrl; save reads it.
     */
    var image=""
    fun getUploadFile(filePath:String,fileName:String,type:Int){
        showLoadingProgress("")
        mMainModel.getUploadFile(filePath,fileName,object : BaseCallback<BaseResponse<UpImageEntity>>{
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
            override fun onSuccess(result: BaseResponse<UpImageEntity>) {
                cancelLoadingProgress()
                // Any type other than 1 uploads the file but keeps nothing from the response.
                if (type==1){
                    image=result.getData()?.getUrl().toString()
                    // The preview uses the full url. A missing url becomes "", so the load fails
                    // and the shangchuan placeholder is shown.
                    Glide.with(mContext)
                        .load(result.getData()?.getFullurl()?:"")
                        .apply(RequestOptions().error(R.mipmap.shangchuan).dontAnimate())//加载失败显示所放图片
                        .into(findViewById<ImageView>(R.id.ivImage))
                }

            }
        })
    }
    fun getTuiJianGoods(){
        showLoadingProgress("")
        // Runs from initData, so the picker is only wired up after this request succeeds. If it
        // fails, tvSelectGoods gets no listener from this activity.
        mMainModel.getTuiJianGoods("1","","","","",object :BaseCallback<BaseResponse<List<GoodsBean>>>{
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
            override fun onSuccess(result: BaseResponse<List<GoodsBean>>) {
                cancelLoadingProgress()
                // Holds one label per goods item in the same order as the response data, with a
                // null name becoming "". This lets the picker index options1 address
                // result.getData() directly; for example, picking the third label reads data[2].
                val list=ArrayList<String>()
                for (goods in result.getData()!!){
                    list.add(goods.getName()?:"")
                }
                val tvSelectGoods=findViewById<TextView>(R.id.tvSelectGoods)
                tvSelectGoods.setOnClickListener {
                    val pvCustomOptions:OptionsPickerView<Any>
                    // Each pick overwrites the shown name, price, image and goodsId, so only the
                    // last choice is sent on save.
                    pvCustomOptions = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, v ->
                        val tvGoodsName=findViewById<TextView>(R.id.tvGoodsName)
                        tvGoodsName.text=result.getData()!![options1].getName()
                        val tvPrice=findViewById<TextView>(R.id.tvPrice)
                        tvPrice.setText("￥"+result.getData()!![options1].getPrice())
                        // Kept as a string for getVisionAdd; the value comes from
                        // getId().toString().
                        goodsId=result.getData()!![options1].getId().toString()
                        Glide.with(mContext)
                            .load("https://media.example/"+result.getData()!![options1].getImage()?:"")
                            .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())//加载失败显示所放图片
                            .into(findViewById<ImageView>(R.id.ivGoodsImage))
                    })
                        .build<Any>()
                    // Only the first level is filled, so option2 and options3 in the listener
                    // carry nothing useful.
                    pvCustomOptions.setPicker(list as MutableList<*>?)//一级选择器
                    pvCustomOptions.show()
                }
            }
        })
    }
    /**
     * Starts as "" and is set only by the goods picker.
     */
    var goodsId:String=""
    /**
     * The goodsId parameter shadows the field. The save handler passes the field's current value.
     */
    fun getVisionAdd(title:String,file:String,privaswitch:String,goodsId:String){
        showLoadingProgress("")
        mMainModel.getVisionAdd(title,file,privaswitch,goodsId,object :BaseCallback<BaseResponse<String>>{
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
            // The server's message is toasted before ActivityStackManager's finish is called.
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.getMsg())
                ActivityStackManager.instances.finish()
            }
        })
    }
}
