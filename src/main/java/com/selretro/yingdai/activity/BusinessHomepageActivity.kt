/*
 * Shows a merchant's homepage: a category list, the shop's header details, and the shop's goods
 * for the chosen category. Loading starts from the category_id extra. Its category response fills
 * the category adapter and then requests the shop for the first category. Tapping a category
 * repeats that shop request for it, and tapping a goods row opens GoodsDetailsActivity with that
 * goods id. The adapters are created in bindEvent and used by the network callbacks, so those
 * callbacks depend on bindEvent having run first.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.CategoryTwoAdapter
import com.selretro.yingdai.adapter.PopularProductsAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.GoodsBean
import com.selretro.yingdai.bean.ShopBean
import com.selretro.yingdai.bean.TypeBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class BusinessHomepageActivity : BaseAppActivity() {

    /**
     * One model instance serves every request on this screen, and each call supplies its own
     * callback that writes straight into the views.
     */
    val mMainModel = MainModel()
    private lateinit var mCategoryTwoAdapter:CategoryTwoAdapter
    private lateinit var mPopularProductsAdapter:PopularProductsAdapter
    override fun initView(): Int {
        return R.layout.activity_business_homepage
    }

    /**
     * A missing category_id extra becomes an empty string, so the request is still sent rather
     * than skipped.
     */
    override fun initData() {
        getGoodsCateGory(intent.getStringExtra("category_id")?:"")
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "商家主页"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        mCategoryTwoAdapter = CategoryTwoAdapter(getMContext(), mutableListOf(),R.layout.adapter_category_view)
        mCategoryTwoAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // Refreshes the adapter's checked row first, then reloads the shop with the same
                // order "1" and empty sort used for the automatic first load.
                mCategoryTwoAdapter.checkCategoryWithRefresh(position)
                getBusinessSel(mCategoryTwoAdapter.getItem(position).id.toString(),"1","")
            }

        })
        findViewById<RecyclerView>(R.id.categoryView).layoutManager = LinearLayoutManager(getMContext())
        findViewById<RecyclerView>(R.id.categoryView).adapter = mCategoryTwoAdapter

        mPopularProductsAdapter = PopularProductsAdapter(getMContext(), mutableListOf(), R.layout.adapter_service_goods1)
        mPopularProductsAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                bundle.putString("id",mPopularProductsAdapter.getItem(position).id)
                openActivity(GoodsDetailsActivity::class.java,bundle)
            }

        })
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = LinearLayoutManager(getMContext())
        findViewById<RecyclerView>(R.id.rvGoods).adapter = mPopularProductsAdapter
        // With nested scrolling off, scroll gestures go to an enclosing scrolling parent instead
        // of this list; a zero change duration removes the change animation when updateData
        // rewrites rows.
        findViewById<RecyclerView>(R.id.rvGoods).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvGoods).itemAnimator?.changeDuration = 0

    }

    /**
     * The shop id is read again from the id extra on every call, so only the category, order and
     * sort differ between requests; an error just shows a toast and leaves the current content on
     * screen.
     */
    fun getBusinessSel(categoryId:String,order:String,sort:String){
        mMainModel.getBusinessSel(intent.getStringExtra("id")?:"",categoryId,order,sort,object : BaseCallback<BaseResponse<ShopBean>>{
            override fun onSuccess(result: BaseResponse<ShopBean>) {
                // Image keys are appended to a fixed storage base URL; only the first background
                // entry is used, and a null or empty background list yields the bare base, with
                // the theme color shown if loading fails.
                Glide.with(getMContext())
                    .load("https://yingdai.oss-cn-hangzhou.aliyuncs.com/" + (result.data?.background?.getOrNull(0)?:""))
                    .apply(
                        RequestOptions().error(R.color.colorThemeLight1).dontAnimate()
                    )//设置错误图
                    .into(findViewById<ImageView>(R.id.ivImg))
                Glide.with(getMContext())
                    .load("https://yingdai.oss-cn-hangzhou.aliyuncs.com/" + result.data?.avatar)
                    .apply(
                        RequestOptions().error(R.color.colorThemeLight1).dontAnimate()
                    )//设置错误图
                    .into(findViewById<ImageView>(R.id.ivAvatar))
                // Header fields take the response values directly; a missing field sets null,
                // which leaves the TextView empty.
                findViewById<TextView>(R.id.tvName).text = result.data?.name
                findViewById<TextView>(R.id.tvTime).text = result.data?.createtime
                findViewById<TextView>(R.id.tvContent).text = result.data?.introduction
                findViewById<TextView>(R.id.tvPhone).text = result.data?.mobile
                findViewById<TextView>(R.id.tvAddress).text = result.data?.address
                mPopularProductsAdapter.updateData(result.data?.goods as MutableList<GoodsBean>)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Same flow as getGoodsCateGory, but the category list is requested by type through
     * getCateGory.
     */
    fun getCateGory(type:String){
        showLoadingProgress("")
        mMainModel.getCateGory(type,object : BaseCallback<BaseResponse<List<TypeBean>>>{
            override fun onSuccess(result: BaseResponse<List<TypeBean>>) {
                cancelLoadingProgress()
                val list = mutableListOf<TypeBean>()
                mCategoryTwoAdapter.updateData(result.data as MutableList<TypeBean>)
                // Loading the first category right away fills the goods area without a tap; an
                // empty category list sends no shop request.
                if (result.data!!.size>0){
                    getBusinessSel(result.data!![0].id?:"","1","")
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }
    /**
     * Shows the loading indicator until either callback fires; on success it fills the category
     * list and requests the shop for the first category, sending a null id as an empty string.
     */
    fun getGoodsCateGory(categoryId: String){
        showLoadingProgress("")
        mMainModel.getGoodsCateGory(categoryId,object : BaseCallback<BaseResponse<List<TypeBean>>>{
            override fun onSuccess(result: BaseResponse<List<TypeBean>>) {
                cancelLoadingProgress()
                val list = mutableListOf<TypeBean>()
                mCategoryTwoAdapter.updateData(result.data as MutableList<TypeBean>)
                if (result.data!!.size>0){
                    getBusinessSel(result.data!![0].id?:"","1","")
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

}
