/*
 * Binds Vote entries to rows with content, a status badge, an expire time and a voted marker. The
 * badge is styled through applyStatusStyle with one of three background, color and text sets,
 * picked by the vote's ConductStatus. The voted marker shows only for votes already cast and is
 * colored by whether the vote is still working. Views are cached under tag_view and the vote sits
 * under tag_data; a row tap passes that vote to VoteClickListener.
 */
package app.conference.adapter;

import app.model.MeetingTypes;
import app.model.Vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.conference.phone.R;

import java.util.List;

public class VoteListAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private final Context voteContext;
    private List<Vote> votes;
    private VoteClickListener listener;

    public VoteListAdapter(Context context, List<Vote> items) {
        super(context);
        voteContext = context;
        setCount(items.size());
        votes = items;
    }

    @Override
    public View createItemView(int position, View convertView, LayoutInflater inflater) {
        VoteViewHolder holder;
        if (convertView == null) {
            holder = new VoteViewHolder();
            convertView = View.inflate(voteContext, R.layout.list_item_vote, null);
            VoteViewHolder.setStatusView(holder, (TextView) convertView.findViewById(R.id.list_item_vote_status));
            VoteViewHolder.setContentView(holder, (TextView) convertView.findViewById(R.id.list_item_vote_tv_content));
            VoteViewHolder.setExpireTimeView(holder, (TextView) convertView.findViewById(R.id.list_item_vote_tv_expire_time));
            VoteViewHolder.setVoteView(holder, (TextView) convertView.findViewById(R.id.list_item_vote_tv_vote));

            convertView.setTag(R.id.tag_view, holder);
        } else {
            holder = (VoteViewHolder) convertView.getTag(R.id.tag_view);
        }

        Vote vote = votes.get(position);
        VoteViewHolder.getContentView(holder).setText(vote.getContent());
        // WORKING gives green and STOP gives grey; any other status, null included, falls to the
        // red ready style.
        if (vote.getStatus() == MeetingTypes.ConductStatus.WORKING) {
            applyStatusStyle(VoteViewHolder.getStatusView(holder), R.drawable.vote_green, R.color.vote_green, R.string.vote_status_working);
        } else if (vote.getStatus()== MeetingTypes.ConductStatus.STOP) {
            applyStatusStyle(VoteViewHolder.getStatusView(holder), R.drawable.vote_grey, R.color.vote_grey, R.string.vote_status_end);
        } else { // ready
            applyStatusStyle(VoteViewHolder.getStatusView(holder), R.drawable.vote_red, R.color.vote_red, R.string.vote_status_ready);
        }
        // Example: a vote cast while WORKING shows the marker in blue, and the same vote after
        // STOP shows it in black. The else branch hides the marker, so a recycled row never keeps
        // an earlier vote's marker.
        if (vote.getIsVoted()) { // has voted
            VoteViewHolder.getVoteView(holder).setTextColor(ContextCompat.getColor(voteContext, vote.getStatus() == MeetingTypes.ConductStatus.WORKING ? R.color.blue : R.color.black));
            VoteViewHolder.getVoteView(holder).setVisibility(View.VISIBLE);
        } else {
            VoteViewHolder.getVoteView(holder).setVisibility(View.GONE);
        }
        VoteViewHolder.getExpireTimeView(holder).setText(vote.getExpireTime());

        convertView.setTag(R.id.tag_data, vote);
        convertView.setOnClickListener(this);
        return convertView;
    }

    /**
     * Sets background, text color and text together, so every branch fully restyles a recycled
     * badge; the ids are resource ids for a drawable, a color and a string.
     */
    private final void applyStatusStyle(TextView view, int drawableId, int colorId, int stringId) {
        view.setBackgroundResource(drawableId);
        view.setTextColor(voteContext.getResources().getColor(colorId));
        view.setText(stringId);
    }

    /**
     * Count first, then the list, then refresh, so getCount and votes.get agree by the time rows
     * are rebound.
     */
    public void setVotes(List<Vote> data) {
        setCount(data.size());
        votes = data;
        notifyDataSetChanged();
    }

    public void setListener(VoteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag was set on the row in createItemView; it is read even when no listener is set.
        Vote vote = (Vote) v.getTag(R.id.tag_data);
        if (listener != null) {
            listener.onVoteClick(vote);
        }
    }

    public interface VoteClickListener {
        void onVoteClick(Vote vote);
    }

    /**
     * Static helpers store and read the four views on a holder; each setter returns the view it
     * stores.
     */
    public final static class VoteViewHolder {
        private TextView statusView;
        private TextView contentView;
        private TextView expireTimeView;
        private TextView voteView;

        public static TextView getStatusView(VoteViewHolder holder) {
            return holder.statusView;
        }

        public static TextView setStatusView(VoteViewHolder holder, TextView statusView) {
            holder.statusView = statusView;
            return statusView;
        }

        public static TextView getContentView(VoteViewHolder holder) {
            return holder.contentView;
        }

        public static TextView setContentView(VoteViewHolder holder, TextView contentView) {
            holder.contentView = contentView;
            return contentView;
        }

        public static TextView getExpireTimeView(VoteViewHolder holder) {
            return holder.expireTimeView;
        }

        public static TextView setExpireTimeView(VoteViewHolder holder, TextView expireTimeView) {
            holder.expireTimeView = expireTimeView;
            return expireTimeView;
        }

        public static TextView getVoteView(VoteViewHolder holder) {
            return holder.voteView;
        }

        public static TextView setVoteView(VoteViewHolder holder, TextView voteView) {
            holder.voteView = voteView;
            return voteView;
        }
    }
}
