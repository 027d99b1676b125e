/*
 * Describes one local media file found on disk, with its kind, display name, list position, path,
 * thumbnail and a checked flag for selection. It can be serialized or sent through a Parcel, but
 * the Parcel form carries only the path. Equality and hashing also rest on the path alone.
 */
package app.model2;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MediaItem implements Serializable, Parcelable {
    /**
     * Type codes are set by the scanner from the file extension; a fresh or unparceled item
     * reports 0, the image code.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    private boolean checked;
    private int type;
    private String name;
    private int index;
    private String path;
    private Bitmap thumbnail;

    public MediaItem() {
    }

    /**
     * Rebuilds only the path; name, type, index, checked and thumbnail stay at their defaults.
     */
    public MediaItem(Parcel in) {
        path = in.readString();
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if ( obj instanceof MediaItem ) {
            MediaItem o = (MediaItem) obj;
            // Items compare by hash code, so two items with the same path are equal even if their
            // other fields differ.
            return o.hashCode() == hashCode();
        }
        return super.equals(obj);
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        // Without a path the identity hash is used, so an item with no path equals only itself.
        if ( path != null ) {
            return path.hashCode();
        }
        return super.hashCode();
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
}
