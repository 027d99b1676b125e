/*
 * Shows one shop order, fetched by the id passed in the launching intent, and lets the user
 * confirm delivery when the order's status allows it. initData reads the id and calls
 * getOrderDetails, which shows a loading indicator, requests the order through MainModel and, on
 * success, fills the views and picks the status label and button. Pressing the delivery button
 * opens a shared BtnDialog through showDialog. Confirming calls getOrderDeliver, which on success
 * calls getOrderDetails again with the same id, so the screen is redrawn from the server. Each
 * request hides the loading indicator on both success and error, and errors appear as a toast.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.OrderDetailsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.BtnDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class ShopOrderDetailsActivity : BaseAppActivity() {

    /**
     * One model instance serves both the detail request and the delivery request.
     */
    val mMainModel = MainModel()
    /**
     * Created on the first showDialog call and reused afterwards, so repeated presses do not build
     * new dialogs.
     */
    private var mBtnDialog: BtnDialog? = null

    override fun initView(): Int {
        return R.layout.activity_shop_order_details
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // The back arrow closes the screen through the shared activity stack manager.
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
    }

    override fun initData() {
        // A missing "id" extra becomes an empty string, which is still sent as the order id.
        var id = intent.getStringExtra("id")
        getOrderDetails(id ?: "")
    }

    fun getOrderDetails(orderId: String) {
        // Each callback below cancels this indicator, whether the request succeeds or fails.
        showLoadingProgress("")
        mMainModel.getOrderDetails(orderId, object : BaseCallback<BaseResponse<OrderDetailsBean>> {
            override fun onSuccess(result: BaseResponse<OrderDetailsBean>) {
                cancelLoadingProgress()
                // Every field is read with safe calls, so a null data or address sets the text to
                // null instead of throwing.
                findViewById<TextView>(R.id.tvName).text = result.data?.address?.name
                findViewById<TextView>(R.id.tvPhone).text = result.data?.address?.mobile
                findViewById<TextView>(R.id.tvAddress).text = result.data?.address?.address
                findViewById<TextView>(R.id.tvAddress).text = result.data?.address?.address
                findViewById<TextView>(R.id.tvShopName).text = result.data?.business_name
                findViewById<TextView>(R.id.tvGoodsName).text = result.data?.goods_name
                findViewById<TextView>(R.id.tvGuide).text = result.data?.key
                findViewById<TextView>(R.id.tvOrderNo).text = result.data?.orderno
                findViewById<TextView>(R.id.tvTime).text = result.data?.createtime
                // In string templates a null value is written as the text "null", so a null num
                // shows as "xnull".
                findViewById<TextView>(R.id.tvNum).text = "x${result.data?.num}"
                findViewById<TextView>(R.id.tvPrice).text = "￥${result.data?.goods_money}"
                findViewById<TextView>(R.id.tvAllPrice).text = "￥${result.data?.price}"
                findViewById<TextView>(R.id.tvCouponPrice).text = "￥${result.data?.coupon}"
                findViewById<TextView>(R.id.tvSfPrice).text = "￥${result.data?.price}"

                // The image path is appended to a fixed base URL, and if loading fails the view
                // shows the theme color instead.
                Glide.with(getMContext()).load("https://images.shop.example/${result.data?.goods_image}")
                    .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
                    .into(findViewById<ImageView>(R.id.ivImage))

                // Order status codes from the server; only "2" offers an action button
                when (result.data?.status) {
                    "1" -> {
                        findViewById<TextView>(R.id.tvType).text = "待付款"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.GONE
                    }
                    "2" -> {
                        findViewById<TextView>(R.id.tvType).text = "待发货"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvBt2).text = "立即发货"

                        // setOnClickListener replaces any earlier listener, so reloading the order
                        // does not stack handlers.
                        findViewById<TextView>(R.id.tvBt2).setOnClickListener {
                            // Type 1 is the only type that showDialog acts on, and it confirms
                            // delivery of this order id.
                            showDialog("确定要发货吗？", orderId, 1)
                        }
                    }
                    "3" -> {
                        findViewById<TextView>(R.id.tvType).text = "待收货"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.GONE
                    }
                    "4" -> {
                        findViewById<TextView>(R.id.tvType).text = "待评价"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.GONE
                    }
                    "5" -> {
                        // A status outside "1" to "5" matches no branch, so the label and buttons
                        // keep their previous state.
                        findViewById<TextView>(R.id.tvType).text = "售后"
                        findViewById<TextView>(R.id.tvBt1).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBt2).visibility = View.GONE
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
     * itype selects what happens on confirm, and any value other than 1 makes confirm do nothing.
     * Each call passes a new listener holding the current id to the reused dialog.
     */
    fun showDialog(text: String, id: String, itype: Int) {
        if (mBtnDialog == null) {
            mBtnDialog = BtnDialog(getMContext())
        }
        mBtnDialog?.showView(text, object : BtnDialog.DialogEvent {
            override fun onStart() {
                if (itype == 1) {
                    getOrderDeliver(id)
                }
            }

            // Cancelling sends no request.
            override fun onCancel() {

            }

        })
    }

    /**
     * Sends the delivery request for the order, and the String payload of the response is not
     * read.
     */
    fun getOrderDeliver(orderId: String) {
        showLoadingProgress("")
        mMainModel.getOrderDeliver(orderId, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // Reloads the order so the shown status and button follow the delivery.
                getOrderDetails(orderId)
            }

            // On failure the details are not reloaded, so the screen keeps the status it had.
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
