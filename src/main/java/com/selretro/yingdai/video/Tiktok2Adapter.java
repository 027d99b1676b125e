/*
 * Binds a list of VideoListBean items to ViewPager pages, one video page per item. Detached page
 * views are kept in a pool and reused, each carrying its ViewHolder as its tag. instantiateItem
 * registers a preload task for the item's file with PreloadManager, and destroyItem removes it by
 * the same file. Taps on the collect count, follow button, comment count and goods panel are
 * forwarded to the AdapterEvent set through setOnclickItem.
 */
package com.selretro.yingdai.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selretro.yingdai.R;
import com.selretro.yingdai.bean.VideoListBean;

import java.util.ArrayList;
import java.util.List;

public class Tiktok2Adapter extends PagerAdapter {

    /**
     * Items are read by index in both instantiateItem and destroyItem, so the adapter position
     * must stay a valid index into this list.
     */
    private List<VideoListBean> mVideoBeans;
    /**
     * destroyItem appends detached page views here and instantiateItem takes them from index 0, so
     * pages are inflated only while the pool is empty.
     */
    private List<View> mViewPool = new ArrayList<>();

    public Tiktok2Adapter(List<VideoListBean> videoBeans) {
        mVideoBeans = videoBeans;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the methods that index into the list are not reached.
        return mVideoBeans == null ? 0 : mVideoBeans.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page key is the view itself, because instantiateItem returns itemView as its object.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int final_position) {
        final int position = final_position;
        Context context = container.getContext();
        ViewHolder holder;
        View itemView = null;
        // Reuse a page view released by destroyItem when one is available
        if (mViewPool.size() > 0) {
            itemView = mViewPool.get(0);
            mViewPool.remove(0);
        }
        // A pooled view already holds its ViewHolder as its tag, because the ViewHolder
        // constructor stores itself there. A fresh view gets its holder by inflating the layout.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, container, false);
            holder = new ViewHolder(itemView);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        final VideoListBean item=mVideoBeans.get(position);
        // The task is registered with both file and position, but destroyItem removes it by file
        // alone.
        PreloadManager.getInstance(context).addPreloadTask(mVideoBeans.get(position).getFile(), position);

        Glide.with(context).load(mVideoBeans.get(position).getImage())
                .apply(new RequestOptions()
                        .fitCenter()
                        .error(R.color.color_black)
                        .placeholder(R.color.color_black)).dontAnimate().into(holder.mThumb);
        // Pooled views keep their earlier state, so both branches set visibility. Otherwise a
        // recycled page could still show the previous item's goods.
        if(item.getGoods()==null){
            holder.llGoods.setVisibility(View.GONE);
        }else{
            holder.llGoods.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load("https://media.example/" + item.getGoods().getImage())
                    .apply(new RequestOptions()
                            .fitCenter()
                            .error(R.color.color_e)
                            ).dontAnimate().into(holder.ivGoodsImage);
            holder.tvGoodsName.setText(item.getGoods().getName());
            // Goods price is shown with a yuan sign prefixed, for example a price of 12.5 becomes
            // "￥12.5".
            holder.tvPrice.setText("￥"+item.getGoods().getPrice());
            holder.llGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read at click time, so a listener set after binding is the one
                    // that receives the call.
                    listener.onShop(v, position,item.getGoods().getId());
                }
            });

        }


        // The avatar path from getUser is appended to a fixed base, cropped to a circle, and
        // replaced by the default head image on failure.
        Glide.with(context).load("https://media.example/" + item.getUser())
                .apply(new RequestOptions()
                        .circleCrop()
                        .error(R.mipmap.my_head_img)
                        ).dontAnimate().into(holder.image);
        holder.mTitle.setText(item.getTitle());


        holder.mCollect.setText(String.valueOf(item.getCollection_count()));
        holder.mNews.setText(String.valueOf(item.getComment_count()));
        Drawable drawableWx = ContextCompat.getDrawable(context, R.mipmap.icon_xinwxz);
        Drawable drawableXx = ContextCompat.getDrawable(context, R.mipmap.icon_xinxz);
        // A collection value of exactly "1" selects icon_xinxz, and any other value, including
        // null, selects icon_xinwxz. Both branches reset the drawable and its 4 px padding so
        // recycled views are fully rebound.
        if ("1".equals(item.getCollection())){
            holder.mCollect.setCompoundDrawablesWithIntrinsicBounds(null, drawableXx, null, null);
            holder.mCollect.setCompoundDrawablePadding(4);
        }else{
            holder.mCollect.setCompoundDrawablesWithIntrinsicBounds(null, drawableWx, null, null);
            holder.mCollect.setCompoundDrawablePadding(4);
        }
        // A follow value of "1" hides the attention button, and any other value shows it.
        if("1".equals(item.getFollow())){
            holder.ivAttention.setVisibility(View.GONE);
        }else{
            holder.ivAttention.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind, so a reused view reports the current position and
        // item, not the one it showed before.
        holder.mCollect.setOnClickListener(v -> listener.onIsLike((TextView) v, position,item.getCollection(),item.getId()));
        holder.ivAttention.setOnClickListener(v -> listener.onAttention((ImageView) v, position,item.getUser_id()));
        holder.mNews.setOnClickListener(v -> listener.onComment((TextView) v, position,item.getId()));
        holder.mPosition = position;
        // PagerAdapter requires instantiateItem to add the page to the container itself before
        // returning it.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
        // Removal matches on the same file string passed to addPreloadTask.
        VideoListBean tiktokBean = mVideoBeans.get(position);
        PreloadManager.getInstance(container.getContext()).removePreloadTask(tiktokBean.getFile());
        // The view keeps its ViewHolder tag, so the next instantiateItem can rebind it without new
        // findViewById lookups.
        mViewPool.add(itemView);
    }

    /**
     * Most child views are looked up inside mTikTokView, while mPlayerContainer is looked up from
     * the page root.
     */
    public static class ViewHolder {
        public ImageView mThumb;
        public ImageView image;
        public TextView mTitle;
        public TextView mCollect;
        public TextView mNews;
        public TextView tvName;
        public TextView mShare;
        public TextView tvBq;
        public TikTokView mTikTokView;
        public FrameLayout mPlayerContainer;
        public int mPosition;
        public ImageView ivAttention,ivGoodsImage;
        public TextView tvGoodsName,tvPrice;
        public LinearLayout llGoods;

        ViewHolder(View itemView) {
            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            ivAttention=mTikTokView.findViewById(R.id.ivAttention);
            llGoods=mTikTokView.findViewById(R.id.llGoods);
            ivGoodsImage=mTikTokView.findViewById(R.id.ivGoodsImage);
            tvGoodsName=mTikTokView.findViewById(R.id.tvGoodsName);
            tvPrice=mTikTokView.findViewById(R.id.tvPrice);
            image=mTikTokView.findViewById(R.id.image);
            mTitle = mTikTokView.findViewById(R.id.tv_title);
            tvName = mTikTokView.findViewById(R.id.tv_name);
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);
            mCollect = mTikTokView.findViewById(R.id.tv_collect);
            mNews = mTikTokView.findViewById(R.id.tv_news);
            mShare = mTikTokView.findViewById(R.id.tv_share);
            tvBq = mTikTokView.findViewById(R.id.tvBq);
            mPlayerContainer = itemView.findViewById(R.id.container);
            itemView.setTag(this);
        }
    }

    /**
     * Each callback receives the tapped view and the page's adapter position, plus values from
     * that page's item.
     */
    public interface AdapterEvent {
        void onIsLike(TextView textView, int position,String textt,String id);
        void onAttention(ImageView textView, int position,String textt);

        void onComment(TextView textView, int position,String id);


        void onShop(View v, int position, String id);
    }
    private AdapterEvent listener;

    public void setOnclickItem(AdapterEvent listener) {
        this.listener=listener;
    }
}
