/*
 * Fetches a personal profile through MainModel, always with an empty id, and fills the header
 * views from it. The fetch runs from initData and again on every onResume, so coming back from the
 * edit screen shows fresh values. Each successful response rebinds the edit button, so
 * UserInfoActivity always receives the newest data.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.PersonalBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_user_home.*

class UserHomeActivity : BaseAppActivity() {
    val mMainModel = MainModel()

    override fun bindEvent(savedInstanceState: Bundle?) {
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
    }

    override fun initData() {
        getIndexPersonal("")
    }

    override fun initView(): Int {
        return R.layout.activity_user_home
    }

    override fun onResume() {
        super.onResume()
        getIndexPersonal("")
    }

    fun getIndexPersonal(id : String){
        showLoadingProgress("")
        mMainModel.getIndexPersonal(id,object : BaseCallback<BaseResponse<PersonalBean>>{
            override fun onSuccess(result: BaseResponse<PersonalBean>) {
                cancelLoadingProgress()
                // The avatar path is appended to a fixed base address. A null data or avatar
                // produces an address ending in "null", and a failed load shows the error
                // drawable.
                Glide.with(mContext).load("https://oss.example/" + result.data?.avatar)
                    .apply(RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate())
                    .into(ivAvatar)
                tvName.text = result.data?.username

                tvCompany.text = result.data?.company
                // String templates print "null" before the unit when data or the field is null.
                tvQaa.text = "${result.data?.qaa}条"
                tvVision.text = "${result.data?.vision}万"
                tvFabulous.text = "${result.data?.fabulous}"
                tvFollow.text = "${result.data?.follow}"

                tvEdit.setOnClickListener {
                    var bundle : Bundle = Bundle()
                    // putSerializable accepts this value, so PersonalBean is Serializable.
                    // UserInfoActivity receives it under the key "data".
                    bundle.putSerializable("data",result.data)
                    openActivity(UserInfoActivity::class.java,bundle)
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
