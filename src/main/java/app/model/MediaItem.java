/*
 * Holds one media entry's id, name, remote url, path, thumbnail and local cache path. loadBitmap
 * decodes the cached image for filePath from the avatar directory. It turns the image gray when
 * the item is not loaded and deletes a cache file that fails to decode.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import app.constants.AppConstants;
import app.constants.SystemUtils;

public class MediaItem {
    private int id;
    private String name;
    private String url;
    private String path;
    private String thumbnail;
    //本地缓存 文件名和文件路径
    private String filePath;
    private Bitmap bitmap;
    private boolean loaded;

    /**
     * Only set and read through its accessors; loadBitmap neither reads nor updates it.
     */
    private boolean cached = false;

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public Bitmap loadBitmap() {
        // Keeps the text after the last "/": "/a/b/pic.png" gives "pic.png". With no slash,
        // lastIndexOf returns -1, so the whole string is kept. A null filePath throws
        // NullPointerException.
        String tmp = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        // Joined with no separator added, so AVATAR_DIR must end with one for the path to resolve
        // inside that directory.
        String fileName = AppConstants.StoragePath.AVATAR_DIR + tmp;

        File file = new File(fileName);
        //缓存中有bit的话，则返回
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(fileName);
            //缓存bitmap错误，则删除文件
            if (bitmap == null) {
                // Removes the unreadable cache file; the method still returns null this time, and
                // the next call finds no file and also returns null.
                file.delete();
            } else {
                if (!loaded) {
                    //变灰
                    bitmap = SystemUtils.toGrayscale(bitmap);
                }
            }
            return bitmap;
        }
        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isCached() {
        return cached;
    }
}
