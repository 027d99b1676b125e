package app.conference;

import app.audio.FileUtils;
import app.audio.MediaEngine;
import app.audio.MeetingMsgQueue;
import app.audio.VideoLayoutManager;
import app.audio.VideoSocketServer;
import app.callback.BitmapHandler;
import app.callback.ItemService;
import app.callback.LiveService;
import app.callback.MediaCallback;
import app.callback.MeetingListener;
import app.callback.MeetingService;
import app.callback.MessageService;
import app.callback.EventHandler;
import app.callback.RecordCallback;
import app.constants.Constants;
import app.constants.SystemUtils;
import app.model.AppVersion;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.ImageItem;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.ServerStatus;
import app.model.StreamFrame;
import app.model.StreamStatus;
import app.model.ViewState;
import app.model.NetworkConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import com.branevia.api.jni.Absphone;
import com.branevia.api.model.ITCAudio3A;
import com.branevia.api.model.ITCMediaInfo;
import com.branevia.api.model.ITCMeetingLiveResult;
import com.branevia.api.model.ITCMember;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class MeetingController implements MeetingService, EventHandler {

    private Context context;
    private final Absphone phone;
    private MeetingMsgQueue messageSender;
    private final List<ImageItem> pendingEvents;
    private DeviceConfig currentConfig;
    private final String tag;
    private final boolean active;
    private List<ITCMember> members;
    private String password;
    private String callName;
    private String address;
    private Date startTime;
    private ITCMeetingLiveResult liveResult;
    private MeetingTypes.VcsLayout layout;
    private MeetingTypes.ToggleAction meetingStage;
    private boolean broadcasting;
    private boolean hostOnly;
    private boolean dataConferenceShown;
    private boolean handRaised;
    private boolean dataFlag;
    private boolean isRecordingAudio;
    private MeetingListener callController;
    private MediaCallback h323Handler;
    private MessageService liveCall;
    private RecordCallback chairmanListener;
    private ItemService fileListener;
    private BitmapHandler bitmapListener;
    private EventHandler eventListener2;
    private LiveService broadcastHelper;

    private MeetingTypes.OperationResult terminateMeeting(ViewState stateContext) {
        joinLiveRoom(MeetingTypes.MeetingState.IDLE, null);
        password = "";
        address = "";
        callName = "";
        hostOnly = false;
        // The data conference view is reset to shown, unlike the other flags here, which reset to
        // false.
        dataConferenceShown = true;
        meetingStage = MeetingTypes.ToggleAction.START;
        handRaised = false;
        dataFlag = false;
        isRecordingAudio = false;
        members.clear();
        // This stops the UDP video socket and its sending, so the next joinMeeting does not see
        // START and abort.
        VideoSocketServer.getInstance().setState(MeetingTypes.ToggleAction.STOP);
        VideoSocketServer.getInstance().setSendingVideo(false);
        // The state data must hold a boxed Integer here. A null or any other type throws during
        // the cast or the unboxing, after the meeting fields above have already been reset.
        int reason = (int) stateContext.getData();

        // The mode is read before it is set to IDLE, so that the listeners below receive the mode
        // the terminal is leaving, not IDLE.
        MeetingTypes.ConnectionProtocol prevMode = messageSender.getTerminalMode();
        if (prevMode != MeetingTypes.ConnectionProtocol.IDLE) {
            restartEngine();
            messageSender.setTerminalMode(MeetingTypes.ConnectionProtocol.IDLE);
        }

        broadcasting = false;
        VideoLayoutManager.getInstance().setInAuxMode(broadcasting);

        // Only one of these three listeners is told, in this priority order. The event listener
        // below is always told as well.
        if (callController != null) {
            callController.onStateChange(MeetingTypes.ConnectionProtocol.IDLE, prevMode, reason);
        } else if (h323Handler != null) {
            h323Handler.onModeSwitch(getConferenceType(), reason);
        } else if (broadcastHelper != null) {
            broadcastHelper.onModeSwitch(getConferenceType(), reason);
        }
        Object[] params = {MeetingTypes.ConnectionProtocol.IDLE, reason};
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.TERMINA_MODE, params);
        }

        // Forward the pending live result to the message queue
        if (liveResult != null) {
            ServerStatus msg = new ServerStatus();
            msg.setMode(139);
            msg.setData(SystemUtils.deepCopy(liveResult));
            messageSender.enqueue(msg);
            liveResult = null;
        }

        // Only MT06 and TELEMEDICINE drive the panel lamps. startLive sets the status lamp on for
        // the same models.
        if (Constants.ServerConfig.type == MeetingTypes.DeviceModel.MT06 ||
                Constants.ServerConfig.type == MeetingTypes.DeviceModel.TELEMEDICINE) {
            //Turn off video call status lamp
            phone.setRkIODeviceStatus(MeetingTypes.PanelType.PANEL_STATUS, false);
            phone.setRkIODeviceStatus(MeetingTypes.PanelType.PANEL_ALAM, true);
        }

        // This mirrors startLive, which opens the local RTMP stream only when no camera is
        // present. Both methods must test the same condition, or the stream is left open or closed
        // twice.
        if (MediaEngine.getInstance().getCameraCount() == 0) {
            phone.closeRTMP();
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    private MeetingTypes.OperationResult joinMeeting(ViewState stateContext) {
        MediaEngine _mediaEngine = MediaEngine.getInstance();

        MeetingTypes.ConnectionProtocol current_mode = messageSender.getTerminalMode();

        broadcasting = true;
        _mediaEngine.setAuxEnabled(broadcasting);

        MeetingTypes.AudioSource auxVideoSource = getConfigFile().getAuxScreenOutput();
        VideoSocketServer.getInstance().setSendingVideo(broadcasting);

        if (current_mode == MeetingTypes.ConnectionProtocol.H323) {

            if (h323Handler == null) {
                return MeetingTypes.OperationResult.FAILED;
            }

            MeetingTypes.ToggleAction udp_state = VideoSocketServer.getInstance().getState();
            // The UDP video socket is already started in H.323 mode. In that case the socket is
            // stopped, the protocol change is reported, and the call fails without toggling the
            // H.323 handler. The broadcasting flags set above stay true.
            if (udp_state == MeetingTypes.ToggleAction.START) {
                callController.onProtocolChange(current_mode);
                VideoSocketServer.getInstance().setState(MeetingTypes.ToggleAction.STOP);
                return MeetingTypes.OperationResult.FAILED;
            }

            MeetingTypes.AudioSource videoSource;
            MeetingTypes.LayoutType layout;
            // LOCAL output shows the local picture in LAYOUT3, or in LAYOUT5 when auxiliary full
            // screen is configured. Any other setting sends the AUX source in LAYOUT0.
            if (auxVideoSource == MeetingTypes.AudioSource.LOCAL) {
                videoSource = MeetingTypes.AudioSource.LOCAL;
                layout = MeetingTypes.LayoutType.LAYOUT3;
                if (currentConfig.getAuxAutoFullScreen()) {
                    layout = MeetingTypes.LayoutType.LAYOUT5;
                }
            } else {
                videoSource = MeetingTypes.AudioSource.AUX;
                layout = MeetingTypes.LayoutType.LAYOUT0;
            }

            _mediaEngine.setVideoSource(videoSource);
            _mediaEngine.setAuxLayout(layout);
            _mediaEngine.requestKeyframeAsync(0x01, current_mode);

            h323Handler.onLayout(layout, broadcasting, _mediaEngine.getVideoSize());
            return h323Handler.onToggle(MeetingTypes.ToggleAction.START);
        } else {
            // Outside H.323, joining needs the broadcast listener and at least one member. Models
            // other than MT06 and TELEMEDICINE also need the media windows.
            if (broadcastHelper == null || members.isEmpty() ||
                    (Constants.ServerConfig.type != MeetingTypes.DeviceModel.MT06 && Constants.ServerConfig.type != MeetingTypes.DeviceModel.TELEMEDICINE &&
                            _mediaEngine.getWindows() == null)) {
                return MeetingTypes.OperationResult.FAILED;
            }

            broadcastHelper.setBroadcasting(broadcasting);
            // In this branch the state data must be a boxed Long channel id.
            long auxChannel = (long) stateContext.getData();
            _mediaEngine.setAuxId(auxChannel);

            // This saves the current VCS layout in the field, so that stopLive can restore it.
            // Inside the H.323 branch the local variable of the same name hides this field.
            layout = _mediaEngine.getLayout();
            VideoLayoutManager layoutManager = VideoLayoutManager.getInstance();
            layoutManager.setEnabled(false);
            layoutManager.setInAuxMode(broadcasting);

            // PHONE and MT06 pin the auxiliary member. All other models switch to LAYOUT6 and
            // report it to the event listener.
            if (Constants.ServerConfig.type != MeetingTypes.DeviceModel.PHONE && Constants.ServerConfig.type != MeetingTypes.DeviceModel.MT06) {
                _mediaEngine.setLayout(MeetingTypes.VcsLayout.LAYOUT6, false);
                if (eventListener2 != null) {
                    eventListener2.onEvent(MeetingTypes.MeetingCommand.VCS_LAYOUT, 5);
                }
                return MeetingTypes.OperationResult.SUCCESS;
            }

            return layoutManager.pinMember(auxChannel);
        }

    }

    private MeetingTypes.OperationResult startLive(ViewState stateContext) {
        password = "";
        callName = "";
        hostOnly = false;
        dataFlag = false;
        restartEngine();

        DeviceState saveState = new DeviceState();
        if (Constants.ServerConfig.type == MeetingTypes.DeviceModel.MT03 || Constants.ServerConfig.type == MeetingTypes.DeviceModel.MT03B) {
            // This local variable hides the field of the same name. The 3A settings follow the
            // file configuration, not the cached field.
            DeviceConfig currentConfig = getConfigFile();
            ITCAudio3A _3a = new ITCAudio3A();
            if (currentConfig.getAudio3A()) {
                _3a.setAec(true);
                _3a.setNs(true);
                _3a.setAgc(true);
            } else {
                _3a.setAec(false);
                _3a.setNs(false);
                _3a.setAgc(false);
            }
            saveState.setAudio3A(_3a);
            setVideoLayout(saveState);
        } else if (Constants.ServerConfig.type == MeetingTypes.DeviceModel.MT06 || Constants.ServerConfig.type == MeetingTypes.DeviceModel.TELEMEDICINE) {
            //Turn on video call status lamp
            phone.setRkIODeviceStatus(MeetingTypes.PanelType.PANEL_STATUS, true);
            phone.setRkIODeviceStatus(MeetingTypes.PanelType.PANEL_ALAM, true);
        }


        VideoLayoutManager.getInstance().initialize();

        startTime = new Date();

        MeetingTypes.ConnectionProtocol current_mode = messageSender.getTerminalMode();

        // Reason 0 marks a start rather than a termination. terminateMeeting passes the stored
        // reason in the same slot.
        Object[] params = {current_mode, 0};
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.TERMINA_MODE, params);
        }

        stopDiagnosis();
        MediaEngine.getInstance().requestKeyframeAsync(0x00, current_mode);

        if (MediaEngine.getInstance().getCameraCount() == 0) {
            // No camera means video comes through the local RTMP endpoint. terminateMeeting closes
            // it under the same test.
            phone.openRTMP("rtmp://127.0.0.1:1935/live", true);
        }
        // Only the first listener present is told, in this order. With no listener at all, the UDP
        // socket is stopped and the call fails, after the engine and lamps have already been set
        // up.
        if (liveCall != null) {
            return liveCall.onModeChange(current_mode, MeetingTypes.ConnectionProtocol.IDLE, 0);
        } else if (callController != null) {
            return callController.onStateChange(current_mode, MeetingTypes.ConnectionProtocol.IDLE, 0);
        } else if (h323Handler != null) {
            h323Handler.onModeSwitch(current_mode, 0);
            return MeetingTypes.OperationResult.SUCCESS;
        } else if (broadcastHelper != null) {
            broadcastHelper.onModeSwitch(current_mode, 0);
            return MeetingTypes.OperationResult.SUCCESS;
        } else {
            VideoSocketServer.getInstance().setState(MeetingTypes.ToggleAction.STOP);
            return MeetingTypes.OperationResult.FAILED;
        }
    }

    private MeetingTypes.OperationResult stopLive(ViewState stateContext) {
        MeetingTypes.ConnectionProtocol current_mode = messageSender.getTerminalMode();
        broadcasting = false;
        MediaEngine _mediaEngine = MediaEngine.getInstance();
        _mediaEngine.setAuxEnabled(broadcasting);
        VideoSocketServer.getInstance().setSendingVideo(broadcasting);

        MeetingTypes.AudioSource auxVideoSource = getConfigFile().getAuxScreenOutput();
        if (current_mode == MeetingTypes.ConnectionProtocol.H323) {

            if (h323Handler == null) {
                return MeetingTypes.OperationResult.FAILED;
            }

            // AUTO output with the UDP socket still started keeps sending the AUX source.
            // Otherwise the configured output is used as is.
            if (auxVideoSource == MeetingTypes.AudioSource.AUTO &&
                    VideoSocketServer.getInstance().getState() == MeetingTypes.ToggleAction.START) {
                _mediaEngine.setVideoSource(MeetingTypes.AudioSource.AUX);
            } else {
                _mediaEngine.setVideoSource(auxVideoSource);
            }

            MeetingTypes.LayoutType layout = MeetingTypes.LayoutType.LAYOUT0;
            _mediaEngine.setAuxLayout(layout);
            h323Handler.onLayout(layout, broadcasting, _mediaEngine.getVideoSize());
            return h323Handler.onToggle(MeetingTypes.ToggleAction.STOP);

        } else if (current_mode == MeetingTypes.ConnectionProtocol.VCS) {
            VideoLayoutManager layoutManager = VideoLayoutManager.getInstance();
            layoutManager.setInAuxMode(broadcasting);

            if (broadcastHelper == null) {
                return MeetingTypes.OperationResult.FAILED;
            }

            broadcastHelper.setBroadcasting(broadcasting);
            if (Constants.ServerConfig.type != MeetingTypes.DeviceModel.PHONE && Constants.ServerConfig.type != MeetingTypes.DeviceModel.MT06) {
                _mediaEngine.setVideoSource(auxVideoSource);
                // With AUTO_FILL the layout saved in joinMeeting is restored before the automatic
                // layout is tried. If automatic layout does not apply, it is restored again and
                // reported.
                if (layoutManager.getLayoutMode() == MeetingTypes.SplitMode.AUTO_FILL) {
                    _mediaEngine.setLayout(this.layout, false);
                }

                if (layoutManager.applyAutoLayout()) {
                    return MeetingTypes.OperationResult.SUCCESS;
                }

                _mediaEngine.setLayout(this.layout, false);
                if (eventListener2 != null) {
                    eventListener2.onEvent(MeetingTypes.MeetingCommand.VCS_LAYOUT, 2);
                }
                return MeetingTypes.OperationResult.SUCCESS;
            }
            // -1 releases the member pinned with the auxiliary channel in joinMeeting on PHONE and
            // MT06.
            return layoutManager.pinMember(-1L);
        }
        // Modes other than H.323 and VCS fail here, although broadcasting has already been
        // switched off above.
        return MeetingTypes.OperationResult.FAILED;
    }

    private MeetingTypes.OperationResult saveSnapshot(ViewState stateContext) {
        Bitmap bmp = (Bitmap) stateContext.getData();
        if (Constants.ServerConfig.type != MeetingTypes.DeviceModel.TELEMEDICINE) {
            Date time = new Date();
            String curr = SystemUtils.formatDate2(time, "yyyy_MM_dd_HH_mm_ss");
            // Names have one-second resolution. A second capture within the same second replaces
            // the earlier file.
            File file = new File(Constants.StoragePath.DOWNLOAD_DIR + "wb_" + curr + ".jpg");
            if (file.exists()) {
                file.delete();
            }

            try {
                FileOutputStream out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // Notifies the system that a new local file has been added or that in-local file has been modified
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + file.getAbsolutePath())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bitmapListener == null) {
            return MeetingTypes.OperationResult.SUCCESS;
        }

        return bitmapListener.onBitmap(bmp);
    }

    private MeetingTypes.OperationResult setH323Params(ViewState stateContext) {

        if (h323Handler == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        MeetingInfo meeting = (MeetingInfo) stateContext.getData();
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.H323_PARAMS, meeting);
        }

        return h323Handler.onH323Params(meeting);
    }

    private MeetingTypes.OperationResult onMeetingCreated(ViewState stateContext) {

        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.CREATE_MEETING_RESULT, stateContext.getStatus());
        }

        ITCMeetingLiveResult model = (ITCMeetingLiveResult) stateContext.getData();
        // The extra must be a boxed Boolean, and the data must be the live result, or the casts
        // throw.
        boolean isJoinLive = (boolean) stateContext.getExtra();

        if (callController != null) {
            return callController.onMeetingCreated(stateContext.getStatus(), model.getMeetingId(), model.getMeetingNumber(), isJoinLive);
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    private MeetingTypes.OperationResult handleMeetingToLive(ViewState stateContext) {
        liveResult = (ITCMeetingLiveResult) stateContext.getData();
        int status = liveResult.getCode();

        // Code 0 keeps the result, so that terminateMeeting can forward it after the stop command
        // ends the meeting. Any other code drops it and reports the failure.
        if (status == 0) {
            sendStopCommand();
            return MeetingTypes.OperationResult.SUCCESS;
        }

        liveResult = null;

        if (broadcastHelper == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        Object[] msg = {status, null};
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.MEETING_TO_LIVE_SEND_RESULT, msg);
        }

        return broadcastHelper.onMeetingToLive(status);
    }

    private MeetingTypes.OperationResult onFileDownload(ViewState stateContext) {
        MeetingTypes.TaskStatus status = (MeetingTypes.TaskStatus) stateContext.getExtra();
        String[] paramList = (String[]) stateContext.getData();
        // The data array holds [id, size, path] while the download runs, and [id, size, name,
        // path] once it has FINISHED. A size that is not a number throws NumberFormatException.
        String fileId = paramList[0];
        long size = Long.parseLong(paramList[1]);

        String fileName;
        String filePath;

        if (status == MeetingTypes.TaskStatus.FINISHED) {
            fileName = paramList[2];
            filePath = paramList[3];
        } else {
            fileName = "";
            filePath = paramList[2];
        }

        // The status goes out as its enum ordinal, so reordering TaskStatus changes what receivers
        // read.
        String[] msg = {Integer.toString(status.ordinal()), filePath};

        if (chairmanListener == null) {
            if (eventListener2 != null) {
                eventListener2.onEvent(MeetingTypes.MeetingCommand.FILE_DOWNLOAD, msg);
            }
            return MeetingTypes.OperationResult.SUCCESS;
        }

        return chairmanListener.onDownloadResult(status, fileId, size, fileName, filePath);
    }

    private MeetingTypes.OperationResult stopRecording(ViewState stateContext) {

        VideoLayoutManager.getInstance().advanceRotation();
        return MeetingTypes.OperationResult.SUCCESS;
    }

    private void createDirectories() {
        // mkdirs creates missing parents. The plain mkdir calls below create only the last level
        // and return false when the parent is absent, so this order matters.
        File file = new File(Constants.StoragePath.ROOT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(Constants.StoragePath.DOWNLOAD_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(Constants.StoragePath.AVATAR_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(Constants.StoragePath.CAPTURE_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(Constants.StoragePath.APP_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(Constants.StoragePath.WEB_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(Constants.StoragePath.WEB_RESOURCES_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(Constants.StoragePath.WHITEBOARD_BG_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        String path = Constants.StoragePath.TMP_DIR;
        // The temporary directory is emptied on every call and then recreated.
        FileUtils.deleteDirectory(path);

        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        // This runs only after the directories exist, on its own thread, so the caller is not
        // blocked.
        new Thread(this::prepareResources).start();// Prepare resources in the background
    }

    private MeetingTypes.OperationResult onLiveMeetingInfo(ViewState stateContext) {

        if (callController == null) {
            return MeetingTypes.OperationResult.SUCCESS;
        }

        liveResult = (ITCMeetingLiveResult) stateContext.getData();
        boolean rejoin = (boolean) stateContext.getExtra();
        int status = stateContext.getStatus();
        String livePassword = "";
        String liveAddress = "";

        // The password is read only when rejoin is false, because || short-circuits. The else
        // branch therefore reports an empty address, and on rejoin an empty password.
        if (rejoin || (SystemUtils.isNotEmpty(livePassword = liveResult.getLivePassword()) && status == 0)) {
            callController.onLiveInfo(stateContext.getStatus(), liveResult.getLivePassword(),
                    liveResult.getMeetingNumber(), liveResult.getLiveAddress(), liveResult.getMeetingId(), liveResult.getMeetingType());
        } else {
            if (eventListener2 != null) {
                String[] msg = {Integer.toString(status), livePassword, "1", liveAddress};
                eventListener2.onEvent(MeetingTypes.MeetingCommand.GET_JOIN_LIVE_MEETING_INFO, msg);
            }
        }

        // A result is kept only for status 0. Otherwise a later terminateMeeting would forward a
        // failed result.
        if (status != 0) {
            liveResult = null;
        }

        return MeetingTypes.OperationResult.SUCCESS;
    }

    private MeetingTypes.OperationResult refuseLiveToMeeting(ViewState stateContext) {
        if (liveCall == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.REFUSE_LIVE_TO_MEETING, null);
        }

        return liveCall.refuse();
    }

    private MeetingTypes.OperationResult onLiveJoin(ViewState stateContext) {

        if (liveCall == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        // A disabled state is passed on with no stream status, whatever its data holds.
        if (!stateContext.isEnabled()) {
            return liveCall.onLiveStatus(stateContext.getStatus(), (StreamStatus) null);
        } else {
            StreamStatus status = (StreamStatus) stateContext.getData();
            return liveCall.onLiveStatus(stateContext.getStatus(), status);
        }
    }

    private MeetingTypes.OperationResult onPasswordInput(ViewState stateContext) {

        if (broadcastHelper == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        String password = (String) stateContext.getData();
        return broadcastHelper.onPasswordInput(password);
    }

    private MeetingTypes.OperationResult onMediaInfo(ViewState stateContext) {

        // Without either media listener the info is dropped, and the call still reports success.
        if (h323Handler == null && broadcastHelper == null) {
            return MeetingTypes.OperationResult.SUCCESS;
        }

        ITCMediaInfo mainMedia = (ITCMediaInfo) stateContext.getData();

        ITCMediaInfo auxMedia = (ITCMediaInfo) stateContext.getExtra();

        if (h323Handler != null) {
            h323Handler.onMediaInfo(mainMedia, auxMedia);
        }

        if (broadcastHelper != null) {
            broadcastHelper.onMediaInfo(mainMedia, auxMedia);
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    private MeetingTypes.OperationResult onSignalStatus(ViewState stateContext) {
        AppVersion model = (AppVersion) stateContext.getData();
        return callController.onAppVersion(0, model);
    }

    private MeetingTypes.OperationResult onNetworkInfo(ViewState stateContext) {

        if (callController == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        NetworkConfig network = (NetworkConfig) stateContext.getData();
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.GET_NETWOR_INFO, network);
        }

        return callController.onNetworkInfo(network);
    }

    private MeetingTypes.OperationResult onAuxBandwidth(ViewState stateContext) {

        if (broadcastHelper == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        StreamFrame frame = (StreamFrame) stateContext.getData();
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.MAIN_AUX_BANDWIDTH, frame);
        }

        return broadcastHelper.onAuxBandwidth(frame);
    }
}
