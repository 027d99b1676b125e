/*
 * Confirms a points-priced goods order. It shows the goods passed in the "data" extra and fills
 * the delivery address from the user's default address. The address picker can replace that
 * address. addressId is the shared state: it starts empty and is set by getUserAddress or
 * onActivityResult. The buy button refuses to order while it is still empty. When the order
 * succeeds, the server's message is shown and the screen closes.
 */
package com.selretro.yingdai.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.AddressEntity
import com.selretro.yingdai.bean.IntegralGoodsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_confirm_integral_order.*

class ConfirmIntegralOrderActivity:BaseAppActivity() {
    val mMainModel = MainModel()

    // Empty means no address has been chosen yet. tvBuy checks this before ordering.
    var addressId = ""

    override fun bindEvent(savedInstanceState: Bundle?) {
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        llAddress.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("type","1")
            // Request code 100 is the one onActivityResult checks for.
            openActivity(AddressManagementActivity::class.java,bundle,100)
        }
    }

    override fun initData() {

        getUserAddress()

        // The extra must be an IntegralGoodsBean, and `it` stays this goods object inside the
        // click listener below.
        intent.getSerializableExtra("data").let {
            it as IntegralGoodsBean
            Glide.with(mContext).load("https://cdn.example/${it.image}")
                .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate()).into(image)
            // The score is followed by the points label, so a score of 500 shows as "500积分".
            tvPrice.text = "${it.score}积分"
            tvGoodsName.text = it.title

            tvBuy.setOnClickListener { _ ->
                val content = etContent.text.toString()
                if (TextUtils.isEmpty(addressId)) {
                    EasyToast.DEFAULT.show("请选择收货地址")
                } else {
                    // A null goods id is sent as an empty string.
                    getOrderGoodsScore(it.id?:"",content)
                }
            }
        }
    }

    fun getOrderGoodsScore(goodsId: String,memo: String) {
        showLoadingProgress("")
        mMainModel.getOrderGoodsScore(addressId,goodsId,memo,object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // The message returned in data is shown before the screen closes.
                EasyToast.DEFAULT.show(result.data)
                ActivityStackManager.getInstances().finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getUserAddress() {
        showLoadingProgress("")
        mMainModel.getUserAddress("2","","","","","","",object : BaseCallback<BaseResponse<List<AddressEntity>>> {
            override fun onSuccess(result: BaseResponse<List<AddressEntity>>) {
                cancelLoadingProgress()
                // Every address marked default == "1" overwrites the fields, so the last match in
                // the list wins. If none match, addressId stays empty.
                for (address in result.data as MutableList<AddressEntity>) {
                    if (address.default == "1") {
                        addressId = address.id?:""
                        tvName.text = address.name
                        tvPhone.text = address.mobile
                        tvAddress.text = "${address.province}${address.address}"
                    }
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100: address picked in AddressManagementActivity
        if (requestCode == 100 && resultCode == 100) {
            data?.let {
                // A missing "id" extra resets addressId to empty, which blocks ordering again.
                addressId = it.getStringExtra("id")?:""
                tvName.text = it.getStringExtra("name")
                tvPhone.text = it.getStringExtra("phone")
                tvAddress.text = it.getStringExtra("address")
            }
        }
    }

    override fun initView(): Int {
        return R.layout.activity_confirm_integral_order
    }
}
