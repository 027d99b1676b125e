/*
 * Shows live send and receive statistics for one media stream of the current call, either audio,
 * video or auxiliary, in a set of text views found in the host activity. The three tabs set which
 * stream is wanted and pass that choice to the shared MeetingController through setMediaType.
 * While refreshing is on, a background thread repeats that call about once a second, and the
 * caller pushes each new pair of send and receive records into showMediaInfo. The selected media
 * type and the running flag are the state shared between the click handlers and the polling
 * thread.
 */
package app.conference2;

import app.conference.MeetingController;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.MediaType2;
import app.model.MeetingTypes.YesNo;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.activity.H323Activity;
import com.branevia.activity.VcsActivity;
import com.branevia.api.model.ITCMediaInfo;
import com.branevia.conference.phone.R;

public class MediaInfoView implements View.OnClickListener, Runnable {
    private final Activity activity;
    private final MeetingController manager;
    /**
     * Starts as AUDIO to match the audio tab, which bindViews highlights when the view is built.
     */
    private MediaType2 mediaType = MediaType2.AUDIO;
    private TextView audioTabView;
    private TextView videoTabView;
    private TextView auxTabView;

    private TextView remoteInfoView;
    private TextView sendCodecView;
    private TextView sendFormatView;
    private TextView sendBitrateView;
    private TextView sendPacketsView;
    private TextView sendDatasView;
    private TextView sendFractionLostView;
    private TextView sendPacketsLostView;
    private TextView sendFramerateView;
    private TextView sendJitterView;
    private TextView sendRttDelayView;
    private TextView sendAddressView;
    private TextView sendEncryptedView;

    private TextView receiveCodecView;
    private TextView receiveFormatView;
    private TextView receiveBitrateView;
    private TextView receivePacketsView;
    private TextView receiveDatasView;
    private TextView receiveFractionLostView;
    private TextView receivePacketsLostView;
    private TextView receiveFramerateView;
    private TextView receiveJitterView;
    private TextView receiveRttDelayView;
    private TextView receiveAddressView;
    private TextView receiveEncryptedView;

    /**
     * Read by the polling loop before each sleep; startRefresh sets it and stopRefresh clears it.
     */
    private boolean running = true;

    /**
     * Looks up the controller singleton and binds all views, so the activity must already have the
     * media info layout set, or the lookups in bindViews fail.
     */
    public MediaInfoView(Activity activity) {
        this.activity = activity;
        manager = MeetingController.getInstance();
        bindViews();
    }

    // 选中音频标签
    private void switchToAudioTab() {
        // The field is set before the controller is told, so the polling thread's next request
        // also uses the new type.
        mediaType = MediaType2.AUDIO;
        // Only the selected tab gets the tab drawable; the other two are cleared, so exactly one
        // tab looks selected.
        audioTabView.setBackground(ContextCompat.getDrawable(activity, R.drawable.media_info_tab));
        videoTabView.setBackground(null);
        auxTabView.setBackground(null);
        manager.setMediaType(mediaType);
    }

    // 选中视频标签
    private void switchToVideoTab() {
        mediaType = MediaType2.VIDEO;
        audioTabView.setBackground(null);
        videoTabView.setBackground(ContextCompat.getDrawable(activity, R.drawable.media_info_tab));
        auxTabView.setBackground(null);
        manager.setMediaType(mediaType);
    }

    // 选中辅流标签
    private void switchToAuxTab() {
        mediaType = MediaType2.AUX;
        audioTabView.setBackground(null);
        videoTabView.setBackground(null);
        auxTabView.setBackground(ContextCompat.getDrawable(activity, R.drawable.media_info_tab));
        manager.setMediaType(mediaType);
    }

    private void bindViews() {
        activity.findViewById(R.id.media_info_rl_back).setOnClickListener(this);
        // The head area gets this listener too, but onClick has no branch for its id, so a tap
        // there is swallowed and does nothing.
        activity.findViewById(R.id.media_info_rl_head).setOnClickListener(this);

        audioTabView = activity.findViewById(R.id.media_info_tv_audio);
        audioTabView.setOnClickListener(this);
        audioTabView.setBackground(ContextCompat.getDrawable(activity, R.drawable.media_info_tab));

        videoTabView = activity.findViewById(R.id.media_info_tv_video);
        videoTabView.setOnClickListener(this);

        auxTabView = activity.findViewById(R.id.media_info_tv_aux);
        auxTabView.setOnClickListener(this);

        sendCodecView = activity.findViewById(R.id.media_info_tv_send_codec);
        sendFormatView = activity.findViewById(R.id.media_info_tv_send_format);
        sendBitrateView = activity.findViewById(R.id.media_info_tv_send_bitrate);
        sendPacketsView = activity.findViewById(R.id.media_info_tv_send_packets);
        sendDatasView = activity.findViewById(R.id.media_info_tv_send_datas);
        sendFractionLostView = activity.findViewById(R.id.media_info_tv_send_fraction_lost);
        sendPacketsLostView = activity.findViewById(R.id.media_info_tv_send_packets_lost);
        sendFramerateView = activity.findViewById(R.id.media_info_tv_send_framerate);
        sendJitterView = activity.findViewById(R.id.media_info_tv_send_jitter);
        sendRttDelayView = activity.findViewById(R.id.media_info_tv_send_rtt_delay);
        sendAddressView = activity.findViewById(R.id.media_info_tv_send_address);
        sendEncryptedView = activity.findViewById(R.id.media_info_tv_send_encrypted);

        receiveCodecView = activity.findViewById(R.id.media_info_tv_receive_codec);
        receiveFormatView = activity.findViewById(R.id.media_info_tv_receive_format);
        receiveBitrateView = activity.findViewById(R.id.media_info_tv_receive_bitrate);
        receivePacketsView = activity.findViewById(R.id.media_info_tv_receive_packets);
        receiveDatasView = activity.findViewById(R.id.media_info_tv_receive_datas);
        receiveFractionLostView = activity.findViewById(R.id.media_info_tv_receive_fraction_lost);
        receivePacketsLostView = activity.findViewById(R.id.media_info_tv_receive_packets_lost);
        receiveFramerateView = activity.findViewById(R.id.media_info_tv_receive_framerate);
        receiveJitterView = activity.findViewById(R.id.media_info_tv_receive_jitter);
        receiveRttDelayView = activity.findViewById(R.id.media_info_tv_receive_rtt_delay);
        receiveAddressView = activity.findViewById(R.id.media_info_tv_receive_address);
        receiveEncryptedView = activity.findViewById(R.id.media_info_tv_receive_encrypted);

        remoteInfoView = activity.findViewById(R.id.media_info_remote_info);
    }


    public void showMediaInfo(ITCMediaInfo send, ITCMediaInfo receive) {
        // The remote-party text is taken from the send record only; the receive record's remote
        // info is never shown.
        remoteInfoView.setText(send.getRemoteInfo());

        sendCodecView.setText(send.getCodec());
        sendFormatView.setText(send.getFormat());
        sendBitrateView.setText(send.getBitrate());
        sendPacketsView.setText(send.getPackets());
        sendDatasView.setText(send.getDatas());
        sendFractionLostView.setText(send.getFractionLost());
        sendPacketsLostView.setText(send.getPacketsLost());
        sendFramerateView.setText(send.getFramerate());
        sendJitterView.setText(send.getJitter());
        sendRttDelayView.setText(send.getRttDelay());
        sendAddressView.setText(send.getRemoteAddr());
        // Only YesNo.YES shows the "yes" string; any other value, including null, shows "no".
        sendEncryptedView.setText(send.getEncrypted() == YesNo.YES ? R.string.label_yes : R.string.label_no);

        receiveCodecView.setText(receive.getCodec());
        receiveFormatView.setText(receive.getFormat());
        receiveBitrateView.setText(receive.getBitrate());
        receivePacketsView.setText(receive.getPackets());
        receiveDatasView.setText(receive.getDatas());
        receiveFractionLostView.setText(receive.getFractionLost());
        receivePacketsLostView.setText(receive.getPacketsLost());
        receiveFramerateView.setText(receive.getFramerate());
        receiveJitterView.setText(receive.getJitter());
        receiveRttDelayView.setText(receive.getRttDelay());
        receiveAddressView.setText(receive.getRemoteAddr());
        receiveEncryptedView.setText(receive.getEncrypted() == YesNo.YES ? R.string.label_yes : R.string.label_no);
    }

    // 开始刷新实时码率
    public void startRefresh() {
        // Sets the flag, asks for stats at once for the current tab, and then starts a thread that
        // repeats the request. Each call starts a separate thread, and all of them stop once the
        // shared flag is cleared.
        running = true;
        manager.setMediaType(mediaType);
        new Thread(this).start();
    }

    // 停止刷新
    public void stopRefresh() {
        // The flag is only checked at the top of each loop pass, so a thread already sleeping
        // still makes one more setMediaType call before it exits.
        running = false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.media_info_rl_back) {
            // The host activity is cast according to the call protocol, so for H323 it must be an
            // H323Activity and for VCS a VcsActivity. Any other protocol leaves the panel open.
            ConnectionProtocol type = manager.getConferenceType();
            if (type == ConnectionProtocol.H323) {
                ((H323Activity) activity).hideFloatPanel();
            } else if (type == ConnectionProtocol.VCS) {
                ((VcsActivity) activity).hideFloatLayout();
            }
        } else if (id == R.id.media_info_tv_audio) {
            switchToAudioTab();
        } else if (id == R.id.media_info_tv_video) {
            switchToVideoTab();
        } else if (id == R.id.media_info_tv_aux) {
            switchToAuxTab();
        }
    }

    @Override
    public void run() {
        // Each pass checks the flag, waits 1000 ms, then sends the current media type again, so
        // requests go out about once a second until stopRefresh is called.
        while (true) {
            // The lock on this object is held for the whole pass, including the one-second sleep.
            synchronized (this) {
                if (!running) {
                    break;
                }
                SystemClock.sleep(1000);
                manager.setMediaType(mediaType);    // 继续查询实时码率
            }
        }
    }
}
