/*
 * Drives the in-call bottom menu by binding the audio, video, more, hang-up, optional camera and
 * share controls on the given activity. The audio and video icons mirror the current state. The
 * menu also shows the meeting share number. Audio and video clicks ask the shared
 * MeetingController to flip the state, but the icons change only when setAudioState or
 * setVideoState is called. Share hands the meeting matched in showShareNumber to
 * ToastUtil.shareMeeting. All other controls go to the MenuListener, so setListener has to be
 * called before those buttons are used.
 */
package app.conference.ui;

import app.conference.MeetingController;
import app.constants.SystemUtils;
import app.model.MeetingTypes.ToggleAction;
import app.prefs.ToastUtil;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.activity.H323Activity;
import com.branevia.api.model.ITCMeeting;
import com.branevia.conference.phone.R;

import java.text.MessageFormat;
import java.util.List;

/**
 * 会议中底部菜单逻辑
 *
 */
public class ConferenceMenu implements View.OnClickListener {
    private final H323Activity activity;
    private TextView videoButton, audioButton, titleView;
    private ImageView shareButton;
    private MenuListener listener;
    private final MeetingController conferenceManager;
    /**
     * Last state applied to the icons; clicks compute the requested state as the opposite of this
     * value.
     */
    private ToggleAction videoState = ToggleAction.START, audioState = ToggleAction.START;
    /**
     * Meeting whose number matched in the last successful showShareNumber call; this is what the
     * share button passes on.
     */
    private ITCMeeting sharedMeeting;

    public ConferenceMenu(H323Activity activity) {
        this.activity = activity;
        conferenceManager = MeetingController.getInstance();
        initViews();
    }

    private void initViews() {
        audioButton = activity.findViewById(R.id.conference_menu_tv_audio);
        audioButton.setVisibility(View.VISIBLE);
        audioButton.setOnClickListener(this);
        videoButton = activity.findViewById(R.id.conference_menu_tv_video);
        videoButton.setVisibility(View.VISIBLE);
        videoButton.setOnClickListener(this);
        TextView moreButton = activity.findViewById(R.id.conference_menu_tv_more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);
        TextView endButton = activity.findViewById(R.id.conference_menu_tv_hang_up);
        endButton.setOnClickListener(this);

        // The camera switch is made visible and clickable only when recording is active and the
        // device reports exactly two cameras.
        if (conferenceManager.isRecordingActive() && Camera.getNumberOfCameras() == 2) {
            ImageView cameraButton = activity.findViewById(R.id.conference_menu_camera);
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setOnClickListener(this);
        }

        titleView = activity.findViewById(R.id.conference_menu_title);
        shareButton =activity.findViewById(R.id.conference_menu_share);
        shareButton.setOnClickListener(this);
    }

    /**
     * 刷新外圈数据
     */
    public void refresh() {
        // Pulls the current audio state from the controller and repaints the audio icon through
        // setAudioState.
        audioState = conferenceManager.getAudioStatus();
        setAudioState(audioState);

        String liveNumber = conferenceManager.getLiveTitle();
        // An empty live title leaves the title text as it was; otherwise the title is passed as
        // argument 0 to MessageFormat with the meeting_share_number template.
        if (!SystemUtils.isEmpty(liveNumber)) {
            String temp = activity.getResources().getString(R.string.meeting_share_number);
            String shareNumber = MessageFormat.format(temp, liveNumber);
            titleView.setText(shareNumber);
        }
    }

    /**
     * 展示会议号码
     */
    public void showShareNumber(String number) {
        if (SystemUtils.isEmpty(number)) {
            return;
        }

        String str = MessageFormat.format(activity.getString(R.string.meeting_share_number), number);
        titleView.setText(str);
        titleView.setVisibility(View.VISIBLE);

        // Takes the first meeting whose number equals the shown number exactly; if none matches,
        // sharedMeeting and the share button keep their previous values.
        List<ITCMeeting> meetingList = conferenceManager.fetchMeetings();
        for (ITCMeeting meeting : meetingList) {
            if (meeting.getNumber().equals(number)) {
                sharedMeeting = meeting;
                shareButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    }


    /**
     * 设置事件监听器
     */
    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * 设置音频状态变化
     */
    public void setAudioState(ToggleAction state) {
        audioState = state;
        int drawableId = audioState == ToggleAction.START ? R.drawable.menu_audio_open : R.drawable.menu_audio_close;
        SystemUtils.setRightDrawable(activity, audioButton, drawableId);
    }

    /**
     * 视频状态更改
     */
    public void setVideoState(ToggleAction state) {
        videoState = state;
        int drawableId = videoState == ToggleAction.START ? R.drawable.menu_video_open : R.drawable.menu_video_close;
        SystemUtils.setRightDrawable(activity, videoButton, drawableId);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.conference_menu_tv_audio) {
            // Requests the opposite of the current state, e.g. START requests STOP; audioState
            // itself is not changed here.
            ToggleAction action = audioState == ToggleAction.START ? ToggleAction.STOP : ToggleAction.START;
            conferenceManager.setAudioStatus(action);
        } else if (id == R.id.conference_menu_tv_video) {
            ToggleAction action = videoState == ToggleAction.START ? ToggleAction.STOP : ToggleAction.START;
            conferenceManager.updateVideoStatus(action);
        } else if (id == R.id.conference_menu_share) {
            ToastUtil.shareMeeting(activity, sharedMeeting);
        } else {
            // Covers the more, hang-up and camera buttons; the listener receives the raw view id
            // and decides what to open.
            listener.onMenuOpen(id);
        }
    }

    public interface MenuListener {
        /**
         * 页面操作
         */
        void onMenuOpen(int id);
    }
}
