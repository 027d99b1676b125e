/*
 * Banner image loader that hands each path to Glide, which loads it into the given ImageView.
 */
package com.selretro.yingdai.base;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Using the application context ties the load to the app's lifecycle rather than to an
        // activity's.
        Glide.with(context.getApplicationContext())
                .load(path)
                .into(imageView);

    }
}
