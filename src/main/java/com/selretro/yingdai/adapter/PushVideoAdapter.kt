/*
 * Binds VideoListBean items to a row that holds only an image. convert builds the image address
 * from a fixed host prefix plus t.file and hands it to Glide for the image view. The listener
 * passed to setOnItemBtnClickListener is kept in mItemClickListener, replacing any earlier one.
 */
package com.selretro.yingdai.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.base.MJBaseViewHolder
import com.selretro.yingdai.bean.VideoListBean
import com.selretro.yingdai.R

class PushVideoAdapter(context: Context, resources: List<VideoListBean>, layout: Int) : MJBaseAdapter<VideoListBean>(context, resources, layout) {
    private var mItemClickListener: PushVideoAdapter.BtnClickListener? = null
    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: VideoListBean, position: Int) {
        // error() shows the theme colour when the load fails, and dontAnimate() sets the image
        // without a transition.
        Glide.with(mContext)
                .load("https://images.example/${t.file}")
                .apply(RequestOptions()
                        .error(com.selretro.yingdai.R.color.colorThemeLight1)
                        .dontAnimate())
                .into(holder.getView(R.id.image) as ImageView)

    }

    fun setOnItemBtnClickListener(listener: PushVideoAdapter.BtnClickListener) {
        this.mItemClickListener = listener
    }


    interface BtnClickListener {
        fun onItemClickAdd(view: View, position: Int)
    }
}
