/*
 * Describes one expression image. Setting a path that ends in .png makes a bracketed title and
 * loads the matching .png and .gif bitmaps from the expression directory. The thumbnail and
 * selection flag are stored as given.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.constants.AppConstants;
import app.constants.SystemUtils;

/**
 * @Description: 图片资源
 */
public class ImageItem {

    private String    path;
    private String title;
    private Bitmap thumbnail;
    private Bitmap pngBitmap;
    private Bitmap gifBitmap;
    private boolean selected;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
        // Every call clears the selection, even when the path is then rejected.
        selected = false;
        if (SystemUtils.isEmpty(path)) {
            return;
        }
        // A path that does not end in .png stores nothing else, so title and bitmaps keep their
        // values from any earlier call.
        if (!path.endsWith(".png")){
            return;
        }
        // Only the local copy is cut, at the first ".png"; the field keeps the full path. For
        // example, "smile.png" gives "smile", the title "<smile>", and the files smile.png and
        // smile.gif under the expression directory.
        path = path.substring(0,path.indexOf(".png"));
        title = "<" + path + ">";
        // Each decode is tried on its own, so a missing gif does not stop the png.
        // BitmapFactory.decodeFile returns null for a file it cannot decode, and that bitmap stays
        // null.
        try {
            pngBitmap = BitmapFactory.decodeFile(AppConstants.StoragePath.EXPRESSION_DIR + path + ".png");
        } catch (Exception e) {}
        try {
            gifBitmap = BitmapFactory.decodeFile(AppConstants.StoragePath.EXPRESSION_DIR + path + ".gif");
        } catch (Exception e) {}
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getGifBitmap() {
        return gifBitmap;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getPngBitmap() {
        return pngBitmap;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
