/*
 * Binds ITCMember entries to rows showing platform, name, audio, video, head and, when allowed,
 * hang-up and aux controls. Which icons appear and which are clickable depends on the current call
 * from MeetingController, read in the constructor and again in setMembers. Only the chairman of a
 * call that has one gets clickable audio and a visible hang control, and aux controls show only
 * when the call is not muted. Clickable controls carry their kind under tag_type and the member
 * under tag_data, and onClick routes them to the matching MemberClickListener method.
 */
package app.conference.adapter;

import app.conference.MeetingController;
import app.model.MeetingInfo;
import app.model.MeetingTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.api.model.ITCMember;
import com.branevia.conference.phone.R;

import java.util.List;

public class MemberListAdapter extends InflatingBaseAdapter implements View.OnClickListener {

    private List<ITCMember> members;
    private MemberClickListener listener;
    /**
     * These values are stored under tag_type so onClick can tell which control was tapped.
     */
    private static final int TYPE_HANG = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_AUX = 2;
    /**
     * Snapshot of the current call; when it is null, the head, hang and aux views are not touched
     * during binding.
     */
    private MeetingInfo conference;

    public MemberListAdapter(Context context, List<ITCMember> members) {
        super(context);
        setCount(members.size());
        this.members = members;
        this.conference = MeetingController.getInstance().getCurrentCall();
    }

    @Override
    public View createItemView(int position, View convertView, LayoutInflater inflater) {
        MemberViewHolder holder = null;
        if (convertView == null) {
            holder = new MemberViewHolder();
            convertView = View.inflate(context, R.layout.list_item_member, null);
            holder.headView = convertView.findViewById(R.id.list_item_memeber_iv_head);
            holder.platformView = convertView.findViewById(R.id.list_item_memeber_iv_platform);
            holder.nameView = convertView.findViewById(R.id.list_item_memeber_tv_name);
            holder.hangView = convertView.findViewById(R.id.list_item_memeber_iv_hang);
            holder.audioView = convertView.findViewById(R.id.list_item_memeber_iv_audio);
            holder.videoView = convertView.findViewById(R.id.list_item_memeber_iv_video);
            holder.auxView = convertView.findViewById(R.id.list_item_memeber_iv_aux);

            convertView.setTag(R.id.tag_view, holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag(R.id.tag_view);
        }

        ITCMember member = members.get(position);
        MeetingTypes.Platform platform = member.getPlatform();
        // Starts at the iOS icon, so any platform not matched below, null included, shows the iOS
        // icon.
        int id = R.drawable.member_platform_ios;

        if (platform == MeetingTypes.Platform.TERMINAL) {
            id = R.drawable.member_platform_terminal;
        } else if (platform == MeetingTypes.Platform.WINDOWS) {
            id = R.drawable.member_platform_windows;
        } else if (platform == MeetingTypes.Platform.MAC) {
            id = R.drawable.member_platform_mac;
        } else if (platform == MeetingTypes.Platform.ANDROID) {
            id = R.drawable.member_platform_andorid;
        }
        holder.platformView.setImageResource(id);
        holder.nameView.setText(member.getName());

        // True only when a call exists, it has a chairman and conference.isChairman() returns
        // true.
        boolean isHost = conference != null && conference.hasChairman() && conference.isChairman();

        // Example: for a host, a member with audio closed who has applied to speak gets the apply
        // icon, and otherwise the plain closed icon; non-hosts always see the disabled open or
        // closed icon.
        if (member.isAudioOpen()) {
            id = isHost ? R.drawable.member_audio_open : R.drawable.member_audio_open_disable;
        } else {
            id = isHost ? (member.isApplaySpeech() ?
                    R.drawable.member_audio_close_apply :
                    R.drawable.member_audio_close) : R.drawable.member_audio_close_disable;
        }
        holder.audioView.setImageResource(id);
        holder.audioView.setTag(R.id.tag_type, TYPE_AUDIO);
        holder.audioView.setTag(R.id.tag_data, member);

        // Video icons are always the disabled variants, and the video view gets no tag or
        // listener, so it is not clickable here.
        id = member.isVideoOpen() ?
                R.drawable.member_video_open_disable :
                R.drawable.member_video_close_disable;
        holder.videoView.setImageResource(id);

        if (conference != null) {
            // get image resource
            id = conference.hasChairman() && conference.getChairmanId() == member.getId() ? R.drawable.member_chairman : R.drawable.member_normal;
            holder.headView.setImageResource(id);

            if (isHost) { // 含可操作属性
                // The audio click listener is set only here, for hosts, although its tags were set
                // above for every row.
                holder.audioView.setOnClickListener(this);

                holder.hangView.setTag(R.id.tag_type, TYPE_HANG);
                holder.hangView.setTag(R.id.tag_data, member);
                holder.hangView.setVisibility(View.VISIBLE);
                holder.hangView.setOnClickListener(this);
            } else {
                holder.hangView.setVisibility(View.GONE);
            }

            // When muted the aux view is hidden, so a recycled row shows no earlier member's aux
            // state.
            if (!conference.isMuted()) {
                holder.auxView.setImageResource(member.isAuxOpen() ? R.drawable.member_aux_open : R.drawable.member_aux_close);
                holder.auxView.setTag(R.id.tag_type, TYPE_AUX);
                holder.auxView.setTag(R.id.tag_data, member);
                holder.auxView.setVisibility(View.VISIBLE);
                holder.auxView.setOnClickListener(this);
            } else {
                holder.auxView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public void setListener(MemberClickListener listener) {
        this.listener = listener;
    }

    public void setMembers(List<ITCMember> members) {
        setCount(members.size());
        this.members = members;
        notifyDataSetChanged();
        this.conference = MeetingController.getInstance().getCurrentCall();
    }

    /***
     * 点击处理
     */
    @Override
    public void onClick(View v) {
        ITCMember member = (ITCMember) v.getTag(R.id.tag_data);
        // tag_type is unboxed to int, so only views tagged in createItemView (hang, audio, aux)
        // may reach this method.
        int type = (int) v.getTag(R.id.tag_type);
        if (listener != null) {
            if (type == TYPE_HANG) {
                listener.onHangClick(member);
            } else if (type == TYPE_AUDIO) {
                listener.onAudioClick(member);
            } else if (type == TYPE_AUX) {
                listener.onAuxClick(member);
            }
        }
    }

    public interface MemberClickListener {
        void onHangClick(ITCMember member);

        void onAudioClick(ITCMember member);

        void onAuxClick(ITCMember member);
    }

    public final static class MemberViewHolder {
        public ImageView headView;
        public ImageView platformView;
        public TextView nameView;
        public ImageView hangView;
        public ImageView audioView;
        public ImageView videoView;
        public ImageView auxView;
    }
}
