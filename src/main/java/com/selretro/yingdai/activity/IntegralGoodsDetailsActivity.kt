/*
 * Shows one points-store item handed over in the "data" extra: a square image banner, the price in
 * points, the title and an HTML description, with a buy button that forwards the same item to
 * ConfirmIntegralOrderActivity. initData reads the extra, builds the full image addresses and
 * passes them to banner(), which sizes and starts the carousel, while bindEvent only sets the page
 * title and the back button.
 */
package com.selretro.yingdai.activity

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.GlideImageLoader
import com.selretro.yingdai.bean.IntegralGoodsBean
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.utils.Utils
import com.youth.banner.Transformer
import kotlinx.android.synthetic.main.activity_integral_goods.*

/**
 * 积分商品详情
 */
class IntegralGoodsDetailsActivity : BaseAppActivity() {
    override fun initData() {
        // The extra must be an IntegralGoodsBean, as IntegralShopActivity puts it under this key,
        // or the cast throws.
        val data = intent.getSerializableExtra("data") as IntegralGoodsBean
        val url = java.util.ArrayList<String>()
        // Each stored image name gets a fixed base address prefixed, so the list keeps the same
        // order and count as data.images.
        for (image in data.images!!) {
            url.add("https://oss.example/" + image)
        }
        banner(url)
        // The score string is shown with the points suffix appended, e.g. score "500" is shown as
        // "500积分".
        tvPrice.text = data.score + "积分"
        tvGoodsName.text = data.title
        // toString() turns a null content into the text "null" before it is wrapped.
        val contentIn = Utils.getHtmlData(data.content.toString())
        wvDetail.loadDataWithBaseURL("", contentIn, "text/html", "utf-8", null)
        tvBuy.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            // The same bean goes on under the same "data" key, so the order screen sees exactly
            // what was shown here.
            openActivity(ConfirmIntegralOrderActivity::class.java, bundle)
        }
    }

    override fun initView(): Int {
        return R.layout.activity_integral_goods
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "积分详情"
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

    }


    // Makes the banner a square as wide as the display, e.g. width 1080 px gives 1080 × 1080, then
    // sets its loader, images and auto-play before starting it.
    fun banner(imagesIn: List<String>) {
        val wm = this@IntegralGoodsDetailsActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        val linearParams = bannerCount.layoutParams as LinearLayout.LayoutParams
        linearParams.width = width
        linearParams.height = width
        bannerCount.layoutParams = linearParams
        bannerCount.setBannerStyle(2)
        bannerCount.setImageLoader(GlideImageLoader())
        bannerCount.setImages(imagesIn)
        bannerCount.setBannerAnimation(Transformer.Default)
        bannerCount.isAutoPlay(true)
        // Auto-play turns to the next image every 3000 ms.
        bannerCount.setDelayTime(3000)
        bannerCount.setIndicatorGravity(6)
        // Called after all the setters, so the banner starts with the images and options set
        // above.
        bannerCount.start()
    }

}
