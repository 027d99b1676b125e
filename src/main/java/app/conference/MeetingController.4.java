package app.conference;

import app.audio.FileUtils;
import app.audio.MediaEngine;
import app.audio.MeetingApi;
import app.audio.MeetingMsgQueue;
import app.audio.VideoLayoutManager;
import app.audio.VideoSocketServer;
import app.callback.EventHandler;
import app.callback.ImageService;
import app.callback.ItemService;
import app.callback.LiveService;
import app.callback.MediaCallback;
import app.callback.MeetingListener;
import app.callback.MeetingService;
import app.callback.MessageService;
import app.callback.ResultListener;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.database.DataStore;
import app.model.AppVersion;
import app.model.Bounds2;
import app.model.DeviceConfig;
import app.model.DialTarget;
import app.model.DrawCommand;
import app.model.DrawShape;
import app.model.FileItem;
import app.model.ImageItem;
import app.model.License;
import app.model.MeetingInfo;
import app.model.NetworkConfig;
import app.model.ScreenSize;
import app.core.conference.model.ServerConfig;
import app.model.ServerStatus;
import app.model.VcsUser;
import app.model.VideoWindow;
import app.model.ViewState;
import app.model.Vote;
import app.model.ConnectionProtocol;
import app.model.ContentSource;
import app.model.DeviceModel;
import app.model.MeetingCommand;
import app.model.MeetingState;
import app.model.OperationResult;
import app.model.RequestCode;
import app.model.ToggleAction;
import app.model.VcsLayout;
import app.util.Logger;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.branevia.api.engine.EthernetEngine;
import com.branevia.api.jni.Absphone;
import com.branevia.api.media.opengles.GLFrameSurface;
import com.branevia.api.model.ITCMeeting;
import com.branevia.api.model.ITCMeetingLiveResult;
import com.branevia.api.model.ITCMember;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会议控制模块
 */
public class MeetingController implements ResultListener, EventHandler {
    private static final Object lock = new Object();
    private final Absphone phone;
    private final List<ImageItem> pendingEvents;
    private MeetingListener callController;
    private LiveService broadcastHelper;
    private MessageService liveCall;
    private ITCMeetingLiveResult liveResult;
    private String liveAddress;
    private List<ITCMember> members;
    private VcsLayout layout;
    private boolean broadcasting;
    private int layoutIndex;
    private boolean handRaised;
    private MeetingService meetingListener;
    private ImageService pagingHandler;
    private MediaCallback h323Handler;
    private DeviceConfig currentConfig;
    private String password;
    private String callName;
    private MeetingMsgQueue messageSender;
    private ItemService fileListener;
    private Context context;
    private String address;
    private String conferenceId2;
    private String conferenceId;
    private boolean autoLayout;
    private ToggleAction meetingStage;
    private boolean audioMuted;
    private boolean hostOnly;
    private EventHandler eventListener2;
    private boolean dataFlag;
    private Bounds2 callState;
    private boolean audioOn;
    private boolean dataConferenceShown;
    private DataStore audioRouter;
    private boolean isRecordingAudio;
    private Date startTime;


    private static MeetingController instance;

    /**
     * 准备资源
     */
    private void prepareResources() {
        // 恢复webview资源
        if (AppConstants.DeviceInfo.deviceType == DeviceModel.MT03
                || AppConstants.DeviceInfo.deviceType == DeviceModel.MT03B) {
            // 保存url资源
            String strNetResoursePath = AppConstants.StoragePath.WEB_RESOURCES_DIR;
            String strBackupPath = AppConstants.StoragePath.TMP_DIR;
            // The web resources are copied aside first because the web directory is deleted and
            // refilled from the "web" assets next, and the downloaded resources would otherwise be
            // lost.
            FileUtils.copyDirectory(strNetResoursePath, strBackupPath + "resources/");

            // 恢复url资源
            String strUrlPath = AppConstants.StoragePath.WEB_DIR;
            FileUtils.deleteDirectory(strUrlPath);
            SystemUtils.copyAssets(context, "web", strUrlPath);

            File fileUrl = new File(strNetResoursePath);
            File[] fileUrlArr = fileUrl.listFiles();

            File fileBackup = new File(strBackupPath + "resources/");
            File[] listFiles = fileBackup.listFiles();
            if (listFiles != null) {
                for (File tmp : listFiles) {
                    String tmpName = tmp.getName();
                    // Only backed-up files whose name already exists in the freshly copied web
                    // directory are restored; a backed-up file with no match is dropped when the
                    // temp directory is deleted below.
                    for (File file : fileUrlArr) {
                        if (tmpName.equals(file.getName())) {
                            String strPath = file.getAbsolutePath();
                            // The asset copy is deleted before the backed-up file is copied to the
                            // same absolute path, so the restored file replaces the packaged one.
                            file.delete();
                            FileUtils.copyFile(tmp.getAbsolutePath(), strPath);
                            break;
                        }
                    }
                }
            }

            // 删除备份资源
            String strBackup = AppConstants.StoragePath.TMP_DIR;
            // The whole temp directory is removed, then recreated empty so later code can keep
            // writing into TMP_DIR.
            FileUtils.deleteDirectory(strBackup);
            File file = new File(strBackup);
            if (!file.exists()) {
                file.mkdir();
            }

            applyAudioMute(currentConfig.getAudioDevice());
        }

        // 删除下载缓存
        ArrayList<FileItem> filelist2 = new ArrayList<>();
        FileUtils.collectFiles(new File(AppConstants.StoragePath.DOWNLOAD_DIR), filelist2, null);
        for (FileItem fileItem : filelist2) {
            // Only unfinished downloads, marked by the "__tmp__" name suffix, are removed;
            // completed files in the download directory are kept.
            if (fileItem.getName().endsWith("__tmp__")) {
                new File(fileItem.getPath()).delete();
            }
        }

        // 删除app目录文件
        ArrayList<FileItem> filelist3 = new ArrayList<>();
        FileUtils.collectFiles(new File(AppConstants.StoragePath.APP_DIR), filelist3, null);
        for (FileItem fileItem : filelist3) {
            // Every file collected under the app directory is deleted on each preparation,
            // whatever its type.
            new File(fileItem.getPath()).delete();
        }

        // 下载表情包
        if (AppConstants.DeviceInfo.deviceType == DeviceModel.PHONE) {
            Logger.logIf(true, "MeetingCore", "进入表情包下载");
            // Waits two seconds before contacting the server, which blocks the calling thread;
            // this method must not run on the UI thread.
            SystemClock.sleep(2000);

            // 获取服务器信息
            ServerConfig serverInfo = getServerInfo();
            MeetingApi meetingApi = new MeetingApi();
            String strOutputPath = AppConstants.StoragePath.EXPRESSION_DIR;
            meetingApi.download(serverInfo, strOutputPath);

            ArrayList<FileItem> filelist1 = new ArrayList<>();
            FileUtils.collectFiles(new File(strOutputPath), filelist1, ".png");

            // The emoji list is cleared before the empty check, so a failed or empty download
            // leaves no stale entries.
            pendingEvents.clear();
            // 添加表情图片
            if (filelist1.isEmpty()) {
                return;
            }
            Collator instance = Collator.getInstance(Locale.US);
            // Files are ordered with a US-locale collator through compareFileNames, so the emoji
            // order is stable across device languages.
            Collections.sort(filelist1, (o1, o2) -> compareFileNames(instance, o1, o2));
            for (FileItem fileItem : filelist1) {
                ImageItem chatItem = new ImageItem();
                chatItem.setName(fileItem.getName());
                pendingEvents.add(chatItem);
            }
        }
    }

    private OperationResult dispatchCall(ViewState request) {
        if (callController == null) {
            return OperationResult.FAILED;
        }

        int count = request.getStatus();
        if (!request.isEnabled()) {
            return callController.request(count, null);
        }

        // The data is cast to AppVersion only when the request is enabled; a disabled request
        // always forwards null with the same status.
        AppVersion call = (AppVersion) request.getData();
        return callController.request(count, call);
    }

    /**
     * 设置会议模式
     */
    private OperationResult applyConferenceMode(ViewState request) {
        // 会议类型改变
        conferenceId = (String) request.getExtra();

        MeetingState roomId = MeetingState.IDLE;
        String str = "";

        // 根据会议类型，设置会议模式
        ConnectionProtocol confType = getConferenceType();
        if (confType == ConnectionProtocol.IDLE) {
            if (callController != null) {
                callController.reset();
            }
        } else if (confType == ConnectionProtocol.H323) {
            MeetingInfo hostUser = getCurrentCall();
            if (hostUser == null) {
                // An H323 conference with no host user joins as a plain call with an empty id;
                // with a host it joins as a standard meeting keyed by the host's mt id.
                roomId = MeetingState.CALL;
            } else {
                roomId = MeetingState.STANDARD;
                str = hostUser.getMtId();
            }

            if (h323Handler != null) {
                h323Handler.reset();
            }
        } else if (confType == ConnectionProtocol.VCS) {
            roomId = MeetingState.PRIVATE;

            MeetingInfo hostUser = getCurrentCall();
            if (hostUser != null) {
                str = hostUser.getMtId();
            }

            if (broadcastHelper != null) {
                broadcastHelper.reset();
            }
        } else if (confType == ConnectionProtocol.LIVE) {
            roomId = MeetingState.LIVE;
            // A live conference joins with the stored live address, which may be null if no
            // address was set.
            str = liveAddress;

            if (liveCall != null) {
                liveCall.reset();
            }
        }

        // 进入房间
        joinLiveRoom(roomId, str);
        return OperationResult.SUCCESS;
    }

    private OperationResult dispatchChat(ViewState request) {
        int count = request.getStatus();
        if (!request.isEnabled()) {
            return meetingListener.requestLicense(count, null);
        } else {
            License meetingInfo = (License) request.getData();
            return meetingListener.requestLicense(count, meetingInfo);
        }
    }

    /**
     * 重置会议类型
     */
    private OperationResult clearName(ViewState request) {
        conferenceId = "";

        return OperationResult.SUCCESS;
    }

    private OperationResult dispatchLayout(ViewState request) {
        int count = request.getStatus();
        if (!request.isEnabled()) {
            return fileListener.request(count, 0, 0);
        } else {
            // The data must be an Integer array of at least two elements, width first and height
            // second; a disabled request sends 0 by 0.
            Integer[] tingInfo = (Integer[]) request.getData();
            int width = tingInfo[0];
            int height = tingInfo[1];
            return fileListener.request(count, width, height);
        }
    }

    /**
     * 处理会议消息
     */
    private OperationResult handleMessage2(ViewState request) {
        try {
            JSONObject message = (JSONObject) request.getData();
            int code = message.getInt("type");
            // The extra tells where the message came from and decides which listeners receive it,
            // so the same change is not echoed back to its source.
            ContentSource messageType = (ContentSource) request.getExtra();

            switch (code) {
                case 2008: {
                    int pageCount = message.getInt("index");
                    if (pagingHandler != null) {
                        // Page changes reach the paging handler only from REMOTE or WEB, and the
                        // event listener only from REMOTE or ACTIVITY; REMOTE updates both.
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.WEB) {
                            pagingHandler.onPageModified(pageCount);
                        }
                    }

                    if (eventListener2 != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.ACTIVITY) {
                            eventListener2.onEvent(MeetingCommand.WHITEBOARD_MODIFY_PAGING, pageCount);
                        }
                    }
                    break;
                }
                case 2009: {
                    int pageIndex = message.getInt("index");
                    boolean boolA = message.getBoolean("note");
                    boolean boolB = message.getBoolean("image");

                    if (pagingHandler != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.WEB) {
                            pagingHandler.onPageRemoved(pageIndex, boolA, boolB);
                        }
                    }

                    if (eventListener2 != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.ACTIVITY) {
                            Object[] objs = new Object[3];
                            objs[0] = pageIndex;
                            objs[1] = boolA;
                            objs[2] = boolB;
                            eventListener2.onEvent(MeetingCommand.WHITEBOARD_REMOVE, objs);
                        }
                    }
                    break;
                }
                case 2010: {
                    int pageIndex = message.getInt("index");
                    DrawShape drawShape = new DrawShape(message, pageIndex);
                    ArrayList<DrawShape> shapes = new ArrayList<>();
                    shapes.add(drawShape);

                    if (pagingHandler != null) {
                        if (messageType == ContentSource.REMOTE) {
                            pagingHandler.onShapesAdded(shapes);
                        }
                    }

                    // A page index of -1 still reaches the paging handler but is never forwarded
                    // to the event listener.
                    if (pageIndex != -1) {
                        if (eventListener2 != null) {
                            if (messageType == ContentSource.REMOTE) {
                                Object[] objs = new Object[2];
                                objs[0] = pageIndex;
                                objs[1] = shapes;
                                eventListener2.onEvent(MeetingCommand.WHITEBOARD_ADD, objs);
                            }
                        }
                    }
                    break;
                }
                case 2011: {
                    int pageIndex = message.getInt("index");
                    String strBackgroundColor = message.getString("bg_color");
                    String strBackgroundImage = message.getString("bg_image");

                    if (pagingHandler != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.WEB) {
                            Drawable drawable = null;
                            if (!SystemUtils.isEmpty(strBackgroundImage)) {
                                // The drawable is read from the request tag only when a background
                                // image name is present; otherwise null is passed.
                                drawable = (Drawable) request.getTag();
                            }
                            pagingHandler.onBackgroundModified(pageIndex, strBackgroundColor, drawable);
                        }
                    }

                    if (eventListener2 != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.ACTIVITY) {
                            // 背景图片为相对路径时拼接服务器地址
                            if (!SystemUtils.isEmpty(strBackgroundImage)) {
                                ServerConfig serverInfo = getServerInfo();
                                // The image value is prefixed with the server URL only for the
                                // event listener; the paging handler gets the drawable instead,
                                // and an empty image stays empty.
                                strBackgroundImage = serverInfo.getUrl() + strBackgroundImage;
                            }

                            Object[] objs = new Object[3];
                            objs[0] = pageIndex;
                            objs[1] = strBackgroundImage;
                            objs[2] = strBackgroundColor;
                            eventListener2.onEvent(MeetingCommand.WHITEBOARD_MODIFY_BG_IMAGE, objs);
                        }
                    }
                    break;
                }
                case 2012: {
                    if (pagingHandler != null) {
                        boolean state = message.getBoolean("status");
                        // The recording flag is updated only when a paging handler exists, so
                        // without one the status in this message is ignored.
                        isRecordingAudio = state;
                        ToggleAction toggleAction = ToggleAction.STOP;
                        if (state) {
                            toggleAction = ToggleAction.START;
                        }
                        pagingHandler.onRecordStateChanged(toggleAction);
                    }
                    break;
                }
                case 2013: { // 状态为0且处于直播会议时离开会议
                    int grant = message.getInt("status");

                    ConnectionProtocol confType = getConferenceType();
                    // Only status 0 during a LIVE conference leaves the meeting; any other status
                    // or conference type is ignored.
                    if (grant == 0) {
                        if (confType == ConnectionProtocol.LIVE) {
                            leaveMeeting();
                        }
                    }
                    break;
                }
                case 2015: {
                    int pageIndex = message.getInt("index");
                    int shapeId = message.getInt("id");

                    if (pagingHandler != null) {
                        pagingHandler.onShapeRevoked(pageIndex, shapeId);
                    }

                    if (eventListener2 != null) {
                        Object[] objs = new Object[2];
                        objs[0] = pageIndex;
                        objs[1] = shapeId;
                        eventListener2.onEvent(MeetingCommand.WHITEBOARD_REVOKE, objs);
                    }
                    break;
                }
                case 2016: {
                    JSONArray batchType = message.getJSONArray("data");
                    int pageIndex = message.getInt("index");

                    String value = message.getString("mark");
                    // The "mark" string is a decimal index into ContentSource's declaration order,
                    // so reordering that enum changes how this message is read; an out-of-range
                    // value throws and is caught below.
                    ContentSource contentMode = ContentSource.values()[Integer.parseInt(value)];

                    ArrayList<DrawShape> list = new ArrayList<>();
                    for (int i = 0; i < batchType.length(); i++) {
                        JSONObject jsonObject = batchType.getJSONObject(i);
                        DrawShape drawShape = new DrawShape(jsonObject, pageIndex);
                        list.add(drawShape);
                    }

                    if (pagingHandler != null) {
                        // The flag passed is true only for shapes marked WEB, while the event
                        // listener gets true only for ACTIVITY.
                        pagingHandler.onShapesAddedToPage(pageIndex, list, contentMode == ContentSource.WEB);
                    }
                    if (eventListener2 != null) {
                        Object[] objs = new Object[3];
                        objs[0] = pageIndex;
                        objs[1] = list;
                        objs[2] = contentMode == ContentSource.ACTIVITY;
                        eventListener2.onEvent(MeetingCommand.WHITEBOARD_ADD_RESULT, objs);
                    }
                    break;
                }
                case 2020: {
                    if (meetingListener != null) {
                        int strValue = message.getInt("us_id");

                        // 过滤自己
                        VcsUser rtmpInfo = getRtmpStatus();
                        // Requests from the local user are skipped by comparing ids; when the RTMP
                        // status is unknown all requests are dropped.
                        if (rtmpInfo != null && rtmpInfo.getUserId() != strValue) {
                            String strId = message.getString("us_name");
                            String strSpeechId = message.getString("theme");
                            // The theme arrives Base64-encoded and is decoded before it reaches
                            // the listener.
                            strSpeechId = SystemUtils.decodeBase64(strSpeechId);
                            meetingListener.onSpeakRequest(strValue, strId, strSpeechId);
                        }
                    }
                    break;
                }
                case 2021: {
                    if (meetingListener != null) {
                        int vmeId = message.getInt("us_id");

                        // 过滤自己
                        VcsUser rtmpInfo = getRtmpStatus();
                        if (rtmpInfo != null && rtmpInfo.getUserId() != vmeId) {
                            String vmeName = message.getString("us_name");
                            meetingListener.onSpeakEnd(vmeId, vmeName);
                        }
                    }
                    break;
                }
                case 2022: {
                    int pageSize = message.getInt("page");
                    int pageNum = message.getInt("screen");
                    int pageIndex = message.getInt("comments");

                    if (broadcastHelper != null) {
                        broadcastHelper.onPageChanged(pageSize, pageNum, pageIndex);
                    }
                    break;
                }
                case 2023: {
                    String strMtId = message.getString("mt_id");
                    String strMtName = message.getString("content");
                    if (meetingListener != null) {
                        meetingListener.onTerminalMessage(strMtId, strMtName);
                    }
                    break;
                }
                case 2024: {
                    int pageSize = message.getInt("page");
                    int pageNum = message.getInt("screen");
                    int pageIndex = message.getInt("comments");

                    if (broadcastHelper != null) {
                        broadcastHelper.onPageSwitched(pageSize, pageNum, pageIndex);
                    }
                    break;
                }
                case 2025: {
                    // The field names are passed in a different order than for 2022 and 2024:
                    // "page" first as the screen, "screen" as page size, "comments" as page
                    // number.
                    int screen = message.getInt("page");
                    int pageSize = message.getInt("screen");
                    int pageNum = message.getInt("comments");

                    if (broadcastHelper != null) {
                        broadcastHelper.onStreamChanged(screen, pageSize, pageNum);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            SystemUtils.logDebug("message==>" + ((JSONObject) request.getData()).toString());
            SystemUtils.logDebug("234==>" + e.getMessage());
            e.printStackTrace();
        }

        return OperationResult.SUCCESS;
    }

    private OperationResult dispatchMember(ViewState request) {
        int count = request.getStatus();
        if (!request.isEnabled()) {
            return meetingListener.requestVote(count, null);
        } else {
            Vote vote = (Vote) request.getData();
            return meetingListener.requestVote(count, vote);
        }
    }

    /**
     * 同步白板数据
     */
    private OperationResult handleWhiteboardSync(ViewState request) {
        // Draw commands are applied under the shared static lock so that concurrent syncs do not
        // interleave on the whiteboard state.
        synchronized (lock) {
            DrawCommand localDrawCommand = (DrawCommand) request.getData();
            boolean boolMessage = (Boolean) request.getExtra();
            applyDrawCommand(localDrawCommand);

            // Only commands not already coming from a message are passed on to the paging handler,
            // so received commands are not sent back.
            if (!boolMessage) {
                if (pagingHandler != null) {
                    ArrayList<DrawCommand> list = new ArrayList<>();
                    list.add(localDrawCommand);
                    pagingHandler.onDrawCommands(list);
                    return OperationResult.SUCCESS;
                }
            }
            return OperationResult.SUCCESS;
        }
    }

    private OperationResult dispatchCallIds(ViewState request) {
        int code = request.getStatus();
        if (!request.isEnabled()) {
            return callController.requestWithIds(code, null, null);
        } else {
            String[] ids = (String[]) request.getData();
            // The data must be a String array holding two ids; a disabled request forwards both as
            // null.
            return callController.requestWithIds(code, ids[0], ids[1]);
        }
    }

    private OperationResult dispatchPageSize(ViewState request) {
        if (broadcastHelper == null) {
            return OperationResult.FAILED;
        }
        // Both the data and the extra must be boxed integers, or the unboxing cast throws.
        int roomId = (int) request.getData();
        int pageIndex = (int) request.getExtra();

        return broadcastHelper.selectPage(roomId, pageIndex);
    }

    /**
     * Lazy singleton without synchronization; the first call should happen on a single thread so
     * only one instance is made.
     */
    public static MeetingController getInstance() {
        if (instance == null) {
            instance = new MeetingController();
        }

        return instance;
    }

    /**
     * 清理视频
     */
    private OperationResult clearVideo(ViewState request) {
        List<VideoWindow> list = MediaEngine.getInstance().getWindows();
        if (list == null || list.isEmpty()) {
            return OperationResult.SUCCESS;
        }

        // 切换所有视频为空闲态
        for (VideoWindow videoWindow : list) {
            long value = videoWindow.getHandle();
            ImageView view = videoWindow.getCoverView();

            // Only windows with no stream handle (-1) are switched to idle by showing their cover
            // image.
            if (value == -1 && view != null) {
                view.setVisibility(View.VISIBLE);
                view.invalidate();

                videoWindow.setVisible(false);
            }
        }

        VideoWindow item = (VideoWindow) request.getData();
        if (item == null) {
            return OperationResult.SUCCESS;
        }

        ImageView view = item.getCoverView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.invalidate();
        }

        SurfaceView surfaceView = item.getSurfaceView();
        if (surfaceView != null) {
            // The surface is shrunk to 1 by 1 pixels rather than removed, so it stays attached
            // while hidden behind the cover.
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
        }

        GLFrameSurface surface = item.getGlSurface();
        if (surface != null) {
            surface.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
            surface.clear();
        }

        item.setVisible(false);
        return OperationResult.SUCCESS;
    }

    private OperationResult dispatchCallState(ViewState request) {
        if (callController == null) {
            return OperationResult.FAILED;
        }

        int count = request.getStatus();
        return callController.requestState(count);
    }

    public boolean isReady() {
        return broadcasting;
    }

    public void sendCommand110() {
        ServerStatus command110 = new ServerStatus();
        command110.setCode(110);
        command110.setContext(context);
        messageSender.enqueue(command110);
    }

    public boolean isHostOnly() {
        return hostOnly;
    }

    public List<ITCMeeting> fetchMeetings() {
        return Absphone.getMeetings();
    }

    public boolean isRecording() {
        ToggleAction action = VideoSocketServer.getInstance().getState();
        return action == ToggleAction.START;
    }

    public List<ITCMember> getMembers() {
        return members;
    }

    public boolean isDataConferenceShown() {
        VcsUser rtmpInfo = getRtmpStatus();
        if (rtmpInfo == null) {
            return false;
        }
        // The data conference counts as shown only while an RTMP status exists, whatever the
        // stored flag says.
        return dataConferenceShown;
    }

    public void sendCommand109() {
        ServerStatus command109 = new ServerStatus();
        command109.setCode(109);
        command109.setContext(context);
        messageSender.enqueue(command109);
    }

    public boolean checkDataConference() {
        SystemUtils.logDebug("mIsShowDataConference==>" + dataConferenceShown);
        if (!dataConferenceShown) {
            Logger.errorIf("MeetingCore", true, "数据会议获取失败1");
            return false;
        }

        ServerConfig serverInfo = getServerInfo();
        if (serverInfo == null) {
            Logger.errorIf("MeetingCore", true, "数据会议获取失败2");
            return false;
        }

        Logger.errorIf("MeetingCore", true, "数据会议获取成功");
        // Reports success only when the server timeout is at least 600; a smaller timeout returns
        // false even after logging success.
        return serverInfo.getTimeout() >= 600;
    }

    public List<DialTarget> loadMeetingInfos() {
        List<DialTarget> list = audioRouter.loadDialTargets();
        List<ITCMeeting> itcMeetings = Absphone.getMeetings();

        for (DialTarget meetingInfo : list) {
            String account = meetingInfo.getAddress();
            // Everything up to and including the first colon is removed, so "sip:1234" becomes
            // "1234"; without a colon indexOf gives -1 and the full address is kept.
            account = account.substring(account.indexOf(":") + 1);

            String password = "";
            for (ITCMeeting meeting : itcMeetings) {
                if (meeting.getAddress().equals(account)) {
                    meetingInfo.setDisplayAddress(meeting.getName());
                    password = meeting.getPassword();
                    break;
                }
            }
            // Dial targets with no matching meeting get an empty password.
            meetingInfo.setUri(password);
        }

        return list;
    }

    public boolean isSenderRunning() {
        return messageSender.isRunning();
    }

    public void sendCommand141() {
        ServerStatus command141 = new ServerStatus();
        command141.setCode(141);
        command141.setContext(context);
        messageSender.enqueue(command141);
    }

    public String getMeetingNumber() {
        if (liveResult == null) {
            return "";
        } else {
            return liveResult.getMeetingNumber();
        }
    }

    public void sendCommand200() {
        ServerStatus command200 = new ServerStatus();
        command200.setCode(200);
        // Unlike 109, 110 and 141, this command is queued without a context.
        messageSender.enqueue(command200);
    }

    public MessageService getVcsHandler() {
        return liveCall;
    }

    public List<FileItem> getFileShares() {
        ViewState request = sendQuery(RequestCode.FILE_SHARES, null);
        if (!request.isEnabled()) {
            return null;
        }
        return (List<FileItem>) request.getData();
    }

    public String getDeviceId() {
        return SystemUtils.getLocalIp(context);
    }

    public void sendCommand221() {
        ServerStatus command221 = new ServerStatus();
        command221.setCode(221);
        messageSender.enqueue(command221);
    }

    public int getOnlineCount() {
        return MediaEngine.getInstance().getMainWindowCount();
    }

    public void sendCommand211() {
        ServerStatus command211 = new ServerStatus();
        command211.setCode(211);
        messageSender.enqueue(command211);
    }

    public MeetingInfo getCurrentCall() {
        return MeetingMsgQueue.getHostUser();
    }

    public List<VideoWindow> getVideoSurfaces() {
        return MediaEngine.getInstance().getWindows();
    }

    public String getLiveTitle() {
        return address;
    }

    public void sendCommand49() {
        ServerStatus command49 = new ServerStatus();
        command49.setCode(49);
        messageSender.enqueue(command49);
    }

    public NetworkConfig getEngineInfo() {
        return EthernetEngine.queryEthernetInfo(context);
    }

    public void clearCall() {
        phone.clearCall();
    }

    public String getMyName() {
        return conferenceId2;
    }

    public void checkSystemVersion() {
        try {
            // A null sensor event is passed on purpose; any exception is taken to mean an outdated
            // system and is only logged.
            MediaEngine.getInstance().onSensorChanged(null);
        } catch (Exception e) {
            Logger.errorIf("MeetingCore", true, "系统版本落后1");
        }

        int sdkInt = Build.VERSION.SDK_INT;
    }

    public ScreenSize getConfig() {
        return VideoLayoutManager.getInstance().getScreenSize();
    }

    public void answerCallAndReset() {
        // Stored password and call name are cleared after answering, so they do not carry over to
        // the next call.
        phone.answerCall(false);
        password = "";
        callName = "";
    }

    public boolean isAudioOn() {
        return audioOn;
    }
}
