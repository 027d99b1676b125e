/*
 * Adapts a list of ImageFolder albums to rows that show a cover thumbnail, the folder name and the
 * item count. The owner swaps the list with setAlbums and picks image or video covers with
 * setCount, whose stored value getView compares with TYPE_VIDEO. Covers are decoded again each
 * time a row is bound, with no caching.
 */
package app.conference.page.media.adapter;

import app.constants.SystemUtils;
import app.media2.ImageFolder;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.conference.phone.R;

import java.util.List;

/**
 * List of the phone's image or video albums: cover, name and number of items.
 */
public class AlbumListAdapter extends BaseAdapter {

    private static final int TYPE_VIDEO = 1;

    private final Context context;
    /**
     * Replaced whole by setAlbums and read by getCount and getView, so it must not be null.
     */
    private List<ImageFolder> albums;
    /** 0 for image albums, 1 for video albums. */
    private int mediaType;

    public AlbumListAdapter(Context context, List<ImageFolder> albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setAlbums(List<ImageFolder> albums) {
        // Only swaps the reference and sends no change notification, so the owner has to notify
        // the list view itself.
        this.albums = albums;
    }

    public void setCount(int mediaType) {
        // Stores mediaType: 1 (TYPE_VIDEO) makes covers video frames, and any other value gives
        // image thumbnails.
        this.mediaType = mediaType;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.list_item_album, null);
        }
        ImageFolder album = albums.get(position);
        ImageView coverView = view.findViewById(R.id.list_item_album_iv_cover);
        if (album.topImagePath == null) {
            // A null path clears the image so a recycled row doesn't keep the previous album's
            // cover.
            coverView.setImageBitmap(null);
        } else if (mediaType == TYPE_VIDEO) {
            // MINI_KIND asks for a small frame of the video; when no frame can be taken the call
            // gives null, leaving the cover empty.
            coverView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(album.topImagePath, MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            coverView.setImageBitmap(SystemUtils.decodeThumbnail(album.topImagePath));
        }
        ((TextView) view.findViewById(R.id.list_item_album_tv_name)).setText(album.folderName);
        ((TextView) view.findViewById(R.id.list_item_album_tv_count)).setText(String.valueOf(album.imageCount));
        return view;
    }
}
