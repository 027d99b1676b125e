/*
 * Publishes a title, a content text and a price typed into three edit fields, and closes the
 * screen when the server accepts them. The submit handler checks the title first and then the
 * content. At the first empty one it shows a toast and stops. Only when both are filled does it
 * call getIndexSilk, which shows a loading indicator until the callback clears it.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.TipsBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.ZeroEditInputFilter

class TipsPushActivity: BaseAppActivity(){
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.activity_tips_push
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "发布"

        var ivReturn: ImageView = findViewById(R.id.ivReturn)
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        var tvSubmit: TextView = findViewById(R.id.tvSubmit)
        tvSubmit.setOnClickListener {
            // The fields are read at click time, so the latest typed text is sent. The price is
            // not checked here and may be empty.
            val tiTitle = findViewById<EditText>(R.id.etTitle).text.toString()
            val tiContent = findViewById<EditText>(R.id.etContent).text.toString()
            val pricestr = findViewById<EditText>(R.id.etPrice).text.toString()

            if (TextUtils.isEmpty(tiTitle)){
                EasyToast.DEFAULT.show("请输入问题")
            }else if(TextUtils.isEmpty(tiContent)){
                EasyToast.DEFAULT.show("请输入回答")
            }else{
                // From this screen the payswitch argument is always -1.
                getIndexSilk(tiTitle, tiContent, -1,pricestr)
            }


        }

    }


    override fun initData() {
        val tvprice = findViewById<EditText>(R.id.etPrice)
        // Replaces any filters on the price field with a single ZeroEditInputFilter built with 2.
        tvprice.filters = arrayOf(ZeroEditInputFilter(2))
    }


    /**
     * Forwards the arguments to the model between fixed values, namely a leading 1, an empty
     * string and a label string. On success the indicator is cleared and the top activity is
     * finished. On error the message is toasted and the screen stays open for another try.
     */
    fun getIndexSilk(title:String, content:String, payswitch:Int,money:String){
        showLoadingProgress("")
        mMainModel.getIndexSilk(1,title, content, payswitch,money,"","易货广场",
            object: BaseCallback<BaseResponse<List<TipsBean>>> {
                override fun onSuccess(result: BaseResponse<List<TipsBean>>) {
                    cancelLoadingProgress()
                    ActivityStackManager.getInstances().finish()
                }
                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }

            })
    }


}
