/*
 * Binds MediaItem objects to upload grid cells and reports taps, long presses and delete taps to
 * an OnItemActionListener. Each item's checked flag is the selection state: a long press in
 * editable mode leaves exactly that item checked, clearSelection unchecks all, and getView shows
 * the flag as the cell's activated state. editable, true by default, controls both the delete mark
 * and whether long presses are handled.
 */
package app.core.media.upload.adapter;

import app.model2.MediaItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the local photos and clips to upload. A tap opens an item; while editable, a long
 * press selects it (for renaming) and its delete mark removes it.
 */
public class ChannelManager extends BaseAdapter {

    public interface OnItemActionListener {
        void onItemOpen(MediaItem item);

        void onItemDelete(MediaItem item);

        void onItemSelected(MediaItem item);
    }

    private final Context context;
    private List<MediaItem> items;
    private boolean editable = true;
    private OnItemActionListener listener;

    public ChannelManager(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setData(List<MediaItem> items) {
        // A null list becomes an empty one so getCount and getView keep working; no change
        // notification is sent here.
        this.items = items == null ? new ArrayList<MediaItem>() : items;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Notifies so every visible cell shows or hides its delete mark.
        notifyDataSetChanged();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        for (MediaItem item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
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
            // Inflating against the parent without attaching gives the cell the grid's layout
            // parameters.
            view = LayoutInflater.from(context).inflate(R.layout.grid_item_upload, parent, false);
        }
        final MediaItem item = items.get(position);
        ImageView thumbView = view.findViewById(R.id.grid_item_upload_iv_thumb);
        TextView nameView = view.findViewById(R.id.grid_item_upload_tv_name);
        ImageView deleteView = view.findViewById(R.id.grid_item_upload_iv_delete);
        if (item.getThumbnail() != null) {
            thumbView.setImageBitmap(item.getThumbnail());
        } else {
            // Without a thumbnail a stock icon stands in: the play icon for TYPE_VIDEO, the
            // gallery icon otherwise.
            thumbView.setImageResource(item.getType() == MediaItem.TYPE_VIDEO
                    ? android.R.drawable.ic_media_play : android.R.drawable.ic_menu_gallery);
        }
        nameView.setText(item.getName());
        // Mirrors the checked flag into the view's activated state for the layout's styling.
        view.setActivated(item.isChecked());
        // Hidden when not editable, so its delete listener can't be reached then.
        deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemOpen(item);
            }
        });
        view.setOnLongClickListener(v -> {
            if (!editable) {
                // Returning false leaves the long press unconsumed when editing is off.
                return false;
            }
            for (MediaItem other : items) {
                // Single selection by identity: only this item stays checked and all others are
                // cleared, e.g. long-pressing cell 3 unchecks cell 1.
                other.setChecked(other == item);
            }
            // Rebinds all cells so their activated states match the new flags.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemSelected(item);
            }
            return true;
        });
        // Listeners are replaced on every bind so a recycled view acts on its current item.
        deleteView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemDelete(item);
            }
        });
        return view;
    }
}
