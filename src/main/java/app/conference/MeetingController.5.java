package app.conference;

import android.content.Context;
import android.media.projection.MediaProjection;
import app.audio.AudioController;
import app.audio.MediaEngine;
import app.audio.MeetingMsgQueue;
import app.audio.VideoLayoutManager;
import app.audio.VideoSocketServer;
import app.callback.EventHandler;
import app.callback.LiveService;
import app.callback.MeetingListener;
import app.callback.ResultListener;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.database.DataStore;
import app.json.JsonMap;
import app.media.AudioCapture2;
import app.model.Bounds2;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.MeetingInfo;
import app.model.PagedQuery;
import app.model.Participant;
import app.model.ScreenSize;
import app.model.ServerConfig;
import app.model.ServerStatus;
import app.model.VcsUser;
import app.model.AudioTestState;
import app.model.CameraControl;
import app.model.DeviceModel;
import app.model.MeetingCommand;
import app.model.Origin;
import app.model.PageDirection;
import app.model.Platform;
import app.model.SourceType;
import app.model.SpeechAction;
import app.model.SyncResult;
import app.model.ToggleAction;
import app.model.VcsLayout;
import app.util.Logger;
import com.branevia.api.jni.Absphone;
import com.branevia.api.model.ITCGkParams;
import com.branevia.api.model.ITCMeetingLiveResult;
import com.branevia.api.model.ITCMember;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

public class MeetingController implements ResultListener, EventHandler {

    private static MeetingController instance;
    private static final Object lock = new Object();

    private final String tag;
    private final Absphone phone;

    private MeetingMsgQueue messageSender;
    private MeetingListener callController;
    private DataStore audioRouter;

    private String conferenceId;
    private Bounds2 callState;
    private ITCMeetingLiveResult liveResult;

    private boolean dataFlag;
    private boolean broadcasting;

    private List<ITCMember> members;


    private EventHandler attendeeEventListener;

    private Context context;
    private DeviceConfig currentConfig;

    private LiveService broadcastHelper;
    private int layoutIndex;

    public void stopMonitoring() {
        VideoLayoutManager.getInstance().assignAllFloors();
    }



    public void startLoopbackTest() {
        AudioController.getInstance().startLoopback();
        // Listeners are told before the system-wide message 4 goes out; both carry the same
        // LOOPBACK state.
        if (attendeeEventListener != null) {
            attendeeEventListener.onEvent(MeetingCommand.DIAGNOSIS, AudioTestState.LOOPBACK);
        }
        SystemUtils.sendMessage(4,AudioTestState.LOOPBACK);
    }

    public boolean startPronunciationTest() {
        // -1 means no resource has been chosen for playback, so the test is refused and false is
        // returned without notifying anyone.
        if (layoutIndex == -1) {
            return false;
        }
        AudioController.getInstance().playResource(context,layoutIndex);
        if (attendeeEventListener != null) {
            attendeeEventListener.onEvent(MeetingCommand.DIAGNOSIS, AudioTestState.PRONUNCIATION);
        }
        SystemUtils.sendMessage(4,AudioTestState.PRONUNCIATION);
        return true;
    }

    public int sendPtzCommand(CameraControl command, long targetId) {
        // A PTZ command aimed at this terminal's own ID is also applied to the local camera here;
        // the command is still sent through the phone either way.
        if(targetId!=-1){
            if(targetId==Absphone.getLocalTerminalID()){
                MediaEngine.getInstance().handlePtzCommand(command);
            }
        }
        // The ordinal of CameraControl is what travels to the phone, so reordering that enum
        // changes the command that is sent.
        return this.phone.sendPTZCommand(command.ordinal(), targetId);
    }

    public int requestChairman(SpeechAction applyFlag) {
        int result = 0;
        if (applyFlag == SpeechAction.APPLY) {
            // This logs the initial value 0, before the request has been made.
            Logger.error("主席返回值", result + "");
            result = this.phone.requestChairman(true);
        } else {
            MeetingInfo call = this.getCurrentCall();
            // Releasing chairman rights first unlocks the conference and clears the local locked
            // flag, but only when a current call exists.
            if (call != null) {
                this.phone.unlockConference();
                call.setLocked(false);
            }
            result = this.phone.requestChairman(false);
            List<ITCMember> members = this.getMembers();
            Iterator iterator = members.iterator();

            // Clears every pending speech request once the chairman role is released; members
            // without a request are left as they are.
            while (true) {
                if (iterator.hasNext()) {
                    Object data = iterator.next();
                    ITCMember member = ((ITCMember) data);
                    if (!member.isApplaySpeech()) {
                    } else {
                        member.setApplaySpeech(false);
                    }
                } else {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 设置为静音或者非静音
     */
    public ToggleAction setChairmanBroadcast(ToggleAction state) {
        // A null state falls back to the current audio mode, so passing null reapplies the present
        // setting.
        if (state == null) {
            state = getAudioMode();
        }
        DeviceConfig config = new DeviceConfig();
        // Silence is set exactly when the state is START; any other value turns silence off.
        config.setSilence(Boolean.valueOf(state == ToggleAction.START));
        this.applyConfig(config);
        MediaEngine.getInstance().updateAudioEnabled();
        // The mode is read back after the config is applied, so the caller sees the resulting
        // state rather than the requested one.
        return this.getAudioMode();
    }


    /**
     * 如果返回状态为IOS,将返回的Z-order的值
     * 如果返回状态为android，left返回的值
     * 如果返回状态为mac,bottom返回的值
     * 如果返回状态为windows,right返回的值
     * 如果返回状态为terminal,top返回的值
     *
     */
    public int getPlatformId(Platform selectedPlatform) {
        // Returns -1 when there is no call state, when the field for the platform is null, or when
        // the platform matches none of the branches.
        Bounds2 state = this.callState;
        int result = -1;
        if (state == null) {
            return -1;
        } else if (selectedPlatform == Platform.TERMINAL) {
            if (this.callState.getTop() != null) {
                result = this.callState.getTop().intValue();
            } else {
                return result;
            }
        } else if (selectedPlatform == Platform.WINDOWS) {
            if (this.callState.getRight() != null) {
                result = this.callState.getRight().intValue();
            } else {
                return result;
            }
        } else if (selectedPlatform == Platform.MAC) {
            if (this.callState.getBottom() != null) {
                result = this.callState.getBottom().intValue();
            }
        } else if (selectedPlatform == Platform.ANDROID) {
            if (this.callState.getLeft() != null) {
                result = this.callState.getLeft().intValue();
            }
        } else if (selectedPlatform == Platform.IOS) {
            if (this.callState.getZOrder() != null) {
                result = this.callState.getZOrder().intValue();
            }
        }
        return result;
    }

    public int switchChairmanBroadcast(ToggleAction action, boolean notifyHelper) {
        // While broadcasting is set, any switch request returns 1 with no call to the phone.
        if (this.broadcasting) {
            return 1;
        } else {
            int result = 0;
            if (action == ToggleAction.START) {
                result = this.phone.startChairmanBroadcast();
                // The START branch reports the current member list either through the helper or as
                // system message 22; the STOP branch sends neither.
                if (notifyHelper) {
                    this.broadcastHelper.notifyBroadcast(this.members, null, null);
                } else {
                    SystemUtils.sendMessage(22, this.members);
                }
            } else {
                result = this.phone.stopChairmanBroadcast();
            }
            return result;
        }
    }


    public void joinConference() {
        // Without a conference ID there is nothing to join, so the call is skipped silently.
        if (SystemUtils.isEmpty(this.conferenceId)) {
            return;
        }

        this.phone.sendJoinConferenceFromLiveResult(this.conferenceId, 0);
    }


    /**
     * @param slot       窗口位置
     * @param id         显示与会者的id
     * @param source     指定显示内容
     */
    public SyncResult setMemberChannel(final SourceType source, long id, Integer slot,
                                                    boolean is_display) {
        // AUX on PHONE and MT06 devices is handled here by pinning the member in aux mode; every
        // other source or device goes straight to setWindowMember.
        if (source == SourceType.AUX) {
            DeviceModel model = AppConstants.DeviceInfo.deviceType;
            if (model == DeviceModel.PHONE || model == DeviceModel.MT06) {
                List<ITCMember> memberList = this.getMembers();

                for (ITCMember member : memberList) {
                    if (member.getId() == id) {
                        // When the target already has aux open, aux mode is turned off and the
                        // member is pinned again.
                        if (member.isAuxOpen()) {
                            //打開標識設置為false
                            VideoLayoutManager.getInstance().setInAuxMode(false);
                            VideoLayoutManager.getInstance().pinMember(id);
                        } else {
                            // When another member holds aux, aux mode is turned off and the
                            // target's audio flag is cleared before aux mode is switched back on
                            // for the target.
                            for (ITCMember tempMember : memberList) {
                                if (tempMember.isAuxOpen()) {
                                    VideoLayoutManager.getInstance().setInAuxMode(false);
                                    VideoLayoutManager.getInstance().pinMember(id);
                                    member.setAudioOpen(false);
                                }
                            }
                            VideoLayoutManager.getInstance().setInAuxMode(true);
                            VideoLayoutManager.getInstance().pinMember(id);
                        }
                        return SyncResult.SUCCESS;
                    }
                }
                // No member with this ID was found, so nothing was changed.
                return SyncResult.FAILED;
            }
        }
        return VideoLayoutManager.getInstance().setWindowMember(source, id, slot, is_display);
    }


    public SyncResult switchAuxStream(MediaProjection projection, ToggleAction action, boolean local, boolean sync) {
        SyncResult result = VideoLayoutManager.getInstance().switchAux(action, local, sync);
        // The video socket server is deactivated whether or not the switch succeeded.
        VideoSocketServer.getInstance().setActive(false);
        if (result == SyncResult.SUCCESS) {
            ToggleAction auxStatus = this.getAuxStatus();
            EventHandler listener = this.attendeeEventListener;
            if (listener != null) {
                listener.onEvent(MeetingCommand.SET_AUX, auxStatus);
            }
            MeetingInfo call = this.getCurrentCall();
            SystemUtils.sendMessage(12, auxStatus);
            // Status request 505 carries the conference ID, so it is only queued while a call is
            // active.
            if (call != null) {
                ServerStatus request = new ServerStatus();
                request.setMode(505);
                request.setConferenceId(call.getConferenceId());
                this.messageSender.enqueue(request);
            }
            // 支持屏幕投射时同步辅流状态
            if (AppConstants.projectionSupported && this.currentConfig.getSilence()) {
                AudioCapture2.getInstance().startProjection(projection, auxStatus);
            }
        }
        return result;
    }


    public String buildLiveUrl() {
        ServerConfig sessionInfo = this.getServerInfo();
        // Both server info and a live result are required; otherwise an empty string is returned.
        if (sessionInfo != null && this.liveResult != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(sessionInfo.getScheme());
            builder.append("://");
            builder.append(sessionInfo.getDefaultHost());
            builder.append(":");
            builder.append(sessionInfo.getPort());
            builder.append("/live/index.do?mt_id=");
            builder.append(this.liveResult.getMeetingId());
            VcsUser user = this.getRtmpStatus();
            // us_id is left out when there is no user; t=1 is always the last parameter.
            if (user != null) {
                builder.append("&us_id=");
                builder.append(user.getUserId());
            }
            builder.append("&t=1");
            return builder.toString();
        }
        return "";
    }

    public SyncResult setSpeakerMode(VcsLayout layoutType, boolean showChair) {
        return VideoLayoutManager.getInstance().setLayout(layoutType, showChair);
    }

    public void sendAudioSwitchRequest() {
        ServerStatus request = new ServerStatus();
        request.setMode(301);
        request.setEnabled(true);
        this.messageSender.enqueue(request);
    }

    public int setVideoLayout(DeviceState layout) {
        return this.messageSender.applyTerminalSettings(layout);
    }

    public ScreenSize getScreenSize() {
        return MediaEngine.getInstance().getVideoSize();
    }

    public ToggleAction getVideoStatus() {
        return MediaEngine.getInstance().getVideoStatus();
    }

    public boolean sendCancelRequest() {
        JSONObject obj = new JSONObject();
        // The cancel request uses type 1006 and the exit request uses type 1013; both carry the
        // conference ID as "id".
        SystemUtils.putJson(obj, "type", 1006);
        SystemUtils.putJson(obj, "id", this.conferenceId);
        return this.sendWebsocketMessage(obj.toString());
    }

    public boolean sendExitRequest() {
        JsonMap obj = new JsonMap();
        SystemUtils.putSafe(obj, "id", this.conferenceId);
        SystemUtils.putSafe(obj, "type", 1013);
        return this.sendWebsocketMessage(obj.toString());
    }

    public void resetVideoSession() {
        MediaEngine.getInstance().startCamera();
    }


    public SyncResult setRecordMode(PageDirection pageDirection) {
        return VideoLayoutManager.getInstance().turnPage(pageDirection);
    }


    public SyncResult setVcsLayout(int windowId, int streamType, boolean isWebMode) {
        SyncResult result = VideoLayoutManager.getInstance().swapWindows(windowId, streamType, isWebMode);
        // Only successful web-mode swaps notify the listener, which receives the layout type's
        // ordinal.
        if (isWebMode && result == SyncResult.SUCCESS) {
            EventHandler listener = this.attendeeEventListener;
            if (listener != null) {
                listener.onEvent(MeetingCommand.VCS_LAYOUT, getCurrentLayoutType().ordinal());
            }
        }
        return result;
    }

    public void endSession() {
        MediaEngine.getInstance().refresh();
    }




    public SyncResult setMediaConfig(PagedQuery video) {
        return VideoLayoutManager.getInstance().startRotation(video);
    }


    public int setPtzControlDirection(Origin direction) {
        return this.phone.setPTZControlDirection(direction.ordinal());
    }


    /**
     * 获取对应位置的与会者
     *
     * @param location 索引位置
     */
    public Participant getMember(int location) {
        return audioRouter.findAddress(location);
    }




    public SyncResult setMediaSource(long mediaId, String name, SourceType localMode) {
        return VideoLayoutManager.getInstance().selectMember(mediaId, name, localMode);
    }


    public void requestStatusUpdate() {
        ServerStatus request = new ServerStatus();
        request.setMode(700);
        this.messageSender.enqueue(request);
    }

    public ServerConfig getServerInfo() {
        return MeetingMsgQueue.getSession();
    }

    public DeviceState getLayoutInfo() {
        return this.messageSender.getTerminalSettings();
    }

    public int dropTerminal(long id) {
        return this.phone.dropTerminal(id);
    }

    public int setTerminalEncoderBitrate(long id, SourceType source, int bitrate) {
        // Any source other than MAIN is passed as false.
        return this.phone.setTerminalEncoderBitrate(id, source == SourceType.MAIN, bitrate);
    }

    public int setGkParams(ITCGkParams param) {
        return this.messageSender.applyGkParams(param);
    }

    public String getTerminalName() {
        return AppConstants.Terminal.name;
    }

    public int assignFloor(ITCMember member) {
        // Floor assignment asks for the member's audio to be flipped: open audio gets false,
        // closed audio gets true.
        return this.phone.requestFloorAssign(member.getId(), !member.isAudioOpen());
    }

    public int getMemberCount() {
        return this.messageSender.getSessionCount();
    }

    public String getDeviceModel() {
        return MeetingMsgQueue.getSavedAddress();
    }

    public int toggleConferenceLock() {
        MeetingInfo call = this.getCurrentCall();
        // Dereferences the current call without a null check, so this must only be called while a
        // call is active. The phone locks or unlocks depending on the cached flag.
        int result = call.isLocked() ? this.phone.unlockConference() : this.phone.lockConference();
        // The local flag is flipped only when the phone returns 0, which keeps it in step with the
        // server.
        if (result == 0) {
            call.setLocked(!call.isLocked());
            EventHandler listener = this.attendeeEventListener;
            if (listener != null) {
                listener.onEvent(MeetingCommand.CHAIRMAN, null);
            }
        }


        return result;
    }

    public Origin getPtzControlDirection() {
        // The phone's return value is used directly as an index into Origin, so a value outside
        // that range throws ArrayIndexOutOfBoundsException.
        return Origin.values()[this.phone.getPTZControlDirection()];
    }
}
