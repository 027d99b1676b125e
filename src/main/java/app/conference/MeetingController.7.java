package app.conference;

import app.callback.BitmapHandler;
import app.callback.EventHandler;
import app.callback.ImageService;
import app.callback.IntListener;
import app.callback.ItemService;
import app.callback.LiveService;
import app.callback.MediaCallback;
import app.callback.MeetingListener;
import app.callback.MeetingService;
import app.callback.MessageService;
import app.callback.ParticipantService;
import app.callback.RecordCallback;
import app.callback.ResultListener;
import app.callback.VideoFrameSink;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.database.DataStore;
import app.audio.FileUtils;
import app.audio.MediaEngine;
import app.audio.MeetingMsgQueue;
import app.audio.VideoLayoutManager;
import app.audio.VideoSocketServer;
import app.model.Bounds2;
import app.core.conference.model.CameraControl;
import app.model.ConnectionInfo;
import app.model.DeviceConfig;
import app.model.DrawCommand;
import app.model.DrawShape;
import app.model.FileItem;
import app.model.NetworkConfig;
import app.model.Participant;
import app.model.ServerStatus;
import app.model.SignInfo;
import app.model.VcsUser;
import app.model.VideoViewHolder;
import app.model.AccessType;
import app.model.CallProtocol;
import app.model.ContentSource;
import app.model.DeviceModel;
import app.model.DialType;
import app.model.InputSource;
import app.model.MeetingCommand;
import app.model.OperationResult;
import app.model.PanelType;
import app.model.RequestCode;
import app.model.ToggleAction;
import app.model.VcsLayout;
import app.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import androidx.core.content.FileProvider;

import com.branevia.api.engine.AudioEngine;
import com.branevia.api.engine.EthernetEngine;
import com.branevia.api.jni.Absphone;
import com.branevia.api.media.opengles.GLFrameSurface;
import com.branevia.api.model.ITCGkParams;
import com.branevia.api.model.ITCMediaInfo;
import com.branevia.api.model.ITCMeeting;
import com.branevia.api.model.ITCMeetingLiveResult;
import com.branevia.api.model.ITCSipParams;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Facade that turns UI and app calls into Absphone calls, status messages queued on messageSender,
 * or websocket JSON for the conference. Most listener setters only store the reference, and later
 * events go to whichever listener was set last.
 */
public class MeetingController implements ResultListener, EventHandler {
    private DeviceConfig currentConfig;
    private DataStore audioRouter;
    private final Absphone phone;
    private IntListener audioCallback;
    private final boolean active;
    private ImageService pagingHandler;

    private String liveAddress;
    private boolean broadcasting;
    private MeetingService meetingListener;
    private LiveService broadcastHelper;
    private Context context;
    private RecordCallback chairmanListener;
    private BitmapHandler bitmapListener;
    private MessageService liveCall;
    private String address;
    private MeetingListener callController;
    private ParticipantService eventListener;
    private ITCMeetingLiveResult liveResult;
    private EventHandler eventListener2;
    private boolean isRecordingAudio;
    private boolean autoLayout;
    private boolean previewStarted;
    private MeetingMsgQueue messageSender;
    private Bounds2 callState;
    private String conferenceId;
    private ItemService fileListener;
    private MediaCallback h323Handler;
    private boolean closed;

    public void attachContext(Context ctx) {
        MediaEngine.getInstance().initNoVideo(ctx);
    }

    public void setVideoLayout(TextureView backgroundVideoView, SurfaceView meetingVideoView) {
        ServerStatus s = new ServerStatus();
        s.setType(121);

        // On MT03 and MT03B with a single display there is no second screen, so the meeting view
        // is dropped and only the background view is passed on.
        if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == DeviceModel.MT03B) {
            if (currentConfig.isSingleDisplay().booleanValue()) {
                meetingVideoView = null;
            }
        }
        s.setTextureView(backgroundVideoView);
        s.setSurfaceView(meetingVideoView);
        messageSender.enqueue(s);
    }

    public void setCallback(Bounds2 cb) {
        callState = cb;
    }

    public void setAudioCallback(IntListener listener) {
        audioCallback = listener;
    }

    public void setMeetingListener(MeetingService listener) {
        meetingListener = listener;
    }

    public void setChairmanListener(RecordCallback listener) {
        chairmanListener = listener;
    }

    public void setParticipantListener(ParticipantService listener) {
        eventListener = listener;
    }

    /**
     * On devices other than PHONE, registering the same handler again is a no-op. On PHONE it is
     * always reassigned.
     */
    public void handleApplySpeech(ImageService cb) {
        if (AppConstants.ServerConfig.deviceType != DeviceModel.PHONE && this.pagingHandler == cb) {
            return;
        }
        pagingHandler = cb;
    }

    /**
     * The handler is stored for every device type, but only on PHONE does clearing it (null)
     * restart the engine.
     */
    public void dispatchEvent(MediaCallback cb) {
        h323Handler = cb;
        if (AppConstants.ServerConfig.deviceType != DeviceModel.PHONE) {
            return;
        }
        if (cb == null) {
            restartEngine();
        }
    }

    public void setListener(MeetingListener listener) {
        callController = listener;
    }

    /**
     * The sensor is registered while a live-call listener is set and unregistered when it is
     * cleared.
     */
    public void setLiveCallListener(MessageService cb) {
        liveCall = cb;
        MediaEngine eng = MediaEngine.getInstance();
        if (cb == null) {
            eng.unregisterSensor();
        } else {
            eng.registerSensor();
        }
    }

    public void setMediaService(VideoFrameSink rtspReader) {
        phone.setMediaService(rtspReader);
    }

    public void connectAddress(EventHandler bitmapListener) {
        eventListener2 = bitmapListener;
    }

    public void setDataListener(BitmapHandler bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    public void sendFileRequest(ItemService listener) {
        fileListener = listener;
    }

    public void setMediaListener(LiveService broadcastHelper) {
        this.broadcastHelper = broadcastHelper;
        if (AppConstants.ServerConfig.deviceType != DeviceModel.PHONE) {
            return;
        }
    }

    /**
     * A null activity still clears the stored context but leaves the engine's activity unchanged.
     */
    public void attachActivity(Activity activity) {
        MediaEngine eng = MediaEngine.getInstance();
        if (activity != null) {
            eng.setActivity(activity);
        }
        context = activity;
        ensureAudioRouter();
        if (AppConstants.ServerConfig.deviceType == DeviceModel.PHONE) {
            AudioEngine.getInstance().init(context);
        }
    }

    public void init(Context ctx) {
        context = ctx;
        ensureAudioRouter();
        Logger.errorIf(true, "ITCConference", "初始化ITCConfig  1");
        DeviceConfig config = getConfigFile();

        // a C8Z device is run as an MT03B
        if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03) {
            String mod = SystemUtils.getSystemProperty("ro.product.model", "").toUpperCase(Locale.ENGLISH);
            if ("C8Z".equals(mod)) {
                AppConstants.ServerConfig.deviceType = DeviceModel.MT03B;
                SystemUtils.setSystemProperty("vhd.hdmi.in.switch", config.getInputSource() == InputSource.CAMERA ? "0" : "1");

            }
        }

        phone.init();
        phone.enableEliminateMosaic(true);
        phone.enableVCSOverWriteLocalUsername(true);
        phone.enableHardwareDecoder(true);
        // Each device type gets its own answer mode and panel defaults. Any other device type
        // keeps the engine's defaults.
        if (AppConstants.ServerConfig.deviceType == DeviceModel.PHONE) {
            // manual answer
            phone.setAnswerMode(0);
        } else if (AppConstants.ServerConfig.deviceType == DeviceModel.TELEMEDICINE) {
            DeviceConfig cfg = new DeviceConfig();
            // WVGA
            cfg.setResolution(1);
            applyConfig(cfg);
            // do not disturb
            phone.setAnswerMode(2);
            phone.setRkIODeviceStatus(PanelType.PANEL_ALAM, false);
            phone.setRkIODeviceStatus(PanelType.PANEL_STATUS, false);
        } else if (AppConstants.ServerConfig.deviceType == DeviceModel.MT06) {
            phone.setRkIODeviceStatus(PanelType.PANEL_ALAM, false);
            phone.setRkIODeviceStatus(PanelType.PANEL_STATUS, false);
            // 1080p and above is limited to 720p
            if (getConfigFile().getResolution().ordinal() >= 4) {
                DeviceConfig cfg = new DeviceConfig();
                cfg.setResolution(3);
                applyConfig(cfg);
            }
        }
        // This re-reads the configuration after applyConfig may have changed it. The result is
        // discarded, so the call is kept only for its side effects.
        getConfigFile();
        createDirectories();
        ITCGkParams gk = new ITCGkParams();
        phone.getGKParameters(gk);
        // Gatekeeper parameters are re-applied only when the engine reports them enabled.
        if (gk.isEnable()) {
            setGkParams(gk);
        }
        Logger.errorIf(true, "ITCConference", "初始化参数初次调用");
        // The stored configuration is pushed once at startup with the flag false. getLiveInfo
        // passes true for a fresh configuration.
        sendMute(currentConfig, false);
        if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03 ||
                AppConstants.ServerConfig.deviceType == DeviceModel.MT03B) {
            VideoSocketServer.getInstance();
            int vol = currentConfig.getVolume();
            // A volume of -1 means none is stored, and the system volume is left alone.
            if (vol != -1) {
                setSystemVolume(vol);
            }
        }
        // The status message is queued last, so listeners see it only after the engine is fully
        // configured.
        ServerStatus s = new ServerStatus();
        s.setType(101);
        messageSender.enqueue(s);
    }

    /**
     * The command is sent only after startPreview has run. Before that the call is dropped, not
     * queued.
     */
    public void setBackgroundPicture(String path) {
        if (previewStarted) {
            eventListener2.onEvent(MeetingCommand.BACKGROUND_PICTURE, path);
        }
    }

    /**
     * The token and file id are stored into the current SignInfo and applied, then also sent in
     * the queued message. Page goes in the number field, token in the name field and file id in
     * the text field.
     */
    public void shareFile(String path, int page, String token, String fileid) {
        SignInfo sign = currentConfig.getSignInfo();
        DeviceConfig cfg = new DeviceConfig();
        sign.setToken(token);
        sign.setFileId(fileid);
        cfg.setSignInfo(sign);
        applyConfig(cfg);
        ServerStatus s = new ServerStatus();
        s.setType(222);
        s.setKey(path);
        s.setName(token);
        s.setText(fileid);
        s.setNumber(page);
        messageSender.enqueue(s);
    }


    public void sendPresetAction(String memberAddress, CameraControl cameraControl, boolean advancedControl) {
        ServerStatus s = new ServerStatus();
        s.setType(130);
        s.setKey(memberAddress);
        s.setEnabled(advancedControl);
        s.setCameraControl(cameraControl);
        messageSender.enqueue(s);
    }

    public void selectMeetingConfig(String id, String groupName) {
        if (SystemUtils.isEmpty(id)) {
            return;
        }
        audioRouter.selectGroup(id, groupName);
        currentConfig = audioRouter.getConfig();
    }


    public void sendInviteResult(String groupId, String groupName, CameraControl cameraControl, boolean advancedControl) {

        ServerStatus s = new ServerStatus();
        s.setType(131);
        s.setKey(groupId);
        s.setName(groupName);
        s.setCameraControl(cameraControl);
        s.setEnabled(advancedControl);
        messageSender.enqueue(s);
    }

    public void dialAddress(String address, String name, DialType dialIp) {
        sendAddress(null, address, name, dialIp);
    }

    /**
     * The password goes in the name field and the meeting name in the text field. The number field
     * is set to 1.
     */
    public void sendRemoteInfo(String meetingNumber, String meetingName, String pass) {
        ServerStatus s = new ServerStatus();
        s.setType(400);
        s.setNumber(1);
        s.setKey(meetingNumber);
        s.setName(pass);
        s.setText(meetingName);
        messageSender.enqueue(s);
    }

    public void answerApplyForInteract(String memberAddress, boolean agree) {
        phone.answerApplyForInteract(0, memberAddress, agree);
    }

    public void inviteMembers(List<String> memberAddressList) {
        for (String memberAddress : memberAddressList) {
            phone.inviteVCSMember(memberAddress);
        }
    }

    public void showLayout(List<VideoViewHolder> list, Activity callback, SurfaceView backgroundVideoView, GLFrameSurface vcsSurfaceView) {
        if (MediaEngine.getInstance().startVcs(list, backgroundVideoView, vcsSurfaceView) == OperationResult.SUCCESS) {
            // The guarded event refers to LAYOUT2 by index 2, so reordering VcsLayout breaks the
            // listener side. updateLayout runs even when no listener is set.
            if (null != eventListener2)
                // 2 is the index of LAYOUT2
                eventListener2.onEvent(MeetingCommand.VCS_LAYOUT, 2);
            updateLayout(VcsLayout.LAYOUT2);
        }
    }

    public void setLayoutViews(List<VideoViewHolder> views, SurfaceView backgroundVideoView, SurfaceView smallVideoView, Activity callback) {
        MediaEngine.getInstance().startTelemedicine(views, backgroundVideoView, smallVideoView, callback);
    }

    /**
     * Passing false clears the cached live result locally, and nothing is sent.
     */
    public void setRecording(boolean bchairman) {
        if (bchairman) {
            ServerStatus s = new ServerStatus();
            s.setType(137);
            messageSender.enqueue(s);
        } else {
            liveResult = null;
        }
    }

    public void getLiveInfo(boolean bchairman, String name, String address, String validate, int layout) {
        DeviceConfig cfg = new DeviceConfig();
        cfg.setChairman(bchairman);
        cfg.setName(name);
        cfg.setAddress(address);
        cfg.setValidateCode(validate);
        cfg.setLayout(layout);
        applyConfig(cfg);
        sendMute(cfg, true);
    }


    public void sendYuvFrame(byte[] rawData, int rotation, int mirror, int resolution) {
        phone.sendYUV420VideoFrame(rawData, rotation, mirror, resolution);
    }

    public void sendH264Frame(byte[] rawData, long timestamp, int resolution) {
        phone.sendH264VideoFrame(rawData, timestamp, resolution);
    }


    public boolean sendPageComments(int pageNo, int screenNo, int commentsName) {
        a.a.a.o obj = new a.a.a.o();
        SystemUtils.putSafe(obj, "id", conferenceId);
        SystemUtils.putSafe(obj, "type", 1011);
        SystemUtils.putSafe(obj, "page", pageNo);
        SystemUtils.putSafe(obj, "screen", screenNo);
        SystemUtils.putSafe(obj, "comments", commentsName);
        return sendWebsocketMessage(obj.toString());
    }

    /**
     * An echo with type 2009 is fed to the local websocket receiver only when the send succeeded,
     * so the local view follows the remote one. Channel 1 shows the page and channel 2 does not.
     */
    public boolean sendNoteInfo(int pageNo, boolean note, boolean webDraw, boolean showPage) {
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "type", 1005);
        SystemUtils.putJson(obj, "id", conferenceId);
        SystemUtils.putJson(obj, "index", pageNo);
        SystemUtils.putJson(obj, "note", note);
        SystemUtils.putJson(obj, "image", webDraw);
        boolean ret = sendWebsocketMessage(obj.toString());
        if (ret) {
            SystemUtils.putJson(obj, "type", 2009);
            Absphone.onWebsocketReceivedData(obj.toString(), showPage ? 1 : 2);
        }
        return ret;
    }

    /**
     * When the websocket is down, this starts a reconnect and returns false without sending. The
     * caller has to retry once it is connected.
     */
    public boolean joinLiveRoom(ContentSource source, String mtId) {
        if (!phone.isWebsocketConnected()) {
            messageSender.connectWebsocket();
            return false;
        }
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "type", 1007);
        SystemUtils.putJson(obj, "id", conferenceId);
        // The mode is the enum ordinal, so the order of ContentSource is part of the protocol.
        SystemUtils.putJson(obj, "mode", source.ordinal());
        if (!SystemUtils.isEmpty(mtId)) {
            SystemUtils.putJson(obj, "mt_id", mtId);
        }
        return sendWebsocketMessage(obj.toString());
    }

    public void sendMuteStatus(ConnectionInfo connection, boolean mute) {
        ServerStatus s = new ServerStatus();
        s.setType(132);
        s.setConnection(connection);
        s.setEnabled(mute);
        messageSender.enqueue(s);
    }

    /**
     * Panel I/O exists only on MT06 and TELEMEDICINE. Other devices read false and their writes
     * return false.
     */
    public boolean getPanelStatus(PanelType index) {
        if (AppConstants.ServerConfig.deviceType != DeviceModel.MT06 && AppConstants.ServerConfig.deviceType != DeviceModel.TELEMEDICINE) {
            return false;
        }
        return phone.getRkIODeviceStatus(index);
    }

    public boolean setPanelStatus(PanelType index, boolean alamOn) {
        if (AppConstants.ServerConfig.deviceType != DeviceModel.MT06 && AppConstants.ServerConfig.deviceType != DeviceModel.TELEMEDICINE) {
            return false;
        }
        return phone.setRkIODeviceStatus(index, alamOn);
    }

    /**
     * Page marks are refused while broadcasting. Mark is sent as the string "1" for true and "2"
     * for false.
     */
    public boolean sendPageMark(DrawShape shape, int index, boolean mark) {
        if (broadcasting)
            return false;
        a.a.a.o json = shape.toJson();
        SystemUtils.putSafe(json, "index", index);
        SystemUtils.putSafe(json, "type", 1004);
        SystemUtils.putSafe(json, "mark", (mark ? 1 : 2) + "");
        SystemUtils.putSafe(json, "id", conferenceId);
        return sendWebsocketMessage(json.toString());
    }

    public boolean sendEthernetParams(NetworkConfig eth) {
        return EthernetEngine.setEthernetConfig(context, eth);
    }

    public boolean saveConferenceFile(Context context, String filename) {
        String path = SystemUtils.getExternalStoragePath(context);
        if (SystemUtils.isEmpty(path)) {
            return false;
        }
        path += "/conference/";
        String targetPath = path + filename;
        String sourcePath = AppConstants.StoragePath.DOWNLOAD_DIR + filename;
        // Both ends are checked: a filename such as "../x" could leave the conference folder on
        // write or the download folder on read. If either check fails, the method returns false
        // before any file is created or deleted.
        if (!isWithinDir(path, targetPath) || !isWithinDir(AppConstants.StoragePath.DOWNLOAD_DIR, sourcePath)) {
            return false;
        }
        File parent = new File(path);
        if (!parent.exists()) {
            parent.mkdir();
        }
        File file = new File(targetPath);
        if (file.exists()) {
            file.delete();
        }
        FileUtils.copy(sourcePath, targetPath);
        return true;
    }

    /**
     * Both paths are canonicalised before the prefix test, so "..", symlinks and redundant
     * separators are resolved first. The base always gets a trailing separator, so "/a/conf" does
     * not accept "/a/conference/x". The base directory itself never matches, and an IOException
     * counts as outside.
     */
    private static boolean isWithinDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The engine returns 0 on success.
     */
    public boolean applySipParams(ITCSipParams sipParam) {
        return phone.setSipParams(sipParam) == 0;
    }

    public boolean isRecordingAudio() {
        return isRecordingAudio;
    }

    public void startPreview() {
        previewStarted = true;
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingCommand.PREVIEW, Boolean.TRUE);
        }
    }

    /**
     * The return value is the engine's result for the request. What is published and saved under
     * key 10 is the state read back afterwards, not the requested action.
     */
    public int setAudioStatus(ToggleAction action) {
        int ret = phone.setAudioStatus(action == ToggleAction.START);
        ToggleAction status = getAudioStatus();
        if (eventListener2 != null) {
            eventListener2.onEvent(MeetingCommand.AUDIO_STATUS, status);
        }
        SystemUtils.saveStatus(10, status);
        return ret;
    }

    public void shareImageFile(Context context, File file) {
        if (file != null && file.exists()) {
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, getAppName(), file) : Uri.fromFile(file);
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(contentUri);
            context.sendBroadcast(intent);
        }
    }

    public void openLiveStream(SurfaceView preview, String url, String mtId) {
        if (SystemUtils.isEmpty(url)) {
            return;
        }
        // A blank URL is ignored without opening anything. The mtId is kept in liveAddress and
        // also used to join the live room, which does nothing if the websocket is not connected.
        phone.openRTMP(url, true);
        liveAddress = mtId;
        joinLiveRoom(ContentSource.LIVE, mtId);
        MediaEngine.getInstance().setLocalPreview(preview);
    }

    public void setVideoViews(TextureView cameraView, SurfaceView tvView) {
        MediaEngine.getInstance().initPreview(cameraView, tvView);
    }

    /**
     * The timestamp is only to the second, so two snapshots in the same second overwrite each
     * other. The drawing cache is turned off again even when writing fails.
     */
    public void saveViewSnapshot(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bm = view.getDrawingCache();
        Date date = new Date();
        String format = SystemUtils.formatDate(date, "yyyy_MM_dd_HH_mm_ss");
        File file = new File(AppConstants.StoragePath.DOWNLOAD_DIR + "wb_" + format + ".jpg");
        if (file.exists()) {
            file.delete();
        }

        try {
            // If compress or flush throws, the stream is not closed and the image is not shared.
            FileOutputStream fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            shareImageFile(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
    }


    public void joinMeeting(ITCMeeting meeting) {
        // PUBLIC meetings are dialed over H323 and all others over VCS.
        CallProtocol type = meeting.getMeetingType() == AccessType.PUBLIC ? CallProtocol.H323 : CallProtocol.VCS;
        sendAddress(type, meeting.getAddress(), meeting.getName(), DialType.MEETING);
    }

    /**
     * A null mode is sent as -1.
     */
    public void sendLayoutMode(Integer mode) {
        if (mode == null) {
            mode = -1;
        }
        ServerStatus s = new ServerStatus();
        s.setType(304);
        s.setNumber(mode);
        messageSender.enqueue(s);
    }

    /**
     * Local shares are removed through the message queue. Remote ones are removed with a query
     * carrying the id.
     */
    public void removeFileShare(int id, boolean local) {
        if (local) {
            ServerStatus s = new ServerStatus();
            s.setType(201);
            s.setNumber(id);
            messageSender.enqueue(s);
        } else {
            sendQuery(RequestCode.FILE_SHARES_REMOVE, id);
        }
    }

    /**
     * The encoder is queried twice, once with true and once with false.
     */
    public void queryEncoderBitrate(long encoderId) {
        phone.getTerminalEncoderBitrate(encoderId, true);
        phone.getTerminalEncoderBitrate(encoderId, false);
    }

    public void dialContact(Participant call) {
        if (call == null) {
            return;
        }
        CallProtocol t = call.getProtocol();
        ITCGkParams params = getGkParams();
        // H323 contacts use the registered address only while the gatekeeper is registered,
        // otherwise the direct address. Other protocols use the plain address.
        String address = t == CallProtocol.H323 ? (params.isRegistered() ? call.getRegisteredAddress() : call.getDirectAddress()) : call.getAddress();
        sendAddress(t, address, call.getName(), DialType.ADDRESS_LOCAL);
    }


    /**
     * The protocol takes precedence. The group id is used only when no protocol is given, and a
     * blank one is ignored.
     */
    public void selectProtocol(CallProtocol callProtocol, String groupId) {
        if (callProtocol != null) {
            audioRouter.setProtocol(callProtocol.ordinal());
        } else if (!SystemUtils.isEmpty(groupId)) {
            audioRouter.setGroupId(groupId);
        }
    }

    public void postEvent(VcsUser vcsUser) {
        MeetingMsgQueue.setMemberInfo(vcsUser);
    }

    public void downloadFile(FileItem file) {
        String filename = file.getFileName();
        String path = AppConstants.StoragePath.DOWNLOAD_DIR + filename;
        // The filename comes from the FileItem, so it is confined to the download directory before
        // any existing file there is deleted.
        if (!isWithinDir(AppConstants.StoragePath.DOWNLOAD_DIR, path)) {
            return;
        }
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        // Any existing file is deleted first, so if the copy fails the old file is still gone.
        FileUtils.copy(file.getUrl(), path);
    }

    public void sendMessage(DrawCommand drawCommand) {
        messageSender.sendDrawCommand(drawCommand);
    }

    public void removeFile(String file) {
        FileUtils.delete(file);
    }

    public void dial(String id, String address) {
        sendAddress(null, id, address, DialType.DIAL);
    }

    public void sendRecordingState(boolean recording) {
        ServerStatus s = new ServerStatus();
        s.setType(500);
        s.setEnabled(recording);
        messageSender.enqueue(s);
    }

    /**
     * The filename is not confined here the way it is in saveConferenceFile.
     */
    public boolean hasConferenceFile(Context context, String filename) {
        String path = SystemUtils.getExternalStoragePath(context);
        if (SystemUtils.isEmpty(path)) {
            return false;
        }
        path += "/conference/" + filename;
        File file = new File(path);
        return file.exists();
    }


    public boolean moveFile(String oldFilePath, String newFilePath, String newFileName) {
        return FileUtils.moveFile(oldFilePath, newFilePath, newFileName);
    }

    /**
     * The result is always two entries: index 0 is local and index 1 is remote.
     */
    public ITCMediaInfo[] getMediaInfo(int mediaType) {
        ITCMediaInfo local = new ITCMediaInfo();
        ITCMediaInfo remote = new ITCMediaInfo();
        phone.getMediaInformation(mediaType, local, remote);
        return new ITCMediaInfo[]{local, remote};
    }

    public ITCSipParams getSipParams() {
        ITCSipParams sip= new ITCSipParams();
        phone.getSipParams(sip);
        return sip;
    }


    public void markClosed() {
        closed = true;
    }

    /**
     * While autoLayout is set, nothing is sent and 1 is returned. Only a start sets the layout
     * manager's chairman-sync flag; a stop leaves it as it was.
     */
    public int syncChairman(ToggleAction type) {
        if (autoLayout) {
            return 1;
        }
        int ret;
        if (type == ToggleAction.START) {
            ret = phone.startChairmanSync();
            VideoLayoutManager.getInstance().setChairmanSync(Boolean.TRUE);
        } else {
            ret = phone.stopChairmanSync();
        }
        return ret;
    }
}
