/*
 * Shows a service shop home screen built from an image banner, a category grid, a business list
 * and a two-column goods grid. bindEvent creates the three adapters with empty lists, attaches
 * their tap handlers and binds them to their RecyclerViews, and also wires the search and video
 * entries. initData then sends four MainModel requests, and each success callback fills one
 * adapter or the banner. The adapters are lateinit, so bindEvent must have run before any callback
 * arrives.
 */
package com.selretro.yingdai.fragment

import android.content.Context
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.yingdai.R
import com.selretro.yingdai.activity.BusinessHomepageActivity
import com.selretro.yingdai.activity.ConsultDetailsActivity
import com.selretro.yingdai.activity.GoodsDetailsActivity
import com.selretro.yingdai.activity.GoodsListActivity
import com.selretro.yingdai.activity.SearchServiceShopActivity
import com.selretro.yingdai.activity.VideoClassActivity
import com.selretro.yingdai.adapter.PopularProductsAdapter
import com.selretro.yingdai.adapter.ShopAdapter
import com.selretro.yingdai.adapter.TypeAdapter
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.base.GlideImageLoader
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.BannerBean
import com.selretro.yingdai.bean.BusinessBean
import com.selretro.yingdai.bean.GoodsBean
import com.selretro.yingdai.bean.TypeBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener

import kotlinx.android.synthetic.main.fragment_service_shop.*

import org.greenrobot.eventbus.EventBus

class ServiceShopFragment : BaseAppFragment() {
    /**
     * One model instance serves all four requests in this fragment.
     */
    val mMainModel = MainModel()
    /**
     * Assigned only in bindEvent, and the request callbacks read these, so touching them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mShopAdapter: ShopAdapter
    private lateinit var mPopularProductsAdapter: PopularProductsAdapter
    private lateinit var mTypeAdapter: TypeAdapter


    override fun initView(): Int {
        return R.layout.fragment_service_shop
    }

    override fun bindEvent() {
        llSearch.setOnClickListener {
            openActivity(SearchServiceShopActivity::class.java)
        }

        // Starts empty, and getBusiness later swaps in the server list.
        mShopAdapter = ShopAdapter(mContext, ArrayList(), R.layout.adapter_shop)
        mShopAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // Passes the tapped business's id and category_id as strings so the homepage can
                // load that business.
                bundle.putString("id", mShopAdapter.getItem(position).id)
                bundle.putString("category_id", mShopAdapter.getItem(position).category_id)
                openActivity(BusinessHomepageActivity::class.java, bundle)
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mShopAdapter
        // Leaves scrolling to the enclosing scroll container so this list does not scroll on its
        // own.
        mRecyclerView.isNestedScrollingEnabled = false
        val animator = mRecyclerView.getItemAnimator();
        // A zero change duration makes item updates redraw at once instead of running the change
        // animation.
        if (animator != null) {
            animator.changeDuration = 0;
        }

        mPopularProductsAdapter = PopularProductsAdapter(mContext, ArrayList(), R.layout.adapter_service_goods)
        mPopularProductsAdapter.setOnItemClickListener(object :MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                bundle.putString("id", mPopularProductsAdapter.getItem(position).id)
                openActivity(GoodsDetailsActivity::class.java, bundle)
            }

        })
        // Two columns, so six goods take three rows.
        mShopRecyclerView.layoutManager = GridLayoutManager(mContext,2)
        mShopRecyclerView.adapter = mPopularProductsAdapter
        mShopRecyclerView.isNestedScrollingEnabled = false
        val mRecyclerViewAnimator = mShopRecyclerView.getItemAnimator();
        if (mRecyclerViewAnimator != null) {
            mRecyclerViewAnimator.changeDuration = 0;
        }

        llVideo.setOnClickListener{
            openActivity(VideoClassActivity::class.java)        }

        mTypeAdapter = TypeAdapter(mContext, ArrayList<TypeBean>(), R.layout.adapter_type)
        mTypeAdapter.setOnItemClickListener(object :MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // A category whose switch is "1" opens the video class, the same screen as
                // llVideo, and any other value opens the goods list filtered by that category id.
                if (mTypeAdapter.getItem(position).switch=="1"){
                    openActivity(VideoClassActivity::class.java)
                }else{
                    val bundle = Bundle()
                    bundle.putString("id", mTypeAdapter.getItem(position).id)
                    openActivity(GoodsListActivity::class.java,bundle)
                }
            }
        })
        // Four columns for the category icons, so eight categories fill two rows.
        rvType.layoutManager = GridLayoutManager(mContext,4)
        rvType.adapter = mTypeAdapter
        rvType.isNestedScrollingEnabled = false
        val mTypeAnimator = rvType.getItemAnimator();
        if (mTypeAnimator != null) {
            mTypeAnimator.changeDuration = 0;
        }
    }


    /**
     * The four requests are independent, and each one updates only its own view when it succeeds.
     */
    override fun initData() {
        getBanner(2)
        getBusiness()
        // Requests recommended goods ("1") with category, order, sort and name filters left empty.
        getTuiJianGoods("1", "", "", "","")
        getCategoryGoods()
    }


    fun getBanner(type: Int) {
        mMainModel.getBanner(type, object : BaseCallback<BaseResponse<List<BannerBean>>> {
            override fun onSuccess(result: BaseResponse<List<BannerBean>>) {
                banner(result.data as MutableList<BannerBean>)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * Builds image URLs by prefixing each banner's image path with a fixed media host, so list and
     * data share indices and the click handler can use the banner position directly.
     */
    fun banner(data: List<BannerBean>) {
        val list: MutableList<String> = ArrayList()
        for (i in data) {
            list.add("https://media.example/" + i.image)
        }
        bannerCount.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // jump picks the target: "1" opens goods details with the banner id, "2" opens
                // consult details, "3" posts an event, and any other value does nothing.
                when (data[position].jump) {
                    "1" -> {
                        var bundle = Bundle()
                        bundle.putString("id", data[position].id)
                        openActivity(GoodsDetailsActivity::class.java, bundle)
                    }
                    "2" -> {
                        var bundle = Bundle()
                        bundle.putString("id", data[position].id)
                        openActivity(ConsultDetailsActivity::class.java, bundle)
                    }
                    "3" -> {
                        // Sends the event on the default EventBus to whatever subscriber handles
                        // this code, with no banner id attached.
                        EventBus.getDefault().post(EventBean(90002, ""))
                    }
                }
            }

        })

        //得到屏幕的宽度，动态设置banner
        val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Sizes the banner from the screen width so its height is always half its width, for
        // example 1080 px wide gives 540 px high.
        val display: Display = wm.defaultDisplay
        val width: Int = display.width
        // The cast requires the banner's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        val linearParams: LinearLayout.LayoutParams = bannerCount.getLayoutParams() as LinearLayout.LayoutParams
        linearParams.width = width
        linearParams.height = width / 2
        bannerCount.layoutParams = linearParams
        bannerCount.setBannerStyle(1)
        bannerCount.setImageLoader(GlideImageLoader())
        bannerCount.setImages(list)
        bannerCount.setBannerAnimation(Transformer.Default)
        bannerCount.isAutoPlay(true)
        // Auto play advances one slide every 3000 ms.
        bannerCount.setDelayTime(3000)
        bannerCount.setIndicatorGravity(6)
        // start comes last so the images, loader and timing set above are all in place when the
        // banner begins.
        bannerCount.start()
    }

    fun getBusiness() {
        mMainModel.getBusiness(object : BaseCallback<BaseResponse<List<BusinessBean>>> {
            override fun onSuccess(result: BaseResponse<List<BusinessBean>>) {
                // Replaces the whole business list with the response data, which is cast to a
                // mutable list.
                mShopAdapter.updateData(result.data as MutableList<BusinessBean>)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    fun getTuiJianGoods(recommend: String, categoryId: String, order: String, sort: String,name: String) {
        mMainModel.getTuiJianGoods(
            recommend,
            categoryId,
            order,
            sort,
            name,
            object : BaseCallback<BaseResponse<List<GoodsBean>>> {
                override fun onSuccess(result: BaseResponse<List<GoodsBean>>) {
                    mPopularProductsAdapter.updateData(result.data as MutableList<GoodsBean>)
                }

                // Unlike the other requests, a failure here shows no toast and the goods grid
                // keeps whatever items it already had.
                override fun onError(message: String) {

                }

            })
    }

    fun getCategoryGoods() {
        mMainModel.getCategoryGoods(object : BaseCallback<BaseResponse<List<TypeBean>>> {
            override fun onSuccess(result: BaseResponse<List<TypeBean>>) {
                    // Fills the category grid, and its tap handler in bindEvent then routes each
                    // category by its switch value.
                    mTypeAdapter.updateData(result.data as MutableList<TypeBean>)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })
    }
}
