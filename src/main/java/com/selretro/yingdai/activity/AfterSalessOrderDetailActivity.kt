/*
 * Shows one after-sales request, identified by the "id" intent extra, and lets the user agree to
 * it or reject it. initData fetches the record through MainModel, and the success callback fills
 * every view from the first returned item. A pending status ("1") reveals two action buttons. Each
 * button opens a dialog, and both dialogs end in getSalesUpdata, which posts the decision for the
 * same id.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.UserSalesBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.BtnDialog
import com.selretro.yingdai.dialog.EditBtnDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_after_saless_order_details.*

class AfterSalessOrderDetailActivity : BaseAppActivity() {

    val mMainModel = MainModel()
    // Both dialogs are created on first use and then reused, so repeated taps reopen the same
    // instance.
    private var mBtnDialog: BtnDialog? = null
    private var mEditBtnDialog: EditBtnDialog? = null

    override fun initData() {
        // A missing id extra becomes an empty string instead of null, so the request is still
        // sent.
        val id = intent.getStringExtra("id")
        getUserSales(id ?: "")

    }

    /**
     * 获取售后详情
     */
    fun getUserSales(id: String) {
        // Both callbacks dismiss the loading indicator, so it closes whether the request succeeds
        // or fails.
        showLoadingProgress("")
        mMainModel.getUserSales(id, "", object : BaseCallback<BaseResponse<List<UserSalesBean>>> {
            override fun onSuccess(result: BaseResponse<List<UserSalesBean>>) {
                cancelLoadingProgress()
                val dataList = result.data
                // Only the first element is used; an empty list yields null.
                val bean = dataList?.getOrNull(0)
                tvName.text = bean?.address?.name ?: ""
                tvPhone.text = bean?.address?.mobile ?: ""
                tvAddress.text = bean?.address?.address ?: ""
                // The goods image path is appended to a fixed host prefix. If loading fails, the
                // theme colour is drawn instead, with no animation.
                Glide.with(mContext).load("https://images.example/" + bean?.goods?.image)
                    .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
                    .into(ivImage)
                tvGoodsName.text = bean?.goods?.name
                tvGuide.text = bean?.key
                tvNum.text = bean?.num
                tvYuanyin.text = bean?.sales_info?.refund ?: ""
                // The currency sign is always shown, so a missing amount displays as the sign
                // alone.
                tvCouponPrice.text = "￥" + (bean?.sales_info?.money ?: "")
                tvTime.text = bean?.sales_info?.createtime ?: ""
                tvOrderNo.text = bean?.sales_info?.number?: ""
                // Nothing is loaded when the response, its first item, sales_info or images is
                // null; only the first image is shown.
                if ((bean?.sales_info?.images?.size ?: 0) > 0){
                    // The !! cannot throw here, because the size check above only passes when
                    // images is non-null.
                    Glide.with(mContext).load("https://images.example/" + bean?.sales_info?.images!!.get(0))
                        .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
                        .into(ivYy)
                }
                tvBoHui.text = bean?.sales_info?.reject?:"";


                // The status code decides which bar is visible. "1" shows the action buttons, "2"
                // shows the rejection-reason row, and "3" hides both. Any other value, including a
                // null bean, also hides both and shows a fallback label.
                when (bean?.status) {
                    "1" -> {
                        llBotton.visibility = View.VISIBLE
                        llBohui.visibility = View.GONE
                        tvStatus.text = "待处理"
                    }
                    "2" -> {
                        llBotton.visibility = View.GONE
                        llBohui.visibility = View.VISIBLE
                        tvStatus.text = "已驳回"
                    }
                    "3" -> {
                        llBotton.visibility = View.GONE
                        llBohui.visibility = View.GONE
                        tvStatus.text = "已完成"
                    }
                    else -> {
                        llBotton.visibility = View.GONE
                        llBohui.visibility = View.GONE
                        tvStatus.text = "位置"
                    }
                }

                // Listeners are reassigned on every successful load, but the buttons are only
                // reachable while llBotton is visible, which happens only for status "1". tvBt1
                // rejects through a reason dialog, and tvBt2 agrees after a confirmation.
                tvBt1.setOnClickListener {
                    showEditBtnDialog()
                }
                tvBt2.setOnClickListener {
                    showDialog("确定要同意售后申请吗？")
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun showDialog(text: String) {
        if (mBtnDialog == null)
            mBtnDialog = BtnDialog(mContext)
        // Confirming sends status "1" with an empty reason; cancelling does nothing.
        mBtnDialog?.showView(text, object : BtnDialog.DialogEvent {
            override fun onStart() {
                getSalesUpdata("1","")
            }

            override fun onCancel() {}
        })
    }

    fun showEditBtnDialog() {
        if (mEditBtnDialog == null)
            mEditBtnDialog = EditBtnDialog(mContext)
        mEditBtnDialog?.showView(object : EditBtnDialog.DialogEvent {
            // The text typed in the dialog is sent as the rejection reason together with status
            // "2".
            override fun onStart(info: String) {
                getSalesUpdata("2",info)
            }

            override fun onCancel() {

            }

        })
    }

    /**
     * 售后审核
     */
    fun getSalesUpdata(status:String,reject:String) {
        showLoadingProgress("")
        // The id is re-read from the intent rather than taken from the loaded bean. The decision
        // therefore targets the same id that was fetched, or an empty one if the extra is missing.
        val id = intent.getStringExtra("id")
        mMainModel.getSalesUpdata(id ?: "",status,reject, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // On success, the server's message is toasted before ActivityStackManager's
                // finish() is called. On error, only the message is toasted and finish() is not
                // called.
                EasyToast.DEFAULT.show(result.msg)
                ActivityStackManager.instances.finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "售后详情"

        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }

    }

    override fun initView(): Int {
        return R.layout.activity_after_saless_order_details
    }
}
