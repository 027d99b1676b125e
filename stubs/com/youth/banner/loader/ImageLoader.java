// Stand-in for Banner 1.4's ImageLoader (com.youth.banner.loader): the app's loader puts one image
// (a path or URL object) into the ImageView that the banner hands it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
