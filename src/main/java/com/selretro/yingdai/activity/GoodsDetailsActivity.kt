/*
 * Shows one product's details screen, loaded by the id passed in the launching intent. initData
 * calls getGoodsDetails, whose success callback fills the image banner, prices, shop info and HTML
 * description, and wires every click listener, so no button responds before that response arrives.
 * The buy, add-to-cart and guide buttons all open one shared GoodsDetailsDialog; its two callbacks
 * either add to the cart through getUserCarAdd or open ConfirmShopOrderActivity. The
 * collectionType field holds the favourite state between the detail response and later taps, and
 * getCollection flips it only after the server call succeeds.
 */
package com.selretro.yingdai.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.GlideImageLoader
import com.selretro.yingdai.bean.CarAddBean
import com.selretro.yingdai.bean.GoodsDetailsBean
import com.selretro.yingdai.bean.GoodsOrderBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.GoodsDetailsDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.utils.Utils
import com.youth.banner.Transformer
import kotlinx.android.synthetic.main.activity_goods_details.*
import java.io.Serializable

class GoodsDetailsActivity: BaseAppActivity() {

    /**
     * One model instance serves all four network calls on this screen.
     */
    val mMainModel= MainModel()

    //收藏状态
    var collectionType=""

    //dialog
    private var mGoodsDetailsDialog:GoodsDetailsDialog?=null

    /**
     * Sets the fixed header title and sends the back arrow through ActivityStackManager instead of
     * calling finish directly.
     */
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text="商品详情"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.instances?.finish() }
    }

    override fun initData() {
        // A missing extra becomes an empty id, which is still sent to the server.
        val id= intent.getStringExtra("id")?:""

        getGoodsDetails(id)
    }


//banner
    fun banner(imagesIn: List<String>){
        // Makes the banner square at full screen width; for example, a 1080-pixel-wide display
        // gives a 1080 by 1080 banner.
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        //获取屏幕大小
        //图片宽度
        val width = manager.defaultDisplay.width
        val params = bannerCount.getLayoutParams() as LinearLayout.LayoutParams
        params.width = width
        params.height = width
        bannerCount.setLayoutParams(params)

        // Settings are applied before start() so the banner begins with these images, a 3000 ms
        // auto-play interval and the chosen indicator placement.
        bannerCount.setBannerStyle(2)
        bannerCount.setImageLoader(GlideImageLoader())
        bannerCount.setImages(imagesIn)
        bannerCount.setBannerAnimation(Transformer.Default)
        bannerCount.isAutoPlay(true)
        bannerCount.setDelayTime(3000)
        bannerCount.setIndicatorGravity(6)
        bannerCount.start()
    }

    //商品详情弹框
    fun showGoodsDetailsDialog(mGoodsDetailsBean:GoodsDetailsBean){
        // Builds the dialog lazily once and reuses it, but passes a fresh callback on each
        // showView so the latest listener handles the choice.
        if (mGoodsDetailsDialog==null){
            mGoodsDetailsDialog= GoodsDetailsDialog(mContext)
        }
        mGoodsDetailsDialog?.showView(mGoodsDetailsBean,object :GoodsDetailsDialog.DialogEvent{
            override fun onCancel(dialog: GoodsOrderBean) { //购买车
                getUserCarAdd(dialog.goods_id,dialog.num.toString(),dialog.key)
            }

            // A single purchase is wrapped in a one-item list under "list" with type 0, the bundle
            // shape ConfirmShopOrderActivity receives for this path.
            override fun onStart(dialog: GoodsOrderBean) { //立即购买
                val list= arrayListOf<GoodsOrderBean>().apply {
                    add(dialog)
                }

                Bundle().apply {
                    putSerializable("list",list as Serializable)
                    putInt("type",0)
                }.also { openActivity(ConfirmShopOrderActivity::class.java,it) }
            }

        })
    }


    //商品详情
    fun getGoodsDetails(id:String){
        // Every view binding and click listener below lives inside this callback, so the screen
        // stays empty and inert until the details load.
        mMainModel.getGoodsDetails(id,object :BaseCallback<BaseResponse<GoodsDetailsBean>>{
            override fun onSuccess(result: BaseResponse<GoodsDetailsBean>) {
                val list= arrayListOf<String>()
                //Banner图
                result.data?.images?.forEach { list.add("https://media.example/"+it) }
                banner(list)

                //会员价
                tvVipPrice.text= result.data?.vipprice.toString()
                //原价
                tvPrice.text="原价:￥${result.data?.price}"
                //销量
                tvSale.text="销量：${result.data?.sales}"
                //商品简述
                tvGoodsName.text=result.data?.name
                //店铺头像
                Glide.with(mContext).load("https://media.example/"+result.data?.business?.avatar)
                        .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
                        .into(ivImg)

                //店铺电话地址
                tvShopName.text=result.data?.business?.name
                tvAddress.text=result.data?.business?.address

                //详情图片
                Utils.getHtmlData(result.data?.content.toString()).also {
                    val  wvDetail= findViewById<WebView>(R.id.wvDetail)
                    // The description is converted by Utils.getHtmlData and loaded as inline HTML
                    // with an empty base URL.
                    wvDetail.loadDataWithBaseURL("", it, "text/html", "utf-8",null)
                }

                //电话拨打
                llPhone.setOnClickListener {
                    // A null or empty mobile number shows a toast instead of dialing.
                    val phone=result.data?.business?.mobile?:""
                    if (TextUtils.isEmpty(phone)){
                        EasyToast.DEFAULT.show("商家未设置电话！")
                    }else{
                        Utils.dialPhone(mContext,phone)
                    }
                }

                //购买
                tvBuy.setOnClickListener({
                    result.data?.let { showGoodsDetailsDialog(it) }
                })

                //加购车
                tvAddGoCar.setOnClickListener( {
                    result.data?.let { showGoodsDetailsDialog(it) }
                })

                //导览
                tvGuide.setOnClickListener( {
                    result.data?.let { showGoodsDetailsDialog(it) }
                })

                //收藏状态
                collectionType= result.data?.collection ?:""
                // Only "1" selects the mv_cang icon; any other value, including the empty string
                // used for a null field, shows yd_shoucang.
                if (collectionType=="1"){
                    findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.mv_cang)
                }else{
                    findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.yd_shoucang)
                }

                llCollection.setOnClickListener {
                    // collectionType is read when the tap happens, so repeated taps send the state
                    // left by the last successful toggle.
                    getCollection(result.data!!.id?:"",collectionType)
                }

            }

            override fun onError(message: String) {

            }
        })
    }

    //收藏
    fun getCollection(relation: String, type: String) {
        // The response body is ignored; success alone flips the state. With type "1",
        // collectionType becomes "0" and the icon switches to yd_shoucang.
        mMainModel.getCollection("2","2",relation,object :BaseCallback<BaseResponse<String>>{
            override fun onSuccess(result: BaseResponse<String>) {
                if (type == "1") {
                    collectionType="0"
                    findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.yd_shoucang)
                } else {
                    collectionType="1"
                    findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.mv_cang)
                }
            }

            // On failure the state and icon stay unchanged and only the message is shown.
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    //加入购物车
    fun getUserCarAdd(goodsId:String,num:String,key:String){
        // The progress indicator is cancelled on both the success and the error path, so neither
        // leaves it showing.
        showLoadingProgress("")
        mMainModel.getUserCarAdd(goodsId,num,"1","",key,object :BaseCallback<BaseResponse<List<CarAddBean>>>{
            override fun onSuccess(result: BaseResponse<List<CarAddBean>>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.msg)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * Supplies the layout resource whose views the synthetic properties above refer to.
     */
    override fun initView(): Int = R.layout.activity_goods_details
}
