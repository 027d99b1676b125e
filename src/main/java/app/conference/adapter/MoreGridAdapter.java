/*
 * Binds IndexTriple entries to grid cells with one name label, whose right-hand drawable is set
 * from the item's mode through SystemUtils. The label and the whole cell both carry the item under
 * tag_data and both use this adapter as click listener, so a tap on either calls onItemClick with
 * the same item. The holder is kept as the cell's unkeyed tag, which does not clash with the keyed
 * tag_data.
 */
package app.conference.adapter;

import app.constants.SystemUtils;
import app.model.IndexTriple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branevia.conference.phone.R;

import java.util.List;

public class MoreGridAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private List<IndexTriple> items;
    private MoreClickListener listener;

    public MoreGridAdapter(Context context, List<IndexTriple> items) {
        super(context);
        this.items = items;
        setCount(items.size());
    }

    @Override
    public View createItemView(int position, View convertView, LayoutInflater inflater) {
        MoreViewHolder holder;
        if (convertView == null) {
            holder = new MoreViewHolder();
            convertView = View.inflate(context, R.layout.grid_item_more, null);
            holder.nameView = convertView.findViewById(R.id.grid_item_more_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (MoreViewHolder) convertView.getTag();
        }
        IndexTriple item = items.get(position);
        // Text comes from getOutputIndex and the drawable from getMode on the same item, so both
        // change together on rebind.
        holder.nameView.setText(item.getOutputIndex());
        SystemUtils.setRightDrawable(context, holder.nameView, item.getMode());
        // set click listener
        holder.nameView.setOnClickListener(this);
        holder.nameView.setTag(R.id.tag_data, item);
        convertView.setOnClickListener(this);
        convertView.setTag(R.id.tag_data, item);
        return convertView;
    }

    public void setListener(MoreClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<IndexTriple> items) {
        setCount(items.size());
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // callback listener
        if (listener != null) {
            // The tag is read only when a listener is set.
            IndexTriple item = (IndexTriple) view.getTag(R.id.tag_data);
            listener.onItemClick(item);
        }
    }

    public interface MoreClickListener {
        void onItemClick(IndexTriple triple);
    }

    public final static class MoreViewHolder {
        public TextView nameView;
    }
}
