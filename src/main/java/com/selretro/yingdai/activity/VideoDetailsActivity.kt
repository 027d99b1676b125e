/*
 * Shows one course's details, looked up by the "id" string passed in the launching intent.
 * bindEvent sets up the header, the buy button and an empty horizontal chapter list. initData then
 * calls getVideoDetail, and its success callback fills the image, price, name, introduction, HTML
 * body and chapters from the returned CourseBean. Errors are only shown as a toast, and this
 * screen shows no loading indicator.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.ChapterAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.CourseBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.utils.Utils
import kotlinx.android.synthetic.main.activity_video_details.*

class VideoDetailsActivity : BaseAppActivity() {
    // Set in bindEvent. The success callback of getVideoDetail relies on it already being
    // assigned.
    private lateinit var mChapterAdapter: ChapterAdapter
    val mMainModel = MainModel()
    override fun initView(): Int {
        return R.layout.activity_video_details;
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        var tv = findViewById<TextView>(R.id.tvTitle)
        tv.text = "详情"
        var iv = findViewById<ImageView>(R.id.ivReturn)
        iv.setOnClickListener(View.OnClickListener {
            ActivityStackManager.getInstances().finish()
        })

        mChapterAdapter = ChapterAdapter(mContext,
            ArrayList<CourseBean.ChaperBean>(),
            R.layout.adapter_chapter)
        val linearLayoutManager = LinearLayoutManager(mContext)
        // Chapters scroll sideways rather than stacking vertically.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.adapter = mChapterAdapter
        mRecyclerView.isNestedScrollingEnabled = false//禁用滑动冲突
        val animator = mRecyclerView.getItemAnimator()
        if (animator != null) {
            animator.changeDuration = 0//减少刷新跳动
        }
        // Opens ConfirmOrderActivity without passing any course data in a bundle.
        tvBuy.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openActivity(ConfirmOrderActivity::class.java)
            }
        })
    }

    override fun initData() {
        // getStringExtra gives null when the key is absent. The elvis turns that into "", so
        // getVideoDetail always receives a non-null String.
        var id = intent.getStringExtra("id") ?: ""
        getVideoDetail(id)
    }

    fun getVideoDetail(id:String){
        mMainModel.getVideoDetail(id,object :BaseCallback<BaseResponse<CourseBean>>{
            override fun onSuccess(result: BaseResponse<CourseBean>) {
                // The image path is appended to a fixed base. If loading fails, the theme colour
                // is shown instead, and dontAnimate skips the fade-in.
                Glide.with(mContext).load("https://storage.example/" + result.data?.image).apply(
                    RequestOptions().error(
                        R.color.colorThemeLight1)
                        .dontAnimate()).into(ivImg)
                // For example, money "99" shows as "￥99". If data or money is null, only the sign
                // remains.
                tvPrice.text = "￥"+(result.data?.money?:"")
                tvName.text = result.data?.name ?: ""
                tvJj.text = result.data?.introduce ?: ""
                // The body is HTML, so it goes into the WebView through Utils.getHtmlData rather
                // than into a TextView.
                wvContent.loadDataWithBaseURL("","" + Utils.getHtmlData(result.data?.content.toString()),"text/html", "utf-8",null)
                // If data or chaper is null, an empty chapter list is shown; this runs after the
                // text fields have already been filled.
                mChapterAdapter.updateData(result.data?.chaper ?: emptyList())
            }

            // Only a toast is needed here, because this request never showed a progress dialog.
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
