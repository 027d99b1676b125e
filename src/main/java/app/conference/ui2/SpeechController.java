package app.conference.ui2;

import app.conference.MeetingController;
import app.constants.SystemUtils;
import app.model.MeetingTypes.ToggleAction;

import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.branevia.activity.VcsActivity;
import com.branevia.conference.phone.R;

/**
 * The bottom menu of the VCS meeting screen: microphone and camera on/off (shown from the
 * meeting's audio and video events 10 and 11), camera switch, meeting information, and the
 * entries that the screen itself opens (more, hang up).
 */
public class SpeechController implements View.OnClickListener {

    public interface SpeechListener {
        void onMenuOpen(int itemId);
    }

    private final VcsActivity activity;
    private final MeetingController controller;
    private SpeechListener listener;
    private TextView audioButton;
    private TextView videoButton;
    private View shareButton;
    /**
     * Both start as START (on) until the first state arrives. onClick toggles from these recorded
     * states, not from the controller.
     */
    private ToggleAction audioState = ToggleAction.START;
    private ToggleAction videoState = ToggleAction.START;

    public SpeechController(VcsActivity activity) {
        this.activity = activity;
        controller = MeetingController.getInstance();
    }

    public void initViews() {
        audioButton = activity.findViewById(R.id.conference_menu_tv_audio);
        audioButton.setOnClickListener(this);
        videoButton = activity.findViewById(R.id.conference_menu_tv_video);
        videoButton.setOnClickListener(this);
        activity.findViewById(R.id.conference_menu_tv_more).setOnClickListener(this);
        activity.findViewById(R.id.conference_menu_tv_hang_up).setOnClickListener(this);
        // The switch button is shown and wired only when there is more than one camera. Otherwise
        // it keeps its layout visibility and gets no click listener.
        if (Camera.getNumberOfCameras() > 1) {
            View cameraButton = activity.findViewById(R.id.conference_menu_camera);
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setOnClickListener(this);
        }
        shareButton = activity.findViewById(R.id.conference_menu_share);
        shareButton.setOnClickListener(this);
        // Only the microphone state is read at start. The camera button keeps its layout drawable
        // until stopAction is called.
        startAction(controller.getAudioStatus());
    }

    public void setSpeechListener(SpeechListener listener) {
        this.listener = listener;
    }

    /** Shows the microphone state. */
    public void startAction(ToggleAction state) {
        // Despite the name, this only records and shows the microphone state; it doesn't switch
        // the microphone.
        audioState = state;
        SystemUtils.setRightDrawable(activity, audioButton,
                state == ToggleAction.START ? R.drawable.menu_audio_open : R.drawable.menu_audio_close);
    }

    /** Shows the camera state. */
    public void stopAction(ToggleAction state) {
        // Despite the name, this only records and shows the camera state; it stops nothing.
        videoState = state;
        SystemUtils.setRightDrawable(activity, videoButton,
                state == ToggleAction.START ? R.drawable.menu_video_open : R.drawable.menu_video_close);
    }

    /** Whether the microphone may be switched (not while the whiteboard page is shown). */
    public void setSpeechEnabled(boolean enabled) {
        audioButton.setEnabled(enabled);
    }

    /** The meeting of this call is known: its information can be shown. */
    public void setActive(boolean active) {
        shareButton.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.conference_menu_tv_audio) {
            // Asks for the opposite of the shown state. The button changes only when startAction
            // is later called with the new state.
            controller.setAudioStatus(audioState == ToggleAction.START ? ToggleAction.STOP : ToggleAction.START);
        } else if (id == R.id.conference_menu_tv_video) {
            controller.updateVideoStatus(videoState == ToggleAction.START ? ToggleAction.STOP : ToggleAction.START);
        } else if (id == R.id.conference_menu_share) {
            activity.showMeetingDetails();
        } else if (listener != null) {
            listener.onMenuOpen(id);
        }
    }
}
