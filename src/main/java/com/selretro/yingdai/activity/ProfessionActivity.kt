/*
 * Collects a person's name, occupation, company name and company address, and sends them to the
 * server through MainModel.getOccupa. The submit handler reads all four fields and checks them in
 * a fixed order; the first empty one stops submission with a prompt. A loading indicator is shown
 * before the request and cancelled in both callbacks. On success the server's message is toasted
 * and ActivityStackManager's finish is called.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

/**
 * Relies on BaseAppActivity to inflate the layout returned by initView and to call bindEvent;
 * nothing is loaded up front.
 */
class ProfessionActivity:BaseAppActivity() {
    override fun initData() {

    }
    val mMainModel=MainModel()
    override fun bindEvent(savedInstanceState: Bundle?) {
        val tvTitle=findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText("职业认证")
        val ivReturn=findViewById<ImageView>(R.id.ivReturn)
        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        val tvSubmit=findViewById<TextView>(R.id.tvSubmit)
        tvSubmit.setOnClickListener {
            val etName=findViewById<EditText>(R.id.etName)
            val name=etName.text.toString()
            val etOccupation=findViewById<EditText>(R.id.etOccupation)
            val occupation=etOccupation.text.toString()
            val etCompany=findViewById<EditText>(R.id.etCompany)
            val company=etCompany.text.toString()
            val etAddress=findViewById<EditText>(R.id.etAddress)
            val address=etAddress.text.toString()
            // Checks run one at a time, so only one prompt is shown per tap. TextUtils.isEmpty
            // rejects only "", so a field holding just spaces passes.
            if (TextUtils.isEmpty(name)){
                EasyToast.DEFAULT.show("请输入姓名")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(occupation)){
                EasyToast.DEFAULT.show("请输入职业")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(company)){
                EasyToast.DEFAULT.show("请输入公司名称")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(address)){
                EasyToast.DEFAULT.show("请输入公司地址")
                return@setOnClickListener
            }
            // Address goes before company to match getOccupa's parameter order, which differs from
            // the order the fields are read in.
            getOccupa(name,occupation,address,company)
        }
    }
    override fun initView(): Int = R.layout.activity_profession
    /**
     * The loading indicator is cancelled in both callbacks, so a failed request does not leave it
     * on screen.
     */
    fun getOccupa(name:String, occupation:String, address:String, company:String){
        showLoadingProgress("")
        mMainModel.getOccupa(name,occupation,address,company,object : BaseCallback<BaseResponse<String>>{
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
            cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.getMsg())
                ActivityStackManager.instances.finish()
            }
        })
    }
}
