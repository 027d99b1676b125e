/*
 * Shows a product's picture, price and sales count, and lets the user pick one spec tag and a
 * quantity. The choice is handed back as a GoodsOrderBean. reader wires the fixed buttons once.
 * showView fills the views from a GoodsDetailsBean and must run before either action button,
 * because it sets goodsId, goodsName, imge, price and Guide. Tag taps overwrite price and Guide,
 * the plus and minus buttons change num, and both action buttons build the order from these shared
 * fields and then dismiss.
 */
package com.selretro.yingdai.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.TagAdapter
import com.selretro.yingdai.base.BasicDialog
import com.selretro.yingdai.bean.GoodsDetailsBean
import com.selretro.yingdai.bean.GoodsOrderBean
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.view.FlowTagLayout
import com.selretro.yingdai.view.OnTagSelectListener

class GoodsDetailsDialog(context: Context): BasicDialog(context) {
    private var listener: DialogEvent? = null
    private lateinit var mTagAdapter1: TagAdapter<String>
    private var ftlNorm: FlowTagLayout? = null
    /**
     * Quantity shown in tvNum; the minus button keeps it at 1 or more.
     */
    var num = 1
    var stockAll = "100"
    var Guide = ""
    var goodsName = ""
    var imge = ""
    var price = ""
    var goodsId = ""

    override fun reader(c: Context?, v: View?) {
        setCancelable(false)
        ftlNorm = v?.findViewById(R.id.ftlNorm)
        // Tapping the outer layout closes the dialog without calling the listener.
        findViewById<LinearLayout>(R.id.rlMain).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.ivLess).setOnClickListener {
            if (num>1){
                num -=1
                findViewById<TextView>(R.id.tvNum).text = num.toString()
            }else{
                EasyToast.DEFAULT.show("不能再少了")
            }
        }
        findViewById<ImageView>(R.id.ivPlus).setOnClickListener {
            // Int is compared with Double: at num 99 and stock "100", 99 < 100.0 passes and num
            // becomes 100, and the next tap shows the out-of-stock toast.
            if (num<stockAll.toDouble()){
                num +=1
                findViewById<TextView>(R.id.tvNum).text = num.toString()
            }else {
                EasyToast.DEFAULT.show("库存不足")
            }
        }
        findViewById<TextView>(R.id.tvAddGoCar).setOnClickListener {
            val bean = GoodsOrderBean(goodsId, goodsName, imge, price, Guide, num)
            // The add-to-cart button reports through onCancel and the buy button through onStart,
            // each with the same bean fields.
            listener?.onCancel(bean)
            dismiss()
        }
        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            val bean = GoodsOrderBean(goodsId, goodsName, imge, price, Guide, num)
            listener?.onStart(bean)
            dismiss()
        }
    }

    /**
     * Does nothing while already showing. mGoodsDetailsBean.json must be non-null and hold at
     * least one entry, because index 0 is read with !!.
     */
    fun showView(mGoodsDetailsBean: GoodsDetailsBean, listener: DialogEvent?) {
        if (!isShowing) {
            this.listener = listener
            Glide.with(findViewById<ImageView>(R.id.ivImg).context)
                    .load("https://cdn.example/"+mGoodsDetailsBean.image)
                    .apply(RequestOptions().error(R.color.colorThemeLight1).dontAnimate())
                    .into(findViewById<ImageView>(R.id.ivImg))
            // A fresh adapter is created and set on every show, before this product's tags are
            // added to it.
            mTagAdapter1 = TagAdapter(context, 0)

            ftlNorm?.setTagCheckedMode(1)

            ftlNorm?.setAdapter(mTagAdapter1)
            val data = arrayListOf<String>()
            mGoodsDetailsBean.json!!.forEach {
                // Null keys become empty labels, so every json entry still gets a tag at the same
                // index.
                data.add(it.key?:"")
            }

            // The first option is preselected in state, so price and Guide are valid before any
            // tag is tapped.
            // vip "0" orders at value; any other vip orders at answer. The price label shows the
            // ordered price.
            if(mGoodsDetailsBean.vip=="0"){
                price = mGoodsDetailsBean.json!![0].value.toString()
            }else{
                price = mGoodsDetailsBean.json!![0].answer.toString()
            }
            findViewById<TextView>(R.id.tvPrice).text = "￥" + price
            Guide = mGoodsDetailsBean.json!![0].key.toString()
            goodsName = mGoodsDetailsBean.name?:""
            imge = mGoodsDetailsBean.image?:""
            findViewById<TextView>(R.id.tvSale).text = "销量:"+mGoodsDetailsBean.sales
            goodsId = mGoodsDetailsBean.id?:""
            mTagAdapter1.onlyAddAll(data)
            ftlNorm?.setOnTagSelectListener(object : OnTagSelectListener {
                override fun onItemSelect(parent: FlowTagLayout?, selectedList: MutableList<Int>?) {
                    // When several indices are reported, the loop applies each in turn, so the
                    // last index decides price and Guide. A null or empty list leaves them
                    // unchanged.
                    if (null != selectedList && selectedList.size > 0) {
                        for (i in selectedList) {
                            if(mGoodsDetailsBean.vip=="0"){
                                price = mGoodsDetailsBean.json!![i].value.toString()
                            }else{
                                price = mGoodsDetailsBean.json!![i].answer.toString()
                            }
                            findViewById<TextView>(R.id.tvPrice).text = "￥" + price
                            Guide =mGoodsDetailsBean.json!![i].key.toString()
                        }
                    }
                }
            })

            show()
        }
    }

    override fun getView() = R.layout.dialog_goods_details

    interface DialogEvent {
        fun onCancel(d: GoodsOrderBean)
        fun onStart(d: GoodsOrderBean)
    }
}
