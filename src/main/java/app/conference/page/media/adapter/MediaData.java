/*
 * Backs a grid of images or videos that the user picks from, and loads the candidate images from
 * the media store. loadAllMedia builds MediaItem objects in doInBackground and hands them to a
 * MediaLoadListener in onPostExecute; the owner wraps them in this adapter, whose getView binds a
 * thumbnail and a check mark per cell. Taps toggle items in selectedItems, capped at MAX_SELECTED,
 * and each tap reports the count through MediaSelectListener.
 */
package app.conference.page.media.adapter;

import app.constants.SystemUtils;
import app.media2.MultiTask;

import android.content.Context;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Grid of the phone's images or videos to choose for upload, at most MAX_SELECTED at a time.
 */
public class MediaData extends BaseAdapter {

    /** One image (imagePath) or video (videoPath, videoId) of the media store. */
    public static class MediaItem {
        public String imagePath;
        public String videoPath;
        public long videoId;
    }

    public interface MediaLoadListener {
        void onMediaLoaded(ArrayList<MediaItem> mediaItems);
    }

    public interface MediaSelectListener {
        void onSelectCountChanged(int selected, int max);
    }

    private static final int MAX_SELECTED = 9;
    private static final int TYPE_VIDEO = 1;

    /**
     * Public and read directly by callers; the adapter itself never changes it.
     */
    public final List<MediaItem> items;
    private final Context context;
    /**
     * MediaItem doesn't override equals or hashCode, so membership is by object identity: an item
     * counts as selected only while that same instance is used.
     */
    private final HashSet<MediaItem> selectedItems = new HashSet<>();
    private MediaSelectListener selectListener;
    private int mediaType;

    public MediaData(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectListener(MediaSelectListener listener) {
        this.selectListener = listener;
    }

    /** 0 shows images, 1 videos. */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public HashSet<MediaItem> getSelectedItems() {
        // Returns the adapter's own set, not a copy, so changes made by the caller alter the check
        // marks on the next bind.
        return selectedItems;
    }

    /** Loads every JPEG and PNG image of the media store, newest first. */
    public static void loadAllMedia(final Context context, final MediaLoadListener listener) {
        new MultiTask<Void, Void, ArrayList<MediaItem>>() {
            @Override
            public ArrayList<MediaItem> doInBackground(Void... params) {
                ArrayList<MediaItem> result = new ArrayList<>();
                // The projection has only the DATA column, so index 0 below is the file path; the
                // two ? placeholders take the JPEG and PNG MIME types, and DATE_MODIFIED desc puts
                // the newest files first.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                // A null cursor yields an empty list rather than an error.
                if (cursor == null) {
                    return result;
                }
                while (cursor.moveToNext()) {
                    MediaItem item = new MediaItem();
                    // Only imagePath is filled; videoPath stays null and videoId 0 for items
                    // loaded here.
                    item.imagePath = cursor.getString(0);
                    result.add(item);
                }
                cursor.close();
                return result;
            }

            @Override
            public void onPostExecute(ArrayList<MediaItem> result) {
                super.onPostExecute(result);
                // The listener receives the list built by doInBackground, which may be empty.
                listener.onMediaLoaded(result);
            }
        }.executeTask();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.list_grid_img, null);
        }
        final MediaItem item = items.get(position);
        ImageView imageView = view.findViewById(R.id.list_item_grid_iv_img);
        final ImageView checkView = view.findViewById(R.id.list_item_grid_iv_check);
        // mediaType picks which path is read: in video mode a null videoPath, as left by
        // loadAllMedia, gives a blank cell.
        if (mediaType == TYPE_VIDEO) {
            imageView.setImageBitmap(item.videoPath == null ? null
                    : ThumbnailUtils.createVideoThumbnail(item.videoPath, MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            imageView.setImageBitmap(item.imagePath == null ? null : SystemUtils.decodeThumbnail(item.imagePath));
        }
        // Set on every bind because convertView may come from another position with a different
        // check state.
        checkView.setImageResource(selectedItems.contains(item) ? R.drawable.check_s : R.drawable.check);
        // A new listener per bind captures this position's item and check view, replacing the one
        // a recycled view carried.
        view.setOnClickListener(v -> {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else if (selectedItems.size() < MAX_SELECTED) {
                selectedItems.add(item);
            }
            // Updates only this cell's mark directly instead of calling notifyDataSetChanged, so
            // other cells are not rebound.
            checkView.setImageResource(selectedItems.contains(item) ? R.drawable.check_s : R.drawable.check);
            if (selectListener != null) {
                selectListener.onSelectCountChanged(selectedItems.size(), MAX_SELECTED);
            }
        });
        return view;
    }
}
