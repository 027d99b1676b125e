/*
 * Binds ITCMeeting entries to rows showing the name, an online/capacity figure, a status label and
 * a details button. Both the row and its button carry the meeting under tag_data and share this
 * adapter as click listener. onClick tells them apart by view id and calls either onDetailsClick
 * or onItemClick. Row views are cached in a MeetingViewHolder under tag_view, and setMeetings
 * replaces the list and count before refreshing.
 */
package app.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branevia.api.model.ITCMeeting;
import com.branevia.conference.phone.R;

import app.model.MeetingTypes;

import java.text.MessageFormat;
import java.util.List;

public class MeetingListAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private final Context meetingContext;
    private List<ITCMeeting> meetings;
    private MeetingClickListener listener;

    public MeetingListAdapter(Context context, List<ITCMeeting> items) {
        super(context);
        meetingContext = context;
        meetings = items;
        setCount(items.size());
    }

    @Override
    public View createItemView(int position, View convertView, LayoutInflater inflater) {
        MeetingViewHolder holder = null;
        if (convertView == null) {
            holder = new MeetingViewHolder();
            convertView = View.inflate(meetingContext, R.layout.list_item_meeting, null);
            MeetingViewHolder.setNameView(holder, (TextView) convertView.findViewById(R.id.list_item_meeting_tv_name));
            MeetingViewHolder.setOnlinesView(holder, (TextView) convertView.findViewById(R.id.list_item_meeting_tv_onlines));
            MeetingViewHolder.setStatusView(holder, (TextView) convertView.findViewById(R.id.list_item_meeting_tv_status));
            MeetingViewHolder.setDetailsButton(holder, (Button) convertView.findViewById(R.id.list_item_meeting_btn_details));

            convertView.setTag(R.id.tag_view, holder);
        } else {
            holder = (MeetingViewHolder) convertView.getTag(R.id.tag_view);
        }
        ITCMeeting meeting = meetings.get(position);
        //set meeting name
        MeetingViewHolder.getNameView(holder).setText(meeting.getName());
        // set online to capacity
        String format = meetingContext.getResources().getString(R.string.meeting_online_capacity);
        // The two numbers are joined with a slash, e.g. 3 online of 10 gives "3/10"; that string
        // is then passed as argument 0 to the resource pattern through MessageFormat.
        String capacity =  meeting.getOnline() + "/" + meeting.getCapacity();;
        format = MessageFormat.format(format,  capacity);
        MeetingViewHolder.getOnlinesView(holder).setText(format);

        // Only WORKING shows the working label; every other status, null included, shows the ready
        // label.
        MeetingViewHolder.getStatusView(holder).setText(
                meeting.getStatus() == MeetingTypes.FileStatus.WORKING ? R.string.meeting_status_working : R.string.meeting_status_ready);

        // The button gets its own tag_data so a tap on it reaches onClick with the meeting, even
        // though it is not the row view.
        MeetingViewHolder.getDetailsButton(holder).setTag(R.id.tag_data, meeting);
        MeetingViewHolder.getDetailsButton(holder).setOnClickListener(this);

        // Rebinding overwrites both tags, so a recycled row and its button report the meeting at
        // the current position.
        convertView.setTag(R.id.tag_data, meeting);
        convertView.setOnClickListener(this);

        return convertView;
    }

    public void setListener(MeetingClickListener listener) {
        this.listener = listener;
    }

    public void setMeetings(List<ITCMeeting> data) {
        setCount(data.size());
        meetings = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the click is dropped before the tag is read.
        if (listener == null) {
            return;
        }
        // Any view other than the details button, which here means the row, is treated as an item
        // click.
        int id = v.getId();
        ITCMeeting meeting = (ITCMeeting) v.getTag(R.id.tag_data);
        if (id == R.id.list_item_meeting_btn_details) {
            listener.onDetailsClick(meeting);
        } else {
            listener.onItemClick(meeting);
        }
    }

    public interface MeetingClickListener {
        void onDetailsClick(ITCMeeting meeting);

        void onItemClick(ITCMeeting meeting);
    }

    /**
     * Static helpers store and read the four row views on a holder; each setter returns the view
     * passed in.
     */
    public final static class MeetingViewHolder {
        private TextView nameView;
        private TextView onlinesView;
        private TextView statusView;
        private Button detailsButton;

        public static Button setDetailsButton(MeetingViewHolder holder, Button detailsButton) {
            holder.detailsButton = detailsButton;
            return detailsButton;
        }

        public static TextView getNameView(MeetingViewHolder holder) {
            return holder.nameView;
        }

        public static TextView setNameView(MeetingViewHolder holder, TextView nameView) {
            holder.nameView = nameView;
            return nameView;
        }

        public static TextView getOnlinesView(MeetingViewHolder holder) {
            return holder.onlinesView;
        }

        public static TextView setOnlinesView(MeetingViewHolder holder, TextView onlinesView) {
            holder.onlinesView = onlinesView;
            return onlinesView;
        }

        public static TextView getStatusView(MeetingViewHolder holder) {
            return holder.statusView;
        }

        public static TextView setStatusView(MeetingViewHolder holder, TextView statusView) {
            holder.statusView = statusView;
            return statusView;
        }

        public static Button getDetailsButton(MeetingViewHolder holder) {
            return holder.detailsButton;
        }
    }
}
