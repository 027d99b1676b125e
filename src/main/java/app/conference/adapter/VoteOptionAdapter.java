/*
 * Binds VoteOption entries to rows with a check image and the option's content, using check_s for
 * selected options and check for the rest. Each row carries its option under tag_data, and a tap
 * passes it to VoteOptionClickListener. The adapter never changes selection itself. The check
 * image reflects isSelected only as of the last bind, so a changed option shows once the list is
 * redrawn, for example through setOptions.
 */
package app.conference.adapter;

import app.model.VoteOption;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.conference.phone.R;

import java.util.List;

public class VoteOptionAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private List<VoteOption> options;
    private Context optionContext;
    private VoteOptionClickListener listener;

    public VoteOptionAdapter(Context context, List<VoteOption> items) {
        super(context);
        optionContext = context;
        setCount(items.size());
        options = items;
    }

    @Override
    public View createItemView(int position, View convertView, LayoutInflater inflater) {
        VoteOptionViewHolder holder;
        if (convertView == null) {
            holder = new VoteOptionViewHolder();
            convertView = View.inflate(optionContext, R.layout.list_item_vote_options, null);
            holder.checkView = convertView.findViewById(R.id.list_item_vote_options_iv_check);
            holder.contentView = convertView.findViewById(R.id.list_item_vote_options_tv_content);
            convertView.setTag(R.id.tag_view, holder);
        } else {
            holder = (VoteOptionViewHolder) convertView.getTag(R.id.tag_view);
        }
        // The option is looked up in the current list on every bind, so the count set through
        // setOptions must match that list's size.
        VoteOption option = options.get(position);

        holder.checkView.setImageResource(option.isSelected() ? R.drawable.check_s : R.drawable.check);
        holder.contentView.setText(option.getContent());

        convertView.setTag(R.id.tag_data, option);
        convertView.setOnClickListener(this);
        return convertView;
    }

    public void setOptions(List<VoteOption> options) {
        setCount(options.size());
        this.options = options;
        notifyDataSetChanged();
    }

    public void setListener(VoteOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reads the tapped row's option; with no listener set the tap is ignored.
        VoteOption option = (VoteOption) v.getTag(R.id.tag_data);
        if (listener != null) {
            listener.onOptionClick(option);
        }
    }

    public interface VoteOptionClickListener {
        void onOptionClick(VoteOption option);
    }

    public final static class VoteOptionViewHolder {
        public ImageView checkView;
        public TextView contentView;
    }
}
