/*
 * Shows call history rows, each with a direction icon, a display address and a suffix text, and
 * passes a tapped row's DialTarget to an optional OnRecordClickListener. Each row view keeps its
 * holder under R.id.tag_view and its record under R.id.tag_data. That lets createItemView rebind
 * recycled rows and lets onClick find the record. setRecords replaces the list and the count
 * together before asking the list to redraw.
 */
package app.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.DialTarget;
import app.model.MeetingTypes.CallDirection;

import com.branevia.conference.phone.R;

import java.util.List;

public class CallRecordAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private OnRecordClickListener clickListener;
    private List<DialTarget> records;

    public CallRecordAdapter(Context context, List<DialTarget> records) {
        super(context);
        setCount(records.size());
        this.records = records;
    }

    @Override
    public View createItemView(int position, View view, LayoutInflater inflater) {
        CallRecordHolder holder;

        // A row is inflated only when no recycled view is passed in. A recycled view already
        // carries its holder, so the findViewById lookups run once per row view.
        if (view == null) {
            holder = new CallRecordHolder();
            view = View.inflate(context, R.layout.list_item_call_record, null);

            holder.directionIcon = view.findViewById(R.id.list_item_cr_iv_dir);
            holder.nameView = view.findViewById(R.id.list_item_cr_tv_name);
            holder.timeView = view.findViewById(R.id.list_item_cr_tv_time);

            view.setTag(R.id.tag_view, holder);
        } else {
            holder = (CallRecordHolder) view.getTag(R.id.tag_view);
        }

        DialTarget record = records.get(position);
        // OUT 为呼出，IN 为呼入，其余显示为未接
        CallDirection mode = record.getMode();
        // The modes are compared by identity, so a null mode also falls through to the missed-call
        // icon.
        int resid = mode == CallDirection.OUT ? R.drawable.call_record_out :
                (mode == CallDirection.IN ? R.drawable.call_record_in
                        : R.drawable.call_record_miss);
        holder.directionIcon.setImageResource(resid);
        holder.nameView.setText(record.getDisplayAddress());
        holder.timeView.setText(record.getExtraSuffix());

        // Set on every bind so that a recycled row reports the record it now shows, not the one it
        // held before.
        view.setTag(R.id.tag_data, record);
        view.setOnClickListener(this);

        return view;
    }

    public void setClickListener(OnRecordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRecords(List<DialTarget> records) {
        setCount(records.size());
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        DialTarget record = (DialTarget) v.getTag(R.id.tag_data);
        if (clickListener != null) {
            clickListener.onRecordClicked(record);
        }
    }

    public interface OnRecordClickListener {

        void onRecordClicked(DialTarget record);
    }

    public static final class CallRecordHolder {

        public ImageView directionIcon;
        public TextView nameView;
        public TextView timeView;
    }
}
