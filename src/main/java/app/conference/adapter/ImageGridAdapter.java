/*
 * Shows UploadProgress items as grid cells, each with the task's thumbnail and a check image
 * chosen by the item's isVisible flag. The cell's views are cached in a GridImageHolder under the
 * tag_view key, and the bound item goes under tag_data, so one view carries both tags. Tapping a
 * cell reads tag_data back and hands that item to the ImageClickListener, if one is set.
 */
package app.conference.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.branevia.conference.phone.R;

import app.model2.UploadProgress;

import java.util.List;

public class ImageGridAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private List<UploadProgress> items;
    private ImageClickListener listener;

    public ImageGridAdapter(Context context, List<UploadProgress> items) {
        super(context);
        this.items = items;
        setCount(items.size());
    }

    @Override
    public View createItemView(int position, View convertView, LayoutInflater inflater) {
        GridImageHolder holder = null;
        if (convertView == null) {
            holder = new GridImageHolder();
            convertView = View.inflate(context, R.layout.list_grid_img, null);
            holder.imageView = convertView.findViewById(R.id.list_item_grid_iv_img);
            holder.checkView = convertView.findViewById(R.id.list_item_grid_iv_check);

            convertView.setTag(R.id.tag_view, holder);
        } else {
            holder = (GridImageHolder) convertView.getTag(R.id.tag_view);
        }

        UploadProgress item = items.get(position);

        Bitmap bitmap = item.getTask().getThumbnail();
        // set image bitmap
        holder.imageView.setImageBitmap(bitmap);
        // set check or un check
        holder.checkView.setImageResource(item.isVisible() ? R.drawable.check_s : R.drawable.check);
        // Rebinding overwrites tag_data, so a recycled cell reports the item at its current
        // position, not the one it showed before.
        convertView.setTag(R.id.tag_data, item);
        convertView.setOnClickListener(this);
        return convertView;
    }

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<UploadProgress> items) {
        setCount(items.size());
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the cell view gets this adapter as listener, so the view here is a cell carrying
        // tag_data; with no listener set the tap has no effect.
        UploadProgress progress = (UploadProgress) view.getTag(R.id.tag_data);
        // callback listener
        if (listener != null) {
            listener.onItemClick(progress);
        }
    }

    /**
     * Holder for the grid item image views
     */
    public final static class GridImageHolder {
        public ImageView imageView;
        public ImageView checkView;
    }

    public interface ImageClickListener {
        void onItemClick(UploadProgress progress);
    }
}
