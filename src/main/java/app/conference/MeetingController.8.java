package app.conference;

import app.callback.EventHandler;
import app.callback.IntListener;
import app.callback.LiveService;
import app.callback.MediaCallback;
import app.callback.MeetingListener;
import app.callback.MessageService;
import app.callback.ResultListener;
import app.model.DeviceConfig;
import app.model.DialTarget;
import app.model.FileItem;
import app.model.ImageItem;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.Participant;
import app.model.ScreenSize;
import app.model.ServerConfig;
import app.model.ServerStatus;
import app.model.VcsUser;
import app.model.ViewState;
import app.database.DataStore;
import app.audio.AudioController;
import app.audio.FileUtils;
import app.audio.MediaEngine;
import app.audio.MeetingMsgQueue;
import app.audio.ScreenRecorder;
import app.audio.VideoLayoutManager;
import app.util.Logger;
import app.constants.AppConstants;
import app.constants.SystemUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;
import com.branevia.api.jni.Absphone;
import com.branevia.api.model.ITCGkParams;
import com.branevia.api.model.ITCLiveMemberInfo;
import com.branevia.api.model.ITCMeeting;
import com.branevia.api.model.ITCMember;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.json.JSONObject;

/**
 * 核心控制器类 
 */
public class MeetingController implements ResultListener, EventHandler {

    private final Absphone phone;
    private MeetingListener callController;
    private final boolean active;
    private Context context;
    private DataStore audioRouter;
    private Date startTime;

    private DeviceConfig currentConfig;

    private String conferenceId;
    private String liveAddress;
    private LiveService broadcastHelper;
    private MediaCallback h323Handler;
    private EventHandler eventListener2;
    private MessageService messageService;
    private IntListener audioCallback;
    private String password;
    private String callName;
    private String conferenceId2;
    private String address;
    private boolean broadcasting;
    private boolean autoLayout;
    private MeetingTypes.ToggleAction meetingStage;
    private boolean audioMuted;
    private boolean audioOn;
    private boolean dataConferenceShown;
    private boolean handRaised;
    private boolean dataFlag;
    private int layoutIndex;
    private MeetingMsgQueue messageSender;
    private List<ITCMember> members;
    private final List<ImageItem> pendingEvents;


    @Override
    public void shareMeetingQrCode(String bitmapStr) {
        // Builds the server file URL from the given id and downloads it to a uniquely named
        // temporary file, so repeated shares do not collide.
        String visitUrl = getServerInfo().getUrl() + "/file/" + bitmapStr + "/meeting_qr_code.png";
        String localPath = AppConstants.StoragePath.TMP_DIR;
        String tempName = UUID.randomUUID() + ".png";
        sendRemoteInfo(visitUrl, localPath, tempName);
    }


    @Override
    public String getMeetingPassword(String meetingNo) {
        // An empty meeting number yields null without touching the data store.
        if (SystemUtils.isEmpty(meetingNo)) {
            return null;
        }
        return audioRouter.readProperty(meetingNo);
    }

    public MeetingTypes.OperationResult addAddress(Participant participant) {
        return audioRouter.insertAddress(participant);
    }

    @Override
    public void changeMemberToLive(long id) {
        phone.changeMemberToLive(id);
    }

    @Override
    public void promoteLiveMember(String id) {
        phone.changeLiveMemberToInteract(id);
    }

    @Override
    public void sendDtmf(String value) {
        phone.sendDtmfCmd(value);
    }

    @Override
    public int sendBannerMessage(String message) {
        return phone.sendBannerMessage(message);
    }

    @Override
    public int sendScrollingMessage(String message) {
        return phone.sendScrollingMessage(message);
    }

    @Override
    public boolean sendChatMessage(String text) {
        if(SystemUtils.isEmpty(conferenceId)) {
            return false;
        }
        // Without a live websocket the message is not queued; a reconnect is started and false is
        // returned, so the caller has to resend.
        if (phone.isWebsocketConnected()) {

            phone.sendChatMessage(conferenceId, text);
            return true;
        }
        messageSender.connectWebsocket();
        return false;
    }

    @Override
    public boolean sendUserNameMessage(String userName) {
        // The connection is checked before the meeting id, so an empty id still returns false
        // without starting a reconnect when disconnected.
        if (phone.isWebsocketConnected()) {
            if(SystemUtils.isEmpty(conferenceId)) {
                return false;
            }
            JSONObject json = new JSONObject();
            SystemUtils.putJson(json, "type", 1008);
            SystemUtils.putJson(json, "id", conferenceId);
            SystemUtils.putJson(json, "name", userName);
            return sendWebsocketMessage(json.toString());
        }
        messageSender.connectWebsocket();
        return false;
    }

    public List<ImageItem> listSubscribers() {
        List<ImageItem> list = new ArrayList<>();
        // Returns a copy, so callers cannot change the pending list through it.
        if (!pendingEvents.isEmpty()) {
            list.addAll(pendingEvents);
        }
        return list;
    }

    @Override
    public void setRecordingState(boolean open) {
        // Opening wipes the data store, a config file on external storage and the whole external
        // app directory; closing only posts message 5.
        if (open){
            audioRouter.clearAll();
            new File("/storage/emulated/0/hdmeeting.ini").delete();
            FileUtils.deleteDirectory(AppConstants.StoragePath.EXTERNAL_ROOT_DIR);
        }else {
            SystemUtils.sendMessage(5,null);
        }
    }

    @Override
    public boolean sendWebsocketMessage(String message) {

        // A send failure (non-zero state) or a missing connection both enqueue seat command 1 as
        // well as returning false.
        if (phone.isWebsocketConnected()) {
            int state = phone.websocketSendMsg(message);
            if (state != 0) {
                sendSeatCommand(1);
                return false;
            }
            return true;
        }
        messageSender.connectWebsocket();
        sendSeatCommand(1);
        return false;
    }

    @Override
    public List<FileItem> listRecordFiles() {
        List<FileItem> fileList = new ArrayList<>();
        FileUtils.collectFiles(new File(getDataDirectory()), fileList, null);
        List<FileItem> tmp = new ArrayList<>();
        // Entries whose names end with "__tmp__" are left out of the result as unfinished files.
        for (FileItem item : fileList) {
            if (item.getName().endsWith("__tmp__")) {
                continue;
            }
            tmp.add(item);
        }
        sortByName(tmp);
        return tmp;
    }

    public List<FileItem> listFiles(String path) {
        List<FileItem> list = new ArrayList<>();
        String rootPath = SystemUtils.getExternalStoragePath(context);
        if (SystemUtils.isEmpty(rootPath)) {
            return list;
        }
        // An empty path means the storage root. Any other path gets a ".." entry pointing at its
        // parent, so the root itself has no way up.
        if (SystemUtils.isEmpty(path)) {
            path = rootPath;
        } else if (!path.equals(rootPath)) {
            // entry that leads back to the parent folder
            FileItem parentItem = new FileItem();
            parentItem.setPath(new File(path).getParent());
            parentItem.setName("..");
            parentItem.setDirectory(true);
            list.add(parentItem);
        }
        File[] files = new File(path).listFiles();
        // listFiles returns null for unreadable or missing paths; the list then holds only the
        // ".." entry, if any.
        if (files != null && files.length != 0) {
            for (File file : files) {
                FileItem item = new FileItem();
                item.setPath(file.getAbsolutePath());
                item.setName(file.getName());
                item.setDirectory(file.isDirectory());
                // Plain files are kept only if the item reports them as supported; directories are
                // always kept.
                if (item.isDirectory() || item.isSupported()) {
                    item.setSize(file.length());
                    list.add(item);
                }
            }
            // Sorting also moves the ".." entry, so it is not guaranteed to stay first.
            sortByName(list);
        }
        return list;
    }

    @Override
    public List<ITCLiveMemberInfo> listLiveMembers() {
        return Absphone.listLiveMemberInfos();
    }

    @Override
    public void sendFileCommand(VcsUser item) {
        ServerStatus waiter = new ServerStatus();
        waiter.setMode(307);
        waiter.setData(item);
        messageSender.enqueue(waiter);
    }

    @Override
    public void setMuteState(boolean enable) {

        audioMuted = enable;
        ServerStatus item = new ServerStatus();
        item.setMode(303);
        messageSender.enqueue(item);
    }

    @Override
    public void sendWindowCommand(int split) {
        ServerStatus waiter = new ServerStatus();
        waiter.setMode(223);
        waiter.setCount(split);
        messageSender.enqueue(waiter);
    }

    @Override
    public void deleteFile(FileItem data) {
        String path = data.getPath();
        new File(path).delete();
    }

    @Override
    public void sendNamedCommand(String name, String forName) {
        ServerStatus bundle = new ServerStatus();
        bundle.setMode(400);
        bundle.setCount(0);
        bundle.setTitle(name);
        bundle.setSubtitle(forName);
        messageSender.enqueue(bundle);
    }

    @Override
    public void restartEngine() {
        try {
            MediaEngine.getInstance().release();
        } catch (Exception e) {
            Logger.error("ITCConference", true, "系统版本落后3");
        }
        int sdkInt = Build.VERSION.SDK_INT;
    }

    @Override
    public void cleanup() {
        ScreenRecorder.getInstance().requestScreenshot();
    }

    @Override
    public void setRecordRotation(int orientation) {
        audioRouter.deleteAddress(orientation);
    }


    @Override
    public boolean isNetworkAvailable(Context context) {
        String path = SystemUtils.getExternalStoragePath(context);
        return !SystemUtils.isEmpty(path);
    }


    @Override
    public ScreenSize getCurrentSpeaker() {
        return MediaEngine.getInstance().getPreviewSize();
    }

    @Override
    public void sendRoleCommand(int role) {
        ServerStatus item = new ServerStatus();
        item.setMode(212);
        item.setCount(role);
        messageSender.enqueue(item);
    }

    @Override
    public MeetingTypes.VcsLayout getCurrentLayoutType() {
        return MediaEngine.getInstance().getLayout();
    }

    @Override
    public void sendPageCommand(int dir) {
        ServerStatus item = new ServerStatus();
        item.setMode(502);
        item.setCount(dir);
        item.setTitle(conferenceId);
        messageSender.enqueue(item);
    }

    @Override
    public void sendSelfName(String name) {
        ServerStatus item = new ServerStatus();
        item.setMode(308);
        item.setTitle(name);
        messageSender.enqueue(item);
    }

    public boolean canSendMessage(String message) {
        ServerConfig config = getServerInfo();
        if(config == null) {
            return false;
        }
        // Refuses to send when the server timeout is below 500. The message is queued rather than
        // sent straight away, so true only means it was queued.
        if(config.getTimeout() < 500) {
            return false;
        }
        ServerStatus request = new ServerStatus();
        request.setMode(311);
        request.setTitle(message);
        messageSender.enqueue(request);
        return true;
    }

    @Override
    public void sendMicCommand(int index) {
        ServerStatus item = new ServerStatus();
        item.setMode(224);
        item.setCount(index);
        messageSender.enqueue(item);
    }

    @Override
    public void sendNameCommand(String name) {
        ServerStatus payload = new ServerStatus();
        payload.setMode(120);
        payload.setTitle(name);
        payload.setData(context);
        messageSender.enqueue(payload);
    }

    @Override
    public void sendVolumeCommand(int level) {
        ServerStatus item = new ServerStatus();
        item.setMode(215);
        item.setCount(level);
        messageSender.enqueue(item);
    }

    @Override
    public void sendAddressCommand(String address) {
        ServerStatus command = new ServerStatus();
        command.setMode(134);
        command.setTitle(address);
        messageSender.enqueue(command);
    }

    @Override
    public void startRecording() {
        MediaEngine.getInstance().releaseViews();
    }

    @Override
    public void sendReloadCommand() {
        ServerStatus item = new ServerStatus();
        item.setMode(119);
        messageSender.enqueue(item);
    }

    @Override
    public void resetConference() {
        releaseAudioRouter();
    }

    @Override
    public String getDataPath() {
        return MeetingMsgQueue.getSavedText();
    }

    @Override
    public void sendSeatCommand(int seat) {
        ServerStatus data = new ServerStatus();
        data.setMode(36);
        data.setCount(seat);
        messageSender.enqueue(data);
    }

    @Override
    public void sendLayoutCommand(int type) {
        ServerStatus request = new ServerStatus();
        request.setMode(225);
        request.setCount(type);
        messageSender.enqueue(request);
    }

    @Override
    public void stopDiagnosis() {
        AudioController.getInstance().stopAll();
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.DIAGNOSIS, MeetingTypes.AudioTestState.STOPPED);
        }
        SystemUtils.sendMessage(4, MeetingTypes.AudioTestState.STOPPED);
    }

    @Override
    public void startPing(String address) {
        AudioController.getInstance().startPing(address);
        this.conferenceId2 = address;
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.DIAGNOSIS, MeetingTypes.AudioTestState.PING);
        }
        SystemUtils.sendMessage(4, MeetingTypes.AudioTestState.PING);
    }

    public MeetingTypes.AudioTestState getDiagnosisState() {
        return AudioController.getInstance().getState();
    }

    @Override
    public void sendTextCommand(String text) {
        ServerStatus data = new ServerStatus();
        data.setMode(310);
        data.setTitle(text);
        messageSender.enqueue(data);
    }

    @Override
    public void sendSubjectCommand(String text) {
        ServerStatus data = new ServerStatus();
        data.setMode(135);
        data.setTitle(text);
        messageSender.enqueue(data);
    }

    @Override
    public void sendFlagCommand(int flag) {
        ServerStatus item = new ServerStatus();
        item.setMode(216);
        item.setCount(flag);
        messageSender.enqueue(item);
    }

    @Override
    public void sendStopCommand() {
        ServerStatus payload = new ServerStatus();
        payload.setMode(300);
        messageSender.enqueue(payload);
    }

    @Override
    public void sendHideCommand() {
        ServerStatus oldStatus = new ServerStatus();
        oldStatus.setMode(108);
        messageSender.enqueue(oldStatus);
    }

    @Override
    public List<Participant> listFilesByKeyword(String keyword) {
        return audioRouter.searchAddresses(keyword,true);
    }

    @Override
    public DialTarget findMeeting(String address) {
        DialTarget record = audioRouter.findCallRecord(address);
        if(record == null) {
            return null;
        }
        String uri = record.getAddress();
        // The stored address is taken to have the form "scheme:address"; an address with no colon
        // throws ArrayIndexOutOfBoundsException.
        uri=uri.split(":")[1];
        String password = "";
        List<ITCMeeting> meetingList = Absphone.getMeetings();
        // The first meeting whose address matches gives the display name and password. With no
        // match the password stays the empty string.
        for(ITCMeeting meeting : meetingList) {
            if(meeting.getAddress().equals(uri)) {
                record.setDisplayAddress(meeting.getName());
                password = meeting.getPassword();
                break;
            }
        }
        // The meeting password is stored through setUri on the returned record.
        record.setUri(password);
        return record;
    }

    @Override
    public void sendNoopCommand() {
        ServerStatus item = new ServerStatus();
        item.setMode(309);
        messageSender.enqueue(item);
    }

    @Override
    public LiveService getLayoutManager() {
        return broadcastHelper;
    }

    @Override
    public boolean isSessionLocked() {
        return dataFlag;
    }

    @Override
    public boolean requestIndexedAction(int index, boolean state) {
        // While the session flag is set, indexed actions are refused without contacting the
        // server. The state parameter is not sent.
        if(dataFlag) {
            return false;
        }
        JSONObject args = new JSONObject();
        SystemUtils.putJson(args, "type", 1009);
        SystemUtils.putJson(args, "id", conferenceId);
        SystemUtils.putJson(args, "index", index);
        return sendWebsocketMessage(args.toString());

    }

    @Override
    public String getServerDomain() {
        return "www.meeting-portal.example";
    }

    @Override
    public Activity getCurrentActivity() {
        return MediaEngine.getInstance().getActivity();
    }

    @Override
    public String getAppName() {
        return AppConstants.ServerConfig.FILE_PROVIDER_AUTHORITY;
    }

    public void changeVideoStatus(MeetingTypes.ToggleAction status) {
        MediaEngine.getInstance().changeCaptureState(status);
    }

    @Override
    public void updateVideoStatus(MeetingTypes.ToggleAction status) {
        meetingStage = status;
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.VIDEO_STATUS, status);
        }
        MediaEngine.getInstance().updateCaptureState(status);
        SystemUtils.sendMessage(11, status);
    }

    public MeetingTypes.ToggleAction getVideoStatus() {
        return meetingStage;
    }

    @Override
    public void resetPreview() {
        audioOn = false;
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingTypes.MeetingCommand.PREVIEW, false);
        }
    }

    @Override
    public void stopLiveTalk(boolean remove) {
        // The audio floor is synced before members are handed on, either straight to the live talk
        // helper or posted as message 22.
        VideoLayoutManager.getInstance().syncAudioFloor();
        if (remove) {
            broadcastHelper.startLiveTalk(members, null, null);
        } else {
            SystemUtils.sendMessage(22, members);
        }
    }

    @Override
    public boolean isMutedState() {
        return handRaised;
    }

    @Override
    public void recoverSessionFlag(boolean prevLock) {

        dataFlag = prevLock;
    }

    @Override
    public void pingServer() {
        VideoLayoutManager.getInstance().pinMember(-1L);
    }

    @Override
    public ITCGkParams getGkParams() {
        return messageSender.getGkParams();
    }

    @Override
    public void requestJoinFromLive() {
        if (SystemUtils.isEmpty(conferenceId)) {
            return;
        }
        phone.requestJoinConferenceFromLive(conferenceId);
    }

    @Override
    public void setIncomingFlag(boolean flag) {
        dataConferenceShown = flag;
    }

    @Override
    public void sendStatusCommand() {
        ServerStatus data = new ServerStatus();
        data.setMode(118);
        data.setData(audioRouter);
        messageSender.enqueue(data);
    }

    @Override
    public int getMaxVideoCount() {
        // One window is held back, so the count of video windows is one less than the engine's
        // total.
        return MediaEngine.getInstance().getWindowCount() - 1;
    }

    @Override
    public boolean isRecordingActive() {

        return MediaEngine.getInstance().hasUsableCamera();
    }

    @Override
    public MeetingTypes.ToggleAction getAudioStatus() {

        boolean openStatus = phone.getAudioStatus();
        return openStatus ? MeetingTypes.ToggleAction.START : MeetingTypes.ToggleAction.STOP;
    }

    @Override
    public MeetingTypes.ToggleAction getAudioMode() {

        // A muted flag in the config maps to STOP, so getAudioMuted must not be null here.
        return currentConfig.getAudioMuted().booleanValue() ? MeetingTypes.ToggleAction.STOP : MeetingTypes.ToggleAction.START;
    }

    /**
     * Decides the floor request outcome from this device's own entry in the member list. A missing
     * call, an empty list or no matching own entry gives FAILED.
     */
    public MeetingTypes.FloorResult requestFloor() {
        MeetingInfo info = getCurrentCall();
        List<ITCMember> memberList = getMembers();
        if (info != null && memberList != null && !memberList.isEmpty()) {
            long selfId = info.getSelfId();
            for (ITCMember member : memberList) {
                if (member.getId() == selfId) {
                    // A member whose audio is already open counts as speaking, and no floor
                    // request is sent.
                    if (member.isAudioOpen()) {
                        return MeetingTypes.FloorResult.SPEECHING;
                    }
                    // The request goes out before the speaker id is read, so the result reflects
                    // the speaker known at that moment, not the server's reply.
                    phone.requestFloor(true);
                    long speakerId = info.getSpeakerId();
                    // SUCCSSS when this device already holds the floor or nobody does; otherwise
                    // the request waits as APPLY.
                    if (selfId == speakerId) {
                        return MeetingTypes.FloorResult.SUCCSSS;
                    }
                    // no one holds the floor
                    if (speakerId == -1L) {
                        return MeetingTypes.FloorResult.SUCCSSS;
                    }
                    return MeetingTypes.FloorResult.APPLY;
                }
            }
            return MeetingTypes.FloorResult.FAILED;
        }
        return MeetingTypes.FloorResult.FAILED;
    }

    @Override
    public void toggleLayout(boolean fromRemote) {

        // With no broadcast and no recording, only the local aux full-screen setting is flipped,
        // and nothing is sent to the server or to layout handlers.
        if (!broadcasting && !isRecording()) {
            DeviceConfig params = new DeviceConfig();
            params.setAuxAutoFullScreen(!currentConfig.getAuxAutoFullScreen());
            applyConfig(params);
            return;
        }
        // A remote request flips the setting and applies the matching layout here; a local request
        // is sent as command 138 and the actual change comes back from the server.
        if (fromRemote) {
            DeviceConfig params = new DeviceConfig();
            boolean enable = !currentConfig.getAuxAutoFullScreen();
            params.setAuxAutoFullScreen(enable);
            applyConfig(params);
            if(h323Handler != null) {
                ScreenSize videoSize = MediaEngine.getInstance().getVideoSize();
                // The H.323 handler takes priority over the broadcast helper when both exist. Full
                // screen uses LAYOUT4, otherwise LAYOUT3.
                h323Handler.applyLayout(enable ? MeetingTypes.LayoutType.LAYOUT4 : MeetingTypes.LayoutType.LAYOUT3, broadcasting, videoSize);
            }else if(broadcastHelper != null) {
                // Broadcasting picks LAYOUT6, recording alone picks LAYOUT7.
                MeetingTypes.VcsLayout layoutInfo = broadcasting ? MeetingTypes.VcsLayout.LAYOUT6 : MeetingTypes.VcsLayout.LAYOUT7;
                if(enable) {
                    broadcastHelper.applyLayout(getVideoSurfaces(), layoutInfo);
                } else {
                    MediaEngine.getInstance().setLayout(layoutInfo, true);
                }
            }
            if(eventListener2 != null) {
                eventListener2.onEvent(MeetingTypes.MeetingCommand.VCS_LAYOUT, -1);
            }
        } else {
            ServerStatus data = new ServerStatus();
            data.setMode(138);
            messageSender.enqueue(data);
        }
    }

    @Override
    public MeetingTypes.ToggleAction getAuxStatus() {

        // For VCS meetings that are not muted, the preview state is the answer. Otherwise,
        // including a muted VCS call, the H.239 channel status decides.
        MeetingTypes.ConnectionProtocol currentType = getConferenceType();
        if (currentType == MeetingTypes.ConnectionProtocol.VCS){
            MeetingInfo info = getCurrentCall();
            if (info == null) {
                return MeetingTypes.ToggleAction.STOP;
            }
            if (!info.isMuted()) {
                return MediaEngine.getInstance().getPreviewState();
            }
        }
        long startTime = System.currentTimeMillis();
        SystemUtils.logDebug("getAuxStatus==>"+(System.currentTimeMillis()-startTime));

        boolean openStatus = phone.getH239ChannelOpenStatus();
        return openStatus ? MeetingTypes.ToggleAction.START : MeetingTypes.ToggleAction.STOP;
    }

    @Override
    public MeetingTypes.CameraFacing getCurrentRole() {

        return getConfigFile().getCameraDir();
    }

    public DeviceConfig getConfigFile() {
        // Without a data store the cached config is returned as it is, which may be null, and it
        // is not copied.
        if (audioRouter == null) {
            Logger.info(true, "ITCConference", "\u95ee\u98981");
            return currentConfig;
        }
        DeviceConfig config = currentConfig;
        // Once cached, callers get a deep copy, so changes they make take effect only through
        // applyConfig.
        if (config != null) {
            return (DeviceConfig) SystemUtils.deepCopy(config);
        }
        Logger.info(true, "ITCConference", "\u521d\u59cb\u5316\u914d\u7f6e\u4fe1\u606f");
        // The config is loaded only when the audio recording permission is granted (0 is
        // PERMISSION_GRANTED). Otherwise null is returned and callers such as switchCamera and
        // getCurrentRole throw.
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0) {
            Logger.info(true, "ITCConference", "\u6743\u9650\u6ee1\u8db3\u53ef\u83b7\u5f97\u914d\u7f6e\u6587\u4ef6");
            // The first load caches and returns the loaded instance itself, not a copy as later
            // calls get.
            currentConfig = audioRouter.loadConfig();
            Logger.info(true, "ITCConference", "can's" + currentConfig.toString());
            return currentConfig;
        }
        return null;
    }

    @Override
    public MeetingTypes.LayoutType getLayoutType() {

        return MediaEngine.getInstance().getAuxLayout();
    }

    @Override
    public void switchCamera() {

        // Works on a copy from getConfigFile, so the new camera direction is kept only through
        // applyConfig, which runs before the camera is reopened.
        DeviceConfig params = getConfigFile();
        MeetingTypes.CameraFacing dir = params.getCameraDir();
        dir = dir == MeetingTypes.CameraFacing.BACK ? MeetingTypes.CameraFacing.FRONT : MeetingTypes.CameraFacing.BACK;
        params.setCameraDir(dir.ordinal());
        applyConfig(params);
        MediaEngine.getInstance().reopenCamera(dir);
    }

    @Override
    public void setJoinedFlag(boolean raised) {

        handRaised = raised;
    }

    @Override
    public void setLayoutIndex(int index) {

        layoutIndex = index;
    }

    @Override
    public void parseCallerAddress(String from) {

        if(SystemUtils.isEmpty(from)) {
            address = "";
            return;
        }
        try {
            // Takes the part between the first colon and the "@", so "sip:1001@host" gives "1001".
            // Any input with no colon lands in the catch and leaves the address empty.
            address = from.split("@")[0].split(":")[1];
        } catch (Exception e) {
            address = "";
        }
    }

    @Override
    public String getSelfAddress() {

        return callName;
    }

    @Override
    public void clearCallFlag() {

        autoLayout = false;
    }

    @Override
    public void setSystemVolume(int volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Values above the call stream maximum are ignored rather than clamped; flag 0 shows no
        // volume UI.
        if (volume > maxVolume) {
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
    }

    @Override
    public Date getStartTime() {

        return startTime;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void setSpeakerMode(boolean state) {
        VideoLayoutManager.getInstance().stopRotation(state);
    }

    @Override
    public void setMeetingId(String id) {

        conferenceId = id;
    }

    @Override
    public void dialOrAnswer() {

        // The password field holds either a dial string or something else. Only strings starting
        // with "VCS:" or "H323:" are dialled out; anything else answers the waiting incoming call.
        if (!password.startsWith("VCS:") && !password.startsWith("H323:")) {
            phone.answerCall(true);
        } else {
            //电话拨打的VCS和H323会议
            parseCallerAddress(password);
            phone.makeCall(password);
        }
        // Both fields are cleared after use, so a second call here without fresh values answers
        // rather than redials. A null password would throw above before this point.
        password = "";
        callName = "";
    }

    @Override
    public void leaveMeeting() {

        phone.closeRTMP();
        // RTMP is closed and the live state reset before command 133 is queued; engine release
        // failures are only logged.
        joinLiveRoom(MeetingTypes.MeetingState.IDLE, "");
        ServerStatus bundle = new ServerStatus();
        bundle.setMode(133);
        messageSender.enqueue(bundle);
        liveAddress = "";
        try {
            MediaEngine.getInstance().release();
        } catch (Exception e) {
            Logger.error("ITCConference", true, "系统版本落后2");
        }
        int sdkInt = Build.VERSION.SDK_INT;
    }

    @Override
    public MeetingTypes.OperationResult handleMessage(ViewState event) {
        if (audioCallback != null) {
            audioCallback.onSelect((Integer) event.getExtra());
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public VcsUser getRtmpStatus() {

        return MeetingMsgQueue.getMember();
    }

    @Override
    public String getSettingsPath() {

        return AppConstants.StoragePath.WEB_RESOURCES_DIR;
    }

    @Override
    public String getLanguageCode() {

        return AppConstants.StoragePath.APP_DIR;
    }

    @Override
    public String getSdkVersion() {

        return AppConstants.StoragePath.TMP_DIR;
    }

    @Override
    public int getVolumeLevel() {

        return SystemUtils.getDeviceScale();
    }

    @Override
    public int[] getVolumeRange() {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns {current, max} for the voice call stream.
        return new int[]{audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)};
    }

    @Override
    public String getMeetingId() {

        return conferenceId;
    }

    @Override
    public String getDataDirectory() {

        return AppConstants.StoragePath.DOWNLOAD_DIR;
    }

    public String saveWhiteboardImage(String imageData) {
        if (SystemUtils.isEmpty(imageData)) {
            return "";
        }
        // the data carries a "data:...;base64," prefix before the payload
        byte[] bytes = Base64.decode(imageData.split(",")[1], 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        String fileName = "wb_" + SystemUtils.formatDate(new Date(), "yyyy_MM_dd_HH_mm_ss") + ".jpg";
        try {
            // Files go straight into the download directory, so a name formed from a
            // second-resolution timestamp means two saves within the same second overwrite each
            // other.
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(AppConstants.StoragePath.DOWNLOAD_DIR + fileName));
            // Quality 100 is the highest JPEG setting. A null bitmap from a failed decode throws
            // here; the catch logs it, but the file name is still returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }


    @Override
    public MeetingTypes.ConnectionProtocol getConferenceType() {

        return messageSender.getTerminalMode();
    }

}
