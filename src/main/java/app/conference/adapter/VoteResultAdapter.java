/*
 * Binds VoteOption results to rows with a progress bar, content, a number label and a check image.
 * The bar's maximum is the option's total and its progress is the option's quantity, so it fills
 * in proportion to that share. Each row carries its option under tag_data. A click, or key code
 * 114 pressed down through onKey, passes that option to VoteResultClickListener.
 */
package app.conference.adapter;

import app.model.VoteOption;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branevia.conference.phone.R;

import java.util.List;

public class VoteResultAdapter extends InflatingBaseAdapter implements View.OnClickListener, View.OnKeyListener {

    private List<VoteOption> results;
    private VoteResultClickListener listener;

    public VoteResultAdapter(Context context, List<VoteOption> items) {
        super(context);
        setCount(items.size());
        results = items;
    }

    @Override
    public View createItemView(int position, View convertView, LayoutInflater inflater) {
        VoteResultViewHolder holder;
        if (convertView == null) {
            holder = new VoteResultViewHolder();
            convertView = View.inflate(context, R.layout.list_item_vote_result, null);
            holder.progressBar = convertView.findViewById(R.id.list_item_vote_result_pb_number);
            holder.contentView = convertView.findViewById(R.id.list_item_vote_result_tv_content);
            holder.numberView = convertView.findViewById(R.id.list_item_vote_result_tv_number);
            holder.selectView = convertView.findViewById(R.id.list_item_vote_select);
            convertView.setTag(R.id.tag_view, holder);
        } else {
            holder = (VoteResultViewHolder) convertView.getTag(R.id.tag_view);
        }
        VoteOption result = results.get(position);
        // Max is set before progress so the new quantity is clamped against this option's total,
        // not a recycled row's; e.g. total 8 and quantity 2 fill a quarter of the bar.
        holder.progressBar.setMax(result.getTotal());
        holder.progressBar.setProgress(result.getQuantity());
        holder.contentView.setText(result.getContent());
        holder.numberView.setText(result.getNumbers());
        // Selected options show check_s and the others check, as in the other lists.
        holder.selectView.setImageResource((result.isSelected()) ? R.drawable.check_s : R.drawable.check);

        convertView.setTag(R.id.tag_data, result);
        convertView.setOnClickListener(this);
        return convertView;
    }

    public void setResults(List<VoteOption> data) {
        setCount(data.size());
        results = data;
        notifyDataSetChanged();
    }

    public void setListener(VoteResultClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reads the option from the tapped row; with no listener set the tap is ignored.
        VoteOption result = (VoteOption) v.getTag(R.id.tag_data);
        if (listener != null) {
            listener.onResultClick(result);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the down action fires, so one key press is not reported again on its up event.
        if (keyCode == 114 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (listener != null) {
                // The view must carry tag_data as set in createItemView for the listener to
                // receive an option.
                VoteOption result = (VoteOption) v.getTag(R.id.tag_data);
                listener.onResultClick(result);
            }
        }
        // Returning false leaves the key event unconsumed, so other handlers still receive it.
        return false;
    }

    public interface VoteResultClickListener {
        void onResultClick(VoteOption result);
    }

    public final static class VoteResultViewHolder {
        public ProgressBar progressBar;
        public TextView contentView;
        public TextView numberView;
        public ImageView selectView;
    }
}
