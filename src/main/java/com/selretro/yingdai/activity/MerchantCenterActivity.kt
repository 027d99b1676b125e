/*
 * Shows a merchant summary screen. It wires navigation to the order and after-sales screens, then
 * asks MainModel for business details and fills in sales, order count, balance and today's figures
 * from the reply. A loading indicator opens before the request and closes on both success and
 * error, and errors appear as a toast. The shop-info row becomes clickable only after a successful
 * reply, because its listener is set inside the success callback.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.GlideImageLoader
import com.selretro.yingdai.bean.BusinessDetailsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener

class MerchantCenterActivity : BaseAppActivity() {
    /**
     * One model instance per activity; it performs the details request in getBusinessDetails.
     */
    val mMainModel = MainModel()
    override fun initView(): Int {
        return R.layout.activity_merchant_center
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "商家中心"
        // Back goes through ActivityStackManager instead of calling this activity's own finish().
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.getInstances().finish() }
        findViewById<LinearLayout>(R.id.llShopOrder).setOnClickListener {
            openActivity(ShopOrderActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.tvAfterSales).setOnClickListener {
            openActivity(AfterSalessOrderActivity::class.java)
        }
    }

    override fun initData() {
        getBusinessDetails()
    }

    fun getBusinessDetails() {
        showLoadingProgress("")
        mMainModel.getBusinessDetails("1", "", "", "",
                object : BaseCallback<BaseResponse<BusinessDetailsBean>> {
                    override fun onSuccess(result: BaseResponse<BusinessDetailsBean>) {
                        cancelLoadingProgress()
                        // The cast is unchecked at the call; a response without data or a
                        // background list leaves the banner as it is and still fills the fields.
                        (result.data?.background as MutableList<String>?)?.let { banner(it) }
                        // Each missing value falls back to an empty string, so a reply without
                        // data blanks these fields instead of failing.
                        findViewById<TextView>(R.id.tvAllPrice).text = result.data?.sales ?: ""
                        findViewById<TextView>(R.id.tvOrderNum).text = result.data?.order ?: ""
                        findViewById<TextView>(R.id.tvYue).text = result.data?.balance ?: ""
                        findViewById<TextView>(R.id.tvDayPrice).text = result.data?.today_money ?: ""
                        findViewById<TextView>(R.id.tvDayNum).text = result.data?.today_order ?: ""
                        // The listener captures this result, so each successful load replaces it
                        // and the bundle always carries the latest reply's address, avatar and
                        // name, any of which may be null.
                        findViewById<LinearLayout>(R.id.llShopInfo).setOnClickListener {
                            val bundle = Bundle()
                            bundle.putString("address", result.data?.address)
                            bundle.putString("avatar", result.data?.avatar)
                            bundle.putString("name", result.data?.name)
                            openActivity(ShopInfoActivity::class.java, bundle)
                        }
                    }

                    override fun onError(message: String) {
                        cancelLoadingProgress()
                        EasyToast.DEFAULT.show(message)
                    }
                })
    }

    /**
     * Prefixes every path, configures the banner view and starts it; calling it again reconfigures
     * the same view with the new list.
     */
    fun banner(data: MutableList<String>) {
        // image paths are relative to the image host
        val mListBanner = ArrayList<String>()
        for (item in data) {
            // The prefix ends with a slash, so a path like img/1.jpg is appended directly with no
            // separator added.
            mListBanner.add("https://cdn.example/" + item)
        }
        findViewById<Banner>(R.id.bannerCount)
                .setOnBannerListener(object : OnBannerListener {
                    override fun OnBannerClick(position: Int) {

                    }
                })
        findViewById<Banner>(R.id.bannerCount).setBannerStyle(1)
        findViewById<Banner>(R.id.bannerCount).setImageLoader(GlideImageLoader())
        findViewById<Banner>(R.id.bannerCount).setImages(mListBanner)
        findViewById<Banner>(R.id.bannerCount).setBannerAnimation(Transformer.Default)
        findViewById<Banner>(R.id.bannerCount).isAutoPlay(true)
        // 3000 ms gives one slide change every three seconds while autoplay is on.
        findViewById<Banner>(R.id.bannerCount).setDelayTime(3000)
        findViewById<Banner>(R.id.bannerCount).setIndicatorGravity(6)
        // start() comes last so the loader, images and settings above are already in place when
        // playback begins.
        findViewById<Banner>(R.id.bannerCount).start()
    }
}
