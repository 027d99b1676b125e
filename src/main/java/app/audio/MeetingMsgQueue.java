package app.audio;

import app.conference.MeetingController;
import app.callback.EventHandler;
import app.callback.ResultListener;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.media.AudioCapture;
import app.model.AppVersion;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.DialTarget;
import app.model.DrawCommand;
import app.model.FileItem;
import app.database.DataStore;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.Member;
import app.model.MemberList;
import app.model.NetworkConfig;
import app.model.ConnectionInfo;
import app.model.ServerConfig;
import app.model.ScaledRect;
import app.model.ServerStatus;
import app.model.StreamStatus;
import app.model.License;
import app.model.VcsUser;
import app.model.ViewState;
import app.model.Vote;
import app.util.Logger;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.branevia.api.engine.AudioEngine;
import com.branevia.api.jni.Absphone;
import com.branevia.api.model.ITCAudio3A;
import com.branevia.api.model.ITCGkParams;
import com.branevia.api.model.ITCLiveMemberInfo;
import com.branevia.api.model.ITCMediaInfo;
import com.branevia.api.model.ITCMeeting;
import com.branevia.api.model.ITCMeetingLiveResult;
import com.branevia.api.model.ITCMember;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONObject;

public class MeetingMsgQueue implements Runnable, MessageHandler.MessageListener {

    private static MeetingMsgQueue instance;
    private static ResultListener responseListener;
    private static EventHandler eventListener;
    private static ServerConfig session;
    private static MeetingInfo hostUser;
    private static volatile VcsUser memberInfo;
    private static String savedText;
    private static String savedAddress;
    private static NetworkConfig lastState;
    private static ArrayBlockingQueue<ServerStatus> pending;
    private static MeetingTypes.ConnectionProtocol terminalMode = MeetingTypes.ConnectionProtocol.IDLE;
    private static long pendingHostId = -1;
    private static boolean queueActive = false;
    private static int idleTicks = 0;
    private final String logTag = "MsgQueue";
    private boolean debug = true;
    private final MessageHandler handler;
    private final Absphone phone;

    /**
     * The worker thread is started once the handler and session fields are assigned.
     */
    private MeetingMsgQueue() {
        handler = new MessageHandler();
        handler.setListener(this);
        phone = Absphone.getInstance();
        session = new ServerConfig();
        new Thread(this).start();
    }

    private void listLocalFiles(ServerStatus status) {
        ArrayList<FileItem> fileInfoList = new ArrayList<>();
        FileUtils.collectFiles(new File(AppConstants.StoragePath.DOWNLOAD_DIR), fileInfoList, null);
        ArrayList<FileItem> list = new ArrayList<>();
        for (FileItem fi : fileInfoList) {
            // 跳过下载中的临时文件
            if (fi.getName().endsWith("__tmp__")) {
                continue;
            }
            list.add(fi);
        }
        sortFiles(list);
        ViewState viewState = new ViewState();
        viewState.setData(list);
        sendResult(status, viewState);
    }

    private ViewState writeRemoteLog(ServerStatus status) {
        MeetingApi api = new MeetingApi();
        String meetingId = status.getTitle();
        return api.remoteWriteLog(session, MeetingController.getInstance().getDeviceId() + ":::" + meetingId);
    }

    private void listLives(ServerStatus status) {
        String meetingId = status.getTitle();
        sendResult(status, new MeetingApi().listLives(session.getUrl(), meetingId));
    }

    private void removeMeeting(ServerStatus status) {
        String meetingNumber = status.getTitle();
        int result = phone.removeMeeting(session.isSecure(), session.getHost(), session.getPort(), meetingNumber);
        ViewState viewState = new ViewState();
        viewState.setStatus(result);
        sendResult(status, viewState);
    }

    /**
     * Collects office and text documents from external storage, then appends audio and video from
     * the MediaStore. Only the document part is scanned from disk.
     */
    private void listMediaFiles(ServerStatus status) {
        ArrayList<FileItem> fileItemList = new ArrayList<>();
        Context context = (Context) status.getData();
        String rootPath = Environment.getExternalStorageDirectory().toString() + File.separator;
        FileUtils.collectFiles(new File(rootPath), fileItemList, "xls;xlsx;ppt;pptx;doc;docx;txt");
        // 音频
        String[] audioProjection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA};
        Cursor audioCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioProjection, null, null, MediaStore.Audio.Media.TITLE_KEY
        );
        if (audioCursor.getCount() > 0) {
            audioCursor.moveToFirst();
            do {
                long _id = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String path = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String displayName = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                long size = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                FileItem fileItem = new FileItem();
                // The MediaStore id is narrowed to int through parseInt. Ids above
                // Integer.MAX_VALUE throw NumberFormatException.
                fileItem.setFileId(Integer.parseInt(Long.toString(_id)));
                fileItem.setPath(path);
                fileItem.setName(displayName);
                fileItem.setSize(size);
                fileItemList.add(fileItem);
            } while (audioCursor.moveToNext());
        }
        audioCursor.close();
        // 视频
        String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA};
        Cursor videoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjection, null, null, MediaStore.Video.Media.TITLE
        );
        if (videoCursor.getCount() > 0) {
            videoCursor.moveToFirst();
            do {
                long _id = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String displayName = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                long size = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                FileItem fileItem = new FileItem();
                fileItem.setFileId(Integer.parseInt(Long.toString(_id)));
                fileItem.setPath(path);
                fileItem.setName(displayName);
                fileItem.setSize(size);
                fileItemList.add(fileItem);
            } while (videoCursor.moveToNext());
        }
        videoCursor.close();
        ViewState viewState = new ViewState();
        viewState.setData(fileItemList);
        sendResult(status, viewState);
    }

    private void replyAck(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    private void listMeetingMembers(ServerStatus status) {
        MeetingApi api = new MeetingApi();
        String meetingId = status.getTitle();
        sendResult(status, api.listMeetingMembers(session.getUrl(), meetingId));
    }

    private void syncTerminalMode(ServerStatus status) {
        ViewState viewState = new ViewState();
        viewState.setData(status.getData());
        viewState.setExtra(status.getExtra());
        MediaEngine.getInstance().requestKeyframeAsync(0, terminalMode);
        sendResult(status, viewState);
    }

    private void listOptionalMembers(ServerStatus status) {
        MeetingApi api = new MeetingApi();
        String keyword = status.getTitle();
        sendResult(status, api.listOptionalMembers(session.getUrl(), memberInfo.getUserId().intValue(), keyword));
    }

    private void replyNone(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    private void listGalleryImages(ServerStatus status) {
        Context context = (Context) status.getData();
        ArrayList<FileItem> fileItemList = new ArrayList<>();
        String[] STORE_IMAGES = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // 只取相机、截图和下载目录中的图片
                if (!SystemUtils.isEmpty(displayName) && (path.contains("/Camera/") || path.contains("/Screenshots/") || path.contains(AppConstants.StoragePath.DOWNLOAD_DIR))) {
                    FileItem item = new FileItem();
                    item.setFileId(Integer.parseInt(Long.toString(_id)));
                    item.setPath(path);
                    item.setName(displayName);
                    item.setSize(size);
                    item.setThumbnail(loadThumbnail(context, _id));
                    fileItemList.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        ViewState viewState = new ViewState();
        viewState.setData(fileItemList);
        sendResult(status, viewState);
    }

    /**
     * Copies the temporary snapshots into a new timestamped folder, zips them there and uploads
     * the zip. Extra 0 means success and 1 means failure.
     */
    private void uploadSiteSnapshot(ServerStatus status) {
        Logger.errorIf(logTag, debug, "开始上传现场拍照");
        String destDir = AppConstants.StoragePath.GRID_DIR + System.currentTimeMillis();
        new File(destDir).mkdirs();
        Logger.error("网格发送", "创建文件夹" + destDir);
        // 将临时的文件复制到这里
        File src = new File(AppConstants.StoragePath.GRID_TMP_DIR);
        ArrayList<FileItem> list = new ArrayList<>();
        FileUtils.collectFiles(src, list, null);
        Logger.error("网格发送", "临时的文件夹中文件");
        boolean copied = true;
        for (FileItem item : list) {
            copied &= FileUtils.copyFile(item.getPath(), destDir + "/" + item.getName());
        }
        String zipPath = destDir + "/" + UUID.randomUUID().toString() + ".zip";
        FileUtils.zip(destDir, zipPath, "");
        Logger.error("网格发送", "文件复制");
        int id = 1;
        // A snapshot that wasn't copied would be missing from the zip: then nothing is uploaded or
        // deleted, and failure is answered.
        ViewState result = new ViewState();
        result.setEnabled(false);
        if (copied) {
            result = new MeetingApi().uploadPhonePhoto(session.getUrl(), zipPath, memberInfo.getUserId().intValue());
        }
        Logger.error(logTag, "是否成功" + result.isEnabled());
        // Source files are deleted only after a successful upload. The copied folder stays and the
        // zip is always removed.
        if (result.isEnabled()) {
            id = 0;
            //成功之后删除源文件
            for (FileItem item : list) {
                new File(item.getPath()).delete();
            }
        }
        //删除zip文件
        new File(zipPath).delete();
        result.setData(status.getData());
        result.setExtra(Integer.valueOf(id));
        sendResult(status, result);
    }

    /**
     * Lists one directory level. An empty location means the storage root. Outside the root, a
     * ".." entry pointing to the parent comes first and is marked selected like a directory.
     */
    private void listFolder(ServerStatus status) {
        ArrayList<FileItem> list = new ArrayList<>();
        Context context = (Context) status.getData();
        String location = status.getTitle();
        ViewState viewState = new ViewState();
        String rootDir = SystemUtils.getExternalStoragePath(context);
        if (!SystemUtils.isEmpty(rootDir)) {
            if (SystemUtils.isEmpty(location)) {
                location = rootDir;
            } else if (!location.equals(rootDir)) {
                // 非根目录时添加返回上一级的条目
                FileItem localFile = new FileItem();
                localFile.setPath(new File(location).getParent());
                localFile.setName("..");
                localFile.setSelected(true);
                list.add(localFile);
            }
            // listFiles returns null for an unreadable or missing path, which yields only the ".."
            // entry if present.
            File[] files = new File(location).listFiles();
            if (files != null && files.length != 0) {
                for (File f : files) {
                    FileItem localFile = new FileItem();
                    localFile.setPath(f.getAbsolutePath());
                    localFile.setName(f.getName());
                    localFile.setSize(f.length());
                    //如果是文件夹，则标记选择
                    localFile.setSelected(f.isDirectory());
                    list.add(localFile);
                }
                sortFiles(list);
            }
        }
        viewState.setData(list);
        sendResult(status, viewState);
    }

    private void replyPath(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getTitle());
        sendResult(requestStatus, viewState);
    }

    /**
     * Without a current host there is no reply.
     */
    private void listWhiteboardInfo(ServerStatus status) {
        if (hostUser == null) {
            return;
        }
        MeetingApi api = new MeetingApi();
        boolean enabled = status.getEnabled();
        ViewState viewState = api.listWhiteboardInfo(session, hostUser.getMtId());
        viewState.setExtra(Boolean.valueOf(enabled));
        sendResult(status, viewState);
    }

    /**
     * Without a current host there is no reply. The page number is echoed back as the tag.
     */
    private void listWhiteboardItems(ServerStatus status) {
        if (hostUser == null) {
            return;
        }
        MeetingApi api = new MeetingApi();
        int page = status.getCount();
        boolean enabled = status.getEnabled();
        ViewState viewState = api.listWhiteboardItems(session, hostUser.getMtId(), page);
        viewState.setExtra(Boolean.valueOf(enabled));
        viewState.setTag(Integer.valueOf(page));
        sendResult(status, viewState);
    }

    private void replyDataH(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    /**
     * Handles a configuration change. Without manual login or auto login, it only stores host and
     * port and clears the user. A server resolve failure also requests login info on the VCS port
     * and reports the failure.
     */
    private void applyConfig(ServerStatus status) {
        synchronized (this) {
            MeetingApi api = new MeetingApi();
            DeviceConfig config = (DeviceConfig) status.getData();
            boolean login = (Boolean) status.getExtra();
            if (config == null) {
                Logger.debugIf(debug, logTag, "配置文件为空");
                return;
            }
            String domain = config.getDomain();
            int port = config.getPort();
            // 既不是手动登录，配置里也没有开启自动登录
            if (!login && !config.getAutoLogin()) {
                session.setDefaultHost(domain);
                session.setPort(port);
                memberInfo = null;
                return;
            }
            ViewState viewState = api.resolveServer(domain, port);
            if (!viewState.isEnabled()) {
                session.setDefaultHost(domain);
                session.setPort(port);
                memberInfo = null;
                DeviceConfig configFile = MeetingController.getInstance().getConfigFile();
                phone.loginRelatedInfoRequest(domain + ":" + configFile.getVcsPort(), 100);
                sendResult(status, viewState);
                return;
            }
            session = (ServerConfig) viewState.getData();
            String memberName = config.getAccount();
            String memberPassword = config.getPassword();
            // Auto login with missing credentials clears the user and sends no reply. A manual
            // login still attempts with whatever is configured.
            if (!login && (SystemUtils.isEmpty(memberName) || SystemUtils.isEmpty(memberPassword))) {
                memberInfo = null;
                return;
            }
            DeviceConfig configFile = MeetingController.getInstance().getConfigFile();
            int ret = phone.loginVCS(memberName, memberPassword, session.getHost() + ":" + configFile.getVcsPort(), "");
            // Only a failed VCS login is answered here. Success is reported later through
            // loginUser (mode 22).
            if (ret != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(ret);
                memberInfo = null;
                sendResult(status, viewState);
            }
        }
    }

    private void replyIdle(ServerStatus result) {
        sendResult(result, new ViewState());
    }

    /**
     * Builds the current user from the login event and the stored config, then fills in id,
     * contact, avatar and bitmap from the server. A lookup failure replies with the server's
     * failure.
     */
    private void loginUser(ServerStatus status) {
        synchronized (this) {
            VcsUser userInfo = (VcsUser) status.getData();
            String account = userInfo.getAccount();
            memberInfo = new VcsUser();
            DeviceConfig configFile = MeetingController.getInstance().getConfigFile();
            memberInfo.setLoginName(configFile.getAccount());
            memberInfo.setPassword(configFile.getPassword());
            memberInfo.setAccount(account);
            memberInfo.setNickname(userInfo.getNickname());
            String avatar = userInfo.getAvatar();
            memberInfo.setAvatar(userInfo.getAvatar());
            memberInfo.setEnterprise(userInfo.getEnterprise());
            Logger.error("获得了账号信息", "位置1," + memberInfo.toString());
            Logger.error("获得了账号信息", "位置1.1," + session.getUrl());
            ViewState local = new ViewState();
            local.setData(memberInfo);
            int id = local.getStatus();
            ViewState viewState = new MeetingApi().getUserByAccount(session.getUrl(), account, avatar);
            if (!viewState.isEnabled()) {
                viewState.setStatus(id);
                sendResult(status, viewState);
                return;
            }
            VcsUser remoteUser = (VcsUser) viewState.getData();
            memberInfo.setUserId(remoteUser.getUserId());
            memberInfo.setPhoneOrEmail(remoteUser.getPhoneOrEmail());
            memberInfo.setAvatar(remoteUser.getAvatar());
            memberInfo.setBitmap(remoteUser.getBitmap());
            Logger.error("获得了账号信息", "位置2," + memberInfo.toString());
            viewState.setData(memberInfo);
            // Schedules a version check after a successful login.
            scheduleRefresh();
            sendResult(status, viewState);
        }
    }

    private void replyTimestamp(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(Long.valueOf(requestStatus.getTimestamp()));
        viewState.setExtra(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    private void logoutVcs(ServerStatus status) {
        synchronized (this) {
            int code = phone.logoutVCS();
            ViewState viewState = new ViewState();
            viewState.setEnabled(code == 0);
            viewState.setStatus(code);
            memberInfo = null;
            sendResult(status, viewState);
        }
    }

    private void replyResult(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    private void makeCall(ServerStatus status) {
        String address = status.getTitle();
        MeetingController.getInstance().parseCallerAddress(address);
        phone.makeCall(address);
    }

    private void replyFlag(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(Integer.valueOf(requestStatus.getCount()));
        sendResult(requestStatus, viewState);
    }

    private void replyData(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    /**
     * Waits 100 ms before replying.
     */
    private void replyDelayed(ServerStatus requestStatus) {
        SystemClock.sleep(100);
        ViewState viewState = new ViewState();
        viewState.setData(Integer.valueOf(requestStatus.getCount()));
        viewState.setExtra(Integer.valueOf(requestStatus.getIndex()));
        sendResult(requestStatus, viewState);
    }

    /**
     * 修改用户信息
     */
    private ViewState updateMember(ServerStatus status) {
        MeetingApi api = new MeetingApi();
        VcsUser newInfo = (VcsUser) status.getData();
        if (session != null && memberInfo != null) {
            ViewState result = api.modifyUserInfo(session.getUrl(), memberInfo, newInfo);
            if (result.isEnabled() || memberInfo == null) {
                memberInfo = (VcsUser) result.getData();
            }
            sendResult(status, result);
            return result;
        }
        return null;
    }

    private void replyObject(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    private void modifyWhiteboardBgColor(ServerStatus status) {
        MeetingApi api = new MeetingApi();
        int type = status.getCount();
        String content = status.getTitle();
        ViewState viewState = api.modifyWhiteboardBgColor(session, hostUser.getMtId(), "", type, content);
        viewState.setData(content);
        sendResult(status, viewState);
    }

    private void replyPayload(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    private void modifyWhiteboardBgImage(ServerStatus status) {
        MeetingApi api = new MeetingApi();
        int type = status.getCount();
        File file = (File) status.getData();
        sendResult(status, api.modifyWhiteboardBgImage(session, hostUser.getMtId(), "", type, file));
    }

    private ViewState signDocument(ServerStatus status, boolean answered) {
        String path = status.getTitle();
        String timestamp = status.getSubtitle();
        String nickname = status.getCaption();
        int id = status.getCount();
        ViewState viewState = new MeetingApi().userSign(path, timestamp, nickname, id);
        if (!answered) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    private void modifyWhiteboardPaging(ServerStatus status) {
        MeetingApi api = new MeetingApi();
        int c = status.getCount();
        String id = status.getTitle();
        sendResult(status, api.modifyWhiteboardPaging(session, hostUser.getMtId(), id, c));
    }

    private void startShareAux(ServerStatus status) {
        MeetingApi api = new MeetingApi();
        String data = status.getTitle();
        api.startShareAux(session, data);
    }

    private void replyIntPair(ServerStatus requestStatus) {
        int mode = requestStatus.getCount();
        int index = requestStatus.getIndex();
        Integer[] array = new Integer[]{mode, index};
        ViewState viewState = new ViewState();
        viewState.setData(array);
        sendResult(requestStatus, viewState);
    }

    private void replyNoData(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    private void replyIntArray(ServerStatus requestStatus) {
        int mode = requestStatus.getCount();
        int index = requestStatus.getIndex();
        Integer[] array = new Integer[]{mode, index};
        ViewState viewState = new ViewState();
        viewState.setData(array);
        sendResult(requestStatus, viewState);
    }

    private void replyStatus(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    private void replyBoolean(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(Boolean.valueOf(requestStatus.getEnabled()));
        sendResult(requestStatus, viewState);
    }

    private void stopMeeting(ServerStatus status) {
        String meetingNumber = status.getTitle();
        int result = phone.stopMeeting(session.isSecure(), session.getHost(), session.getPort(), meetingNumber);
        ViewState viewState = new ViewState();
        viewState.setStatus(result);
        sendResult(status, viewState);
    }

    private void joinRoom(ServerStatus requestStatus) {
        String meetingId = requestStatus.getTitle();
        MeetingController.getInstance().sendPresetAction(meetingId, null, true);
    }

    private void replyResultValue(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    /**
     * 通知主席回应直播成员请求的结果
     */
    private void answerLiveMember(ServerStatus status) {
        List<ITCLiveMemberInfo> list = Absphone.listLiveMemberInfos();
        int messageCode = status.getCount();
        String userId = status.getTitle();
        // The same 10000 offset as the other server result codes. 0 still means success.
        if (messageCode != 0) {
            messageCode += 10000;
        }
        for (ITCLiveMemberInfo itcLiveMemberInfo : list) {
            if (itcLiveMemberInfo.getId().equals(userId)) {
                Object[] objects = new Object[]{messageCode, itcLiveMemberInfo};
                eventListener.onEvent(MeetingTypes.MeetingCommand.CHAIRMAN_ANSWER_LIVE_TO_MEETING_SEND_RESULT, objects);
                break;
            }
        }
    }

    /**
     * 重连
     */
    private void reconnectWebsocket(ServerStatus status) {
        ViewState viewState = new ViewState();
        if (!phone.isWebsocketConnected()) {
            connectWebsocket();
        }
        if (terminalMode == MeetingTypes.ConnectionProtocol.H323 || terminalMode == MeetingTypes.ConnectionProtocol.VCS) {
            AudioCapture.getInstance().restartCapture();
        }
        sendResult(status, viewState);
    }

    private void replyString(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getTitle());
        sendResult(requestStatus, viewState);
    }

    /**
     * The chairman id is stored before the host check, so setHost can apply it later even if this
     * message arrives first.
     */
    private void fetchChairman(ServerStatus status) {
        pendingHostId = status.getTimestamp();
        if (hostUser == null) {
            return;
        }
        // 成员列表还没到，稍后再处理
        if (MeetingController.getInstance().getMembers().isEmpty()) {
            enqueue(status);
            return;
        }
        Logger.errorIf(logTag, debug, "获得主席ID2");
        hostUser.setChairmanId(pendingHostId);
        sendResult(status, new ViewState());
    }

    /**
     * A nonzero code is shifted by 10000 to separate it from local codes, e.g. 5 becomes 10005.
     * Zero stays 0.
     */
    private void replyAdjusted(ServerStatus requestStatus) {
        int mode = requestStatus.getCount();
        int code = mode != 0 ? mode + 10000 : mode;
        ViewState viewState = new ViewState();
        viewState.setData(Integer.valueOf(code));
        sendResult(requestStatus, viewState);
    }

    /**
     * 刷新直播成员列表
     */
    private void refreshLiveMembers(ServerStatus status) {
        List list = (List) status.getData();
        eventListener.onEvent(MeetingTypes.MeetingCommand.REFRESH_LIVE_MEMBERS, list);
    }

    private void setCurrentName(ServerStatus requestStatus) {
        savedText = requestStatus.getTitle();
        ViewState viewState = new ViewState();
        viewState.setData(savedText);
        sendResult(requestStatus, viewState);
    }

    /**
     * The meeting list event is raised only in IDLE mode, and always after the acknowledgement.
     */
    private void sendMeetingList(ServerStatus status) {
        sendResult(status, new ViewState());
        if (terminalMode == MeetingTypes.ConnectionProtocol.IDLE) {
            eventListener.onEvent(MeetingTypes.MeetingCommand.MEETING_LIST, Absphone.getMeetings());
        }
    }

    private static int compareFileNames(Collator cmp, FileItem a, FileItem b) {
        return cmp.compare(a.getName(), b.getName());
    }

    private ViewState listOptionUsers(ServerStatus status, int voteId, int optionId, boolean answered) {
        ViewState responseStatus = new MeetingApi().listOptionUsers(session.getUrl(), voteId, optionId);
        if (!answered) {
            sendResult(status, responseStatus);
        }
        return responseStatus;
    }

    private ViewState userVote(ServerStatus status, int id, List<Integer> selection, boolean answered) {
        ViewState responseStatus = new MeetingApi().userVote(session.getUrl(), id, selection, memberInfo.getUserId().intValue());
        if (!answered) {
            sendResult(status, responseStatus);
        }
        return responseStatus;
    }

    private ViewState getSign(ServerStatus status, int signId, boolean answered) {
        ViewState responseStatus = new MeetingApi().getSign(session, signId, memberInfo.getUserId().intValue());
        if (!answered) {
            sendResult(status, responseStatus);
        }
        return responseStatus;
    }

    private ViewState addSign(ServerStatus status, License param, boolean answered) {
        ViewState responseStatus = new MeetingApi().addSign(session, hostUser.getMtId(), memberInfo.getUserId().intValue(), param);
        if (!answered) {
            sendResult(status, responseStatus);
        }
        return responseStatus;
    }

    private ViewState addVote(ServerStatus status, Vote param, boolean answered) {
        ViewState responseStatus = new MeetingApi().addVote(session, hostUser.getMtId(), param, memberInfo.getUserId().intValue());
        if (!answered) {
            sendResult(status, responseStatus);
        }
        // A vote notification is sent to peers whether or not the add succeeded or was answered.
        phone.sendVoteMessage(new byte[]{0x01});
        return responseStatus;
    }

    private ViewState setLiveInfo(ServerStatus status, StreamStatus param, boolean answered) {
        MeetingApi api = new MeetingApi();
        param.setStreamUrl(hostUser.getMtId());
        ViewState responseStatus = api.setLiveInfo(session.getUrl(), param);
        if (!answered) {
            sendResult(status, responseStatus);
        }
        return responseStatus;
    }

    /**
     * Local calls use the current host's meeting id. Remote calls use the id from the request
     * title and post the result.
     */
    private ViewState getLiveInfo(ServerStatus status, boolean isLocal) {
        // 本端请求时使用主持人对象的ID
        ViewState viewState = new MeetingApi().getLiveInfo(session.getUrl(), isLocal ? hostUser.getMtId() : status.getTitle());
        if (!isLocal) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    /**
     * An id of -1 means the logged-in user's own enterprise. Status 13000 means no login. 13001
     * means the user's enterprise code is 1, which has no member list.
     */
    private ViewState listEnterpriseMembers(ServerStatus status, boolean needResult, int id) {
        MeetingApi api = new MeetingApi();
        ViewState viewState = new ViewState();
        if (memberInfo != null) {
            if (id != -1) {
                viewState = api.listEnterpriseMembers(session.getUrl(), id);
                viewState.setExtra(Integer.valueOf(id));
            } else {
                int enterpriseCode = memberInfo.getEnterprise();
                if (enterpriseCode == 1) {
                    viewState = new ViewState();
                    viewState.setEnabled(false);
                    viewState.setStatus(13001);
                } else {
                    viewState = api.listEnterpriseMembers(session.getUrl(), enterpriseCode);
                    viewState.setExtra(Integer.valueOf(id));
                }
            }
        } else {
            viewState.setEnabled(false);
            viewState.setStatus(13000);
        }
        if (!needResult) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    private Bitmap loadThumbnail(Context context, long imageId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, options);
    }

    /**
     * Queues a version check on a separate thread only when the session timeout value is 300 or
     * more.
     */
    private void scheduleRefresh() {
        if (session.getTimeout() < 300) {
            return;
        }
        new Thread(() -> requestRefresh()).start();
    }

    public static void setMemberInfo(VcsUser info) {
        memberInfo = info;
    }

    private void applySpeech(ServerStatus status) {
        long id = status.getTimestamp();
        for (ITCMember member : MeetingController.getInstance().getMembers()) {
            if (id != member.getId()) {
                continue;
            }
            member.setApplaySpeech(true);
            ViewState viewState = new ViewState();
            viewState.setData(member);
            sendResult(status, viewState);
            break;
        }
    }

    /**
     * Posts the result to the handler with the request's mode as msg.what. A null status means a
     * synchronous call through request(), so nothing is posted.
     */
    private void sendResult(ServerStatus status, ViewState viewState) {
        if (status == null) {
            return;
        }
        Message msg = new Message();
        msg.what = status.getMode();
        msg.obj = new Object[]{status, viewState};
        handler.sendMessage(msg);
    }

    /**
     * Downloads into name + "__tmp__" and renames only after the stream ends, so an interrupted
     * download never leaves a file under the final name. An existing target is deleted first.
     */
    private void downloadFile(ServerStatus status, String strURL, String pathName, String fileName, boolean needProgress) {
        File file = new File(pathName + fileName);
        if (file.exists()) {
            file.delete();
        }
        File tempFile = new File(pathName + fileName + "__tmp__");
        try {
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strURL).openConnection();
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            InputStream inputStream = httpURLConnection.getInputStream();
            FileOutputStream fos = new FileOutputStream(tempFile);
            if (needProgress) {
                ViewState viewState = new ViewState();
                viewState.setData(new String[]{strURL, "0", fileName});
                viewState.setExtra(MeetingTypes.TaskStatus.START);
                sendResult(status, viewState);
            }
            // Read buffer of 8192 bytes is allocated per download.
            byte[] buf = new byte[8192];
            long count = 0;
            int chunk;
            while ((chunk = inputStream.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, chunk);
                count += chunk;
                // One progress message is sent per read. The second array element is the running
                // byte count as a string.
                if (needProgress) {
                    ViewState viewState = new ViewState();
                    viewState.setData(new String[]{strURL, Long.toString(count), fileName});
                    viewState.setExtra(MeetingTypes.TaskStatus.PROGRESS);
                    sendResult(status, viewState);
                }
            }
            //下载完毕后，重命名目标文件名
            tempFile.renameTo(new File(pathName + fileName));
            fos.flush();
            fos.close();
            inputStream.close();
            if (needProgress) {
                ViewState viewState = new ViewState();
                viewState.setData(new String[]{strURL, "0", pathName + fileName, fileName});
                viewState.setExtra(MeetingTypes.TaskStatus.FINISHED);
                sendResult(status, viewState);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The temp file is removed on failure only when progress is requested. Without
            // progress, a partial __tmp__ file may stay. listLocalFiles hides such files.
            if (needProgress) {
                ViewState viewState = new ViewState();
                viewState.setData(new String[]{strURL, "0", fileName});
                viewState.setExtra(MeetingTypes.TaskStatus.EXCEPTION);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                sendResult(status, viewState);
            }
        }
    }

    /**
     * Sorts by display name with a US-locale Collator instead of plain String order.
     */
    private void sortFiles(List<FileItem> list) {
        final Collator cf = Collator.getInstance(Locale.US);
        Collections.sort(list, (FileItem a, FileItem b) -> {
            return compareFileNames(cf, a, b);
        });
    }

    private void moveMemberToLive(ServerStatus status) {
        long memberId = status.getTimestamp();
        int currentMode = status.getCount();
        // 非 0 表示出错，结果为 10000 + 状态码
        if (currentMode != 0) {
            currentMode += 10000;
        }
        for (ITCMember member : MeetingController.getInstance().getMembers()) {
            if (memberId != member.getId()) {
                continue;
            }
            ViewState viewState = new ViewState();
            viewState.setData(Integer.valueOf(currentMode));
            viewState.setExtra(member);
            sendResult(status, viewState);
            Object[] objs = new Object[]{currentMode, member};
            eventListener.onEvent(MeetingTypes.MeetingCommand.MEETING_TO_LIVE_CHANGE_RESULT, objs);
            break;
        }
    }

    private void replyAccess(ServerStatus requestStatus) {
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            return;
        }
        ViewState viewState = new ViewState();
        viewState.setData(Integer.valueOf(requestStatus.getCount()));
        sendResult(requestStatus, viewState);
    }

    private ViewState getVote(ServerStatus status, int voteId, boolean answered) {
        ViewState responseStatus = new MeetingApi().getVote(session.getUrl(), voteId, memberInfo.getUserId().intValue());
        if (!answered) {
            sendResult(status, responseStatus);
        }
        return responseStatus;
    }

    /**
     * Same status codes as listEnterpriseMembers: 13000 for no login and 13001 for enterprise code
     * 1.
     */
    private ViewState getEnterprise(ServerStatus status, boolean needResult) {
        MeetingApi api = new MeetingApi();
        ViewState viewState = new ViewState();
        if (memberInfo == null) {
            viewState.setEnabled(false);
            viewState.setStatus(13000);
        } else if (memberInfo.getEnterprise() != 1) {
            viewState = api.getEnterprise(session.getUrl(), memberInfo.getEnterprise());
        } else {
            viewState.setEnabled(false);
            viewState.setStatus(13001);
        }
        if (!needResult) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    /**
     * Resolves the configured server, requests login info, and forces a fresh websocket connection
     * by disconnecting any existing one first.
     */
    private void loginDefault() {
        MeetingApi meetingApi = new MeetingApi();
        DeviceConfig configFile = MeetingController.getInstance().getConfigFile();
        session = (ServerConfig) meetingApi.resolveServer(configFile.getDomain(), configFile.getPort().intValue()).getData();
        phone.loginRelatedInfoRequest(session.getHost() + ":" + configFile.getVcsPort(), 100);
        if (phone.isWebsocketConnected()) {
            phone.websocketDisconnect();
        }
        connectWebsocket();
    }

    /**
     * Applies the chairman id captured by fetchChairman. Until then it is -1.
     */
    private void setHost(ServerStatus status) {
        hostUser = (MeetingInfo) status.getData();
        Logger.errorIf(logTag, debug, "获得主席ID3");
        hostUser.setChairmanId(pendingHostId);
        if (!hostUser.isMuted()) {
            AudioEngine.getInstance().updateAudioRoute();
        }
        // 加入私有直播房间
        MeetingController.getInstance().joinLiveRoom(MeetingTypes.MeetingState.PRIVATE, hostUser.getMtId());
        sendResult(status, new ViewState());
    }

    private void sendMemberToLive(ServerStatus status) {
        int code = status.getCount();
        long memberId = status.getTimestamp();
        for (ITCMember member : MeetingController.getInstance().getMembers()) {
            if (memberId != member.getId()) {
                continue;
            }
            ViewState viewState = new ViewState();
            viewState.setData(Integer.valueOf(code));
            viewState.setExtra(member);
            sendResult(status, viewState);
            Object[] objs = new Object[]{code, member};
            eventListener.onEvent(MeetingTypes.MeetingCommand.MEETING_TO_LIVE_SEND_RESULT, objs);
            break;
        }
    }

    /**
     * Copies audio state from the update onto known members. If the member list is empty, or no id
     * in the update matches, the message is put back in the queue to wait for members.
     */
    private void setMemberAudio(ServerStatus status) {
        try {
            List<ITCMember> oldMembers = MeetingController.getInstance().getMembers();
            if (oldMembers.isEmpty()) {
                enqueue(status);
                return;
            }
            List newMembers = (List) status.getData();
            boolean isFind = false;
            for (ITCMember oldMember : oldMembers) {
                for (ITCMember newMember : (List<ITCMember>) newMembers) {
                    if (newMember.getId() == oldMember.getId()) {
                        isFind = true;
                        oldMember.setAudioOpen(newMember.isAudioOpen());
                        break;
                    }
                }
            }
            if (!isFind) {
                enqueue(status);
                return;
            }
            sendResult(status, new ViewState());
        } catch (Exception ex) {
            Logger.errorIf(logTag, debug, "修改成员音频出了问题");
        }
    }

    private ViewState removeFileShare(ServerStatus status, int fileId, boolean answered) {
        ViewState viewState = new MeetingApi().removeShareFile(session.getUrl(), fileId);
        if (!answered) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    /**
     * Without a current host, this returns null and posts nothing.
     */
    private ViewState queryFileShares(ServerStatus status, boolean answered) {
        if (hostUser == null) {
            return null;
        }
        ViewState viewState = new MeetingApi().listShareFiles(session.getUrl(), hostUser.getMtId());
        if (!answered) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    private void ignoreMessage() {
    }

    private void replyDialTarget(ServerStatus status) {
        DialTarget target = (DialTarget) status.getData();
        ViewState viewState = new ViewState();
        viewState.setData(target);
        sendResult(status, viewState);
    }

    /**
     * Looks up the live member by the id in the title. With no match, no event is raised.
     */
    private void notifyLiveToMeetingChange(ServerStatus status) {
        List<ITCLiveMemberInfo> list = Absphone.listLiveMemberInfos();
        int code = status.getCount();
        String userId = status.getTitle();
        for (ITCLiveMemberInfo info : list) {
            if (info.getId().equals(userId)) {
                Object[] objects = new Object[]{code, info};
                eventListener.onEvent(MeetingTypes.MeetingCommand.CHAIRMAN_LIVE_TO_MEETING_CHANGE_RESULT, objects);
                break;
            }
        }
    }

    /**
     * Polls up to 20 times at 100 ms (about 2 s) for the layout manager. The reply is sent whether
     * or not it appeared.
     */
    private void waitForLoginState(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        viewState.setExtra(requestStatus.getExtra());
        viewState.setTag(requestStatus.getPayload());
        MeetingController controller = MeetingController.getInstance();
        // 最多等待两秒
        if (controller.getLayoutManager() == null) {
            for (int i = 0; controller.getLayoutManager() == null && i < 20; i++) {
                SystemClock.sleep(100);
            }
        }
        sendResult(requestStatus, viewState);
    }

    private ViewState removeSign(ServerStatus status, int signId, boolean answered) {
        ViewState viewState = new MeetingApi().removeSign(session.getUrl(), signId);
        if (!answered) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    private ViewState listSigns(ServerStatus status, boolean answered) {
        ViewState viewState = new MeetingApi().listSigns(session.getUrl(), hostUser.getMtId(), memberInfo.getUserId().intValue());
        if (!answered) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    private void replyBooleanFlag(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(Boolean.valueOf(requestStatus.getEnabled()));
        sendResult(requestStatus, viewState);
    }

    /**
     * Same lookup as notifyLiveToMeetingChange, raising the send-result event instead.
     */
    private void notifyLiveToMeetingSend(ServerStatus status) {
        List<ITCLiveMemberInfo> list = Absphone.listLiveMemberInfos();
        int code = status.getCount();
        String userId = status.getTitle();
        for (ITCLiveMemberInfo info : list) {
            if (info.getId().equals(userId)) {
                Object[] objects = new Object[]{code, info};
                eventListener.onEvent(MeetingTypes.MeetingCommand.CHAIRMAN_LIVE_TO_MEETING_SEND_RESULT, objects);
                break;
            }
        }
    }

    private void replyEmptyN(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    private ViewState removeVote(ServerStatus status, int voteId, boolean answered) {
        ViewState viewState = new MeetingApi().removeVote(session.getUrl(), voteId);
        if (!answered) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    private ViewState queryMeetingVotes(ServerStatus status, boolean answered) {
        ViewState viewState = new MeetingApi().listVotes(session.getUrl(), hostUser.getMtId(), memberInfo.getUserId().intValue());
        if (!answered) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    public static String getSavedText() {
        return savedText;
    }

    private void onIncomingCall(ServerStatus status) {
        int answerMode = phone.getAnswerMode();
        // 1 为自动应答
        if (answerMode == 1) {
            phone.answerCall(true);
        } else {
            String caller = status.getTitle();
            ViewState viewState = new ViewState();
            viewState.setData(caller);
            viewState.setExtra(caller);
            sendResult(status, viewState);
        }
    }

    /**
     * 流量控制：根据本端在布局中的位置设置编码码率
     */
    private void applyFlowControl(ServerStatus status) {
        MemberList memberList = (MemberList) status.getData();
        if (phone.isFlowControlEnabled()) {
            List<Member> members = memberList.getMembers();
            MeetingInfo currentCall = MeetingController.getInstance().getCurrentCall();
            if (currentCall != null) {
                long localId = currentCall.getLocalId();
                int layout = memberList.getId();
                for (Member member : members) {
                    if (member.getMemberId() == localId) {
                        int position = member.getPosition();
                        int kbps;
                        // Worked examples: layout 1 at position 0 gets 2048 kbps, and at any other
                        // position 512. Layout 8 gives 1024 to positions 0 to 3 and 384 to the
                        // rest. Unknown layouts fall back to 384.
                        switch (layout) {
                            case 0:
                                kbps = 2048;
                                break;
                            case 1:
                            case 5:
                            case 6:
                                kbps = position == 0 ? 2048 : 512;
                                break;
                            case 2:
                                kbps = 1536;
                                break;
                            case 3:
                            case 4:
                                kbps = 1024;
                                break;
                            case 7:
                            case 11:
                                kbps = position == 0 ? 2048 : 384;
                                break;
                            case 8:
                                kbps = position >= 0 && position <= 3 ? 1024 : 384;
                                break;
                            case 10:
                                kbps = position == 4 || position == 5 ? 1536 : 384;
                                break;
                            case 12:
                                kbps = position == 5 ? 2048 : 384;
                                break;
                            case 14:
                                kbps = position == 0 ? 1024 : 384;
                                break;
                            default:
                                kbps = 384;
                                break;
                        }
                        // The rate is applied only when the local member is found in the list. The
                        // member list is reported back either way.
                        MediaEngine.getInstance().setEncoderOption(0, kbps);
                        break;
                    }
                }
            }
        }
        ViewState viewState = new ViewState();
        viewState.setData(memberList);
        sendResult(status, viewState);
    }

    /**
     * A positive count first removes that shared file, then lists the images.
     */
    private ViewState uploadShareFile(ServerStatus status) {
        String saveName = status.getTitle();
        MeetingApi api = new MeetingApi();
        int fileId = status.getCount();
        if (fileId > 0) {
            api.removeShareFile(session.getUrl(), fileId);
        }
        ViewState viewState = api.uploadShareFile(session.getUrl(), hostUser.getMtId(), saveName, memberInfo.getUserId().intValue());
        sendResult(status, viewState);
        return viewState;
    }

    private ViewState stopSign(ServerStatus status, int signId, boolean answered) {
        ViewState viewState = new MeetingApi().stopSign(session.getUrl(), signId);
        if (!answered) {
            sendResult(status, viewState);
        }
        return viewState;
    }

    private void onIncomingVcsCall(ServerStatus status) {
        int answerMode = phone.getAnswerMode();
        String address = status.getSubtitle();
        // Addresses without a VCS or H323 prefix are treated as VCS.
        if (!address.startsWith("VCS") && !address.startsWith("H323")) {
            address = "VCS:" + address;
        }
        // 1 为自动应答，0 为手动应答
        if (answerMode == 1) {
            MeetingController.getInstance().parseCallerAddress(address);
            phone.makeCall(address);
        } else if (answerMode == 0) {
            ViewState viewState = new ViewState();
            viewState.setData(status.getTitle());
            viewState.setExtra(address);
            sendResult(status, viewState);
        }
    }

    private void replyCopy(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    private void registerUser(ServerStatus status) {
        VcsUser user = (VcsUser) status.getData();
        sendResult(status, new MeetingApi().userRegister(session.getUrl(), user));
    }

    /**
     * Creates the singleton and its 100-entry pending queue on first use. The constructor starts
     * the worker thread.
     */
    public static MeetingMsgQueue getInstance() {
        if (instance == null) {
            instance = new MeetingMsgQueue();
            pending = new ArrayBlockingQueue<ServerStatus>(100);
        }
        return instance;
    }

    private ViewState stopVote(ServerStatus status, int voteId, boolean answered) {
        ViewState responseStatus = new MeetingApi().stopVote(session, voteId);
        if (!answered) {
            sendResult(status, responseStatus);
        }
        return responseStatus;
    }

    private void replyEmptyG(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    /**
     * TELEMEDICINE devices get no reply for this message. The same rule applies in replyAccess and
     * startHostSession.
     */
    private void replyTelemedicine(ServerStatus requestStatus) {
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            return;
        }
        ViewState viewState = new ViewState();
        viewState.setData(Long.valueOf(requestStatus.getTimestamp()));
        sendResult(requestStatus, viewState);
    }

    private void replyEmptyH(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    private void startHostSession(ServerStatus requestStatus) {
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            return;
        }
        sendResult(requestStatus, new ViewState());
    }

    public static MeetingInfo getHostUser() {
        return hostUser;
    }

    private void replyEmptyI(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    private void startStandardMeeting(ServerStatus requestStatus) {
        String title = requestStatus.getTitle();
        String mtId = requestStatus.getSubtitle();
        hostUser = new MeetingInfo();
        hostUser.setMtId(mtId);
        hostUser.setNumber(title);
        MeetingController.getInstance().joinLiveRoom(MeetingTypes.MeetingState.STANDARD, mtId);
        ViewState viewState = new ViewState();
        viewState.setData(hostUser);
        sendResult(requestStatus, viewState);
    }

    /**
     * Clears the host and chairman id so that a later fetchChairman waits for a new setHost.
     */
    private void endSession(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(Integer.valueOf(requestStatus.getCount()));
        scheduleRefresh();
        hostUser = null;
        pendingHostId = -1;
        sendResult(requestStatus, viewState);
    }

    private void setDisplayMode(ServerStatus requestStatus) {
        MediaEngine.getInstance().handleMediaCommand(requestStatus.getCount());
    }

    public static String getSavedAddress() {
        return savedAddress;
    }

    /**
     * The count is used as an ordinal of ConnectionProtocol. An H323 mode also joins the call
     * room.
     */
    private void changeTerminalMode(ServerStatus requestStatus) {
        terminalMode = MeetingTypes.ConnectionProtocol.values()[requestStatus.getCount()];
        if (terminalMode == MeetingTypes.ConnectionProtocol.H323) {
            MeetingController.getInstance().joinLiveRoom(MeetingTypes.MeetingState.CALL, "");
        }
        sendResult(requestStatus, new ViewState());
    }

    private void setMediaMode(ServerStatus requestStatus) {
        MediaEngine.getInstance().handleMediaCommand(requestStatus.getCount());
    }

    public static ServerConfig getSession() {
        return session;
    }

    private void createQuickMeeting(ServerStatus requestStatus) {
        boolean instant = requestStatus.getEnabled();
        ConnectionInfo params = (ConnectionInfo) requestStatus.getData();
        ITCMeetingLiveResult result = new ITCMeetingLiveResult();
        ViewState viewState = new ViewState();
        viewState.setExtra(Boolean.valueOf(instant));
        // A user id of -1 means the account lookup has not completed yet. Both that case and no
        // login report 13000.
        if (memberInfo != null && memberInfo.getUserId().intValue() != -1) {
            phone.createQuickMeeting(session.isSecure(), session.getHost(), session.getPort(), params.getChairmanPassword(), params.getMeetingId(), params.getMeetingPassword(), params.getLivePassword(),
                    params.getName(), params.getStartTime(), params.getEndTime(), params.getMembers(), memberInfo.getUserId(), instant, result);
            int i = result.getCode();
            viewState.setEnabled(i == 0);
            // Success is reported as 0, and a failure code c becomes c + 10000.
            viewState.setStatus(i == 0 ? 0 : i + 10000);
        } else {
            viewState.setEnabled(false);
            viewState.setStatus(13000);
        }
        viewState.setData(result);
        sendResult(requestStatus, viewState);
    }

    /*
     * 更新服务器配置
     * */
    private void updateRoomConfig(ServerStatus requestStatus) {
        boolean secure = requestStatus.getEnabled();
        int newPort = requestStatus.getCount();
        String newToken = requestStatus.getTitle();
        if (session == null) {
            return;
        }
        MeetingController controller = MeetingController.getInstance();
        DeviceConfig configFile = controller.getConfigFile();
        if (newPort != configFile.getPort().intValue()) {
            DeviceConfig deviceConfig = new DeviceConfig();
            deviceConfig.setPort(Integer.valueOf(newPort));
            controller.applyConfig(deviceConfig);
        }
        session.setScheme(secure ? "https" : "http");
        session.setPort(newPort);
        session.setToken(newToken);
        session.setVerbose(true);
        MeetingApi api = new MeetingApi();
        Logger.debugIf(debug, logTag, "流程1");
        // A user id of -1 means the earlier account lookup did not finish. It is retried here with
        // the new URL.
        if (memberInfo != null && memberInfo.getUserId().intValue() == -1) {
            Logger.debugIf(debug, logTag, "流程2" + session.getUrl() + " -- " + configFile.getAccount() + " -- " + memberInfo.getAvatar());
            ViewState viewState = api.getUserByAccount(session.getUrl(), configFile.getAccount(), memberInfo.getAvatar());
            if (viewState.isEnabled()) {
                VcsUser result = (VcsUser) viewState.getData();
                Logger.debugIf(debug, logTag, result.toString());
                memberInfo.setUserId(result.getUserId());
                memberInfo.setPhoneOrEmail(result.getPhoneOrEmail());
                memberInfo.setAvatar(result.getAvatar());
                memberInfo.setBitmap(result.getBitmap());
            } else {
                Logger.debugIf(debug, logTag, "流程2，请求用户信息失败");
            }
        }
        Logger.debugIf(debug, logTag, "流程3");
        if (memberInfo != null) {
            Logger.debugIf(debug, logTag, "流程3," + memberInfo.toString());
        }
        // Only compression and retry settings are taken from the server config.
        ViewState viewState = api.getServerConfig(session);
        if (viewState.isEnabled()) {
            ServerConfig config = (ServerConfig) viewState.getData();
            session.setCompress(config.isCompress());
            session.setRetry(config.isRetry());
            session.setRetryCount(config.getRetryCount());
        }
    }

    private void replyRaw(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    private void fetchLiveAddress(ServerStatus requestStatus) {
        MeetingInfo info = MeetingController.getInstance().getCurrentCall();
        if (info == null) {
            return;
        }
        String hostId = info.getMtId();
        ITCMeetingLiveResult poll = new ITCMeetingLiveResult();
        phone.getConferenceLiveAddress(session.isSecure(), session.getHost(), session.getPort(), hostId, "", poll);
        ViewState viewState = new ViewState();
        int code = poll.getCode();
        if (code != 0) {
            code += 10000;
            poll.setCode(code);
        }
        viewState.setData(poll);
        sendResult(requestStatus, viewState);
    }

    /**
     * Action 0 downloads to the download directory with the given name. Action 1 uses the caption
     * as the target directory. Any other action takes URL and name from the FileItem payload.
     */
    private void downloadOrCopyFile(ServerStatus requestStatus) {
        int action = requestStatus.getCount();
        String url;
        String pathName;
        String fileName;
        if (action == 0) {
            url = requestStatus.getTitle();
            fileName = requestStatus.getSubtitle();
            pathName = AppConstants.StoragePath.DOWNLOAD_DIR;
        } else if (action == 1) {
            url = requestStatus.getTitle();
            String destName = requestStatus.getSubtitle();
            downloadFile(requestStatus, url, requestStatus.getCaption(), destName, true);
            return;
        } else {
            FileItem myFileItem = (FileItem) requestStatus.getData();
            url = myFileItem.getDownloadUrl();
            pathName = AppConstants.StoragePath.DOWNLOAD_DIR;
            fileName = myFileItem.getName();
        }
        downloadFile(requestStatus, url, pathName, fileName, true);
    }

    private void replyEmptyAck(ServerStatus messageStatus) {
        sendResult(messageStatus, new ViewState());
    }

    private void updateMeetingAddress(ServerStatus requestStatus) {
        String meetingNumber = requestStatus.getTitle();
        String meetingIdString = requestStatus.getSubtitle();
        boolean paramBoolean = requestStatus.getEnabled();
        // A session supplied with the request has its host resolved. Otherwise the shared session
        // is used as is.
        ServerConfig session = (ServerConfig) requestStatus.getData();
        if (session == null) {
            session = MeetingMsgQueue.session;
        } else {
            session.setHost(SystemUtils.resolveHost(session.getHost()));
        }
        ITCMeetingLiveResult result = new ITCMeetingLiveResult();
        if (!SystemUtils.isEmpty(meetingNumber)) {
            result.setMeetingNumber(meetingNumber);
        } else if (!SystemUtils.isEmpty(meetingIdString)) {
            result.setMeetingId(meetingIdString);
        }
        ViewState status = new ViewState();
        // A nonzero return from the native call itself reports a plain 10000. A server code in the
        // result is offset by 10000.
        if (phone.getConferenceLiveAddress(session.isSecure(), session.getHost(), session.getPort(), meetingIdString, meetingNumber, result) == 0) {
            int i = result.getCode();
            if (i == 0) {
                status.setEnabled(true);
            } else {
                status.setEnabled(false);
                i += 10000;
            }
            status.setStatus(i);
        } else {
            status.setEnabled(false);
            status.setStatus(10000);
        }
        status.setData(result);
        status.setExtra(Boolean.valueOf(paramBoolean));
        sendResult(requestStatus, status);
    }

    private void replyEmptyO(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    public static VcsUser getMember() {
        return memberInfo;
    }

    private void getMediaInfo(ServerStatus status) {
        MeetingTypes.MediaType2 type = (MeetingTypes.MediaType2) status.getData();
        ITCMediaInfo info1 = new ITCMediaInfo();
        ITCMediaInfo info2 = new ITCMediaInfo();
        phone.getMediaInformation(type.ordinal(), info1, info2);
        ViewState status2 = new ViewState();
        status2.setData(info1);
        status2.setExtra(info2);
        sendResult(status, status2);
    }

    private void setSavedAddress(ServerStatus status) {
        savedAddress = status.getTitle();
        ViewState viewState = new ViewState();
        viewState.setData(savedAddress);
        sendResult(status, viewState);
    }

    /**
     * 排队一次版本检查请求
     */
    private void requestRefresh() {
        ServerStatus emptyStatus = new ServerStatus();
        emptyStatus.setEnabled(false);
        emptyStatus.setMode(301);
        enqueue(emptyStatus);
    }

    private void replyNetworkConfig(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    private void setQosLayout(ServerStatus requestStatus) {
        int layout = requestStatus.getCount();
        int paramIndex = requestStatus.getIndex();
        MediaEngine.getInstance().setEncoderOption(layout, paramIndex);
    }

    private static void markRunning() {
        queueActive = true;
    }

    /**
     * Forced checks always post the server response. Otherwise a reply is sent only for a valid
     * response whose version code is above the local one.
     */
    private void checkUpdate(ServerStatus resultCode) {
        MeetingApi api = new MeetingApi();
        boolean forceUpdate = resultCode.getEnabled();
        ViewState responseStatus = api.getAppVersion(session.getUrl());
        //如果不是强制更新
        if (!forceUpdate) {
            if (!responseStatus.isEnabled()) {
                return;
            }
            //如果服务器版本号小于等于本机版本号，不升级
            AppVersion appVersion = (AppVersion) responseStatus.getData();
            if (appVersion == null || appVersion.getVersionCode() <= SystemUtils.getDeviceScale()) {
                return;
            }
        }
        sendResult(resultCode, responseStatus);
    }

    /**
     * Only MT03 and MT03B terminals in IDLE mode react, and only to type 0 messages with a higher
     * version code. Parse errors are printed and ignored.
     */
    private void checkAppVersion(ServerStatus resultCode) {
        if (terminalMode == MeetingTypes.ConnectionProtocol.IDLE
                && (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) {
            String msg = resultCode.getTitle();
            try {
                JSONObject data = new JSONObject(msg).getJSONObject("data");
                if (data.getInt("type") != 0) {
                    return;
                }
                int versionCode = data.getInt("version_code");
                AppVersion info = new AppVersion();
                info.setVersionInfo(data.getString("version_info"));
                // 服务端的版本号不高于当前版本号时不提示
                if (versionCode <= SystemUtils.getDeviceScale()) {
                    return;
                }
                info.setVersionCode(versionCode);
                String url = session.getUrl();
                // App and description paths from the message are relative and get the session URL
                // as prefix.
                info.setAppUrl(url + data.getString("app_url"));
                info.setAppSize(data.getLong("app_size"));
                info.setDescribeUrl(url + data.getString("describe_url"));
                ViewState viewState = new ViewState();
                viewState.setData(info);
                sendResult(resultCode, viewState);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void markIdle() {
        queueActive = false;
    }

    private void sendVerificationCode(ServerStatus status) {
        int action = status.getCount();
        int method = status.getIndex();
        String phone = status.getTitle();
        sendResult(status, new MeetingApi().sendVerificationCode(session.getUrl(), action, method, phone));
    }

    private void replyMessage(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    /**
     * The session is replaced only on success. The result is posted either way.
     */
    private void loginCloud(ServerStatus status) {
        ViewState result = new MeetingApi().verifyVersion("www.conference-server.example");
        if (result.isEnabled()) {
            session = (ServerConfig) result.getData();
        }
        sendResult(status, result);
    }

    private void replyCodeWithText(ServerStatus requestStatus) {
        int mode = requestStatus.getCount();
        int code = mode != 0 ? mode + 10000 : mode;
        String text = requestStatus.getTitle();
        ViewState viewState = new ViewState();
        viewState.setData(Integer.valueOf(code));
        viewState.setExtra(text);
        sendResult(requestStatus, viewState);
    }

    /*
     * json解析的通知消息
     * */
    private synchronized void dispatchRequest(ServerStatus status) {
        int mode = status.getMode();
        if (mode == 1) {
            onIncomingCall(status);
        } else if (mode == 2) {
            onIncomingVcsCall(status);
        } else if (mode == 6) {
            changeTerminalMode(status);
        } else if (mode == 7) {
            endSession(status);
        } else if (mode == 4) {
            sendMeetingList(status);
        } else if (mode == 101) {
            loginDefault();
        } else if (mode == 400) {
            downloadOrCopyFile(status);
        } else if (mode == 600) {
            replyResultValue(status);
        } else if (mode == 700) {
            uploadSiteSnapshot(status);
        } else if (mode == 21) {
            replyAccess(status);
        } else if (mode == 22) {
            loginUser(status);
        } else if (mode == 23) {
            setHost(status);
        } else if (mode == 24) {
            replyTelemedicine(status);
        } else if (mode == 25) {
            startHostSession(status);
        } else if (mode == 26) {
            replyDialTarget(status);
        } else if (mode == 27) {
            setMemberAudio(status);
        } else if (mode == 28) {
            applySpeech(status);
        } else if (mode == 29) {
            getMediaInfo(status);
        } else if (mode == 30) {
            applyFlowControl(status);
        } else if (mode == 31) {
            setCurrentName(status);
        } else if (mode == 32) {
            setSavedAddress(status);
        } else if (mode == 33) {
            replyMessage(status);
        } else if (mode == 34) {
            checkAppVersion(status);
        } else if (mode == 35) {
            setDisplayMode(status);
        } else if (mode == 36) {
            replyFlag(status);
        } else if (mode == 37) {
            updateRoomConfig(status);
        } else if (mode == 38) {
            replyCodeWithText(status);
        } else if (mode == 39) {
            replyAdjusted(status);
        } else if (mode == 40) {
            sendMemberToLive(status);
        } else if (mode == 41) {
            moveMemberToLive(status);
        } else if (mode == 42) {
            refreshLiveMembers(status);
        } else if (mode == 43) {
            notifyLiveToMeetingSend(status);
        } else if (mode == 44) {
            notifyLiveToMeetingChange(status);
        } else if (mode == 45) {
            replyString(status);
        } else if (mode == 46) {
            answerLiveMember(status);
        } else if (mode == 47) {
            joinRoom(status);
        } else if (mode == 48) {
            replyEmptyO(status);
        } else if (mode == 49) {
            fetchLiveAddress(status);
        } else if (mode == 50) {
            setMediaMode(status);
        } else if (mode == 51) {
            replyCopy(status);
        } else if (mode == 52) {
            handleServerPush(status);
        } else if (mode == 53) {
            replyEmptyP(status);
        } else if (mode == 54) {
            startStandardMeeting(status);
        } else if (mode == 55) {
            setQosLayout(status);
        } else if (mode == 220) {
            addSign(status, (License) status.getData(), false);
        } else if (mode == 221) {
            listSigns(status, false);
        } else if (mode == 222) {
            signDocument(status, false);
        } else if (mode == 223) {
            getSign(status, status.getCount(), false);
        } else if (mode == 224) {
            removeSign(status, status.getCount(), false);
        } else if (mode == 225) {
            stopSign(status, status.getCount(), false);
        } else if (mode == 226) {
            writeRemoteLog(status);
        } else if (mode == 300) {
            loginCloud(status);
        } else if (mode == 301) {
            checkUpdate(status);
        } else if (mode == 302) {
            applyConfig(status);
        } else if (mode == 303) {
            logoutVcs(status);
        } else if (mode == 304) {
            listEnterpriseMembers(status, false, status.getCount());
        } else if (mode == 305) {
            updateMember(status);
        } else if (mode == 306) {
            sendVerificationCode(status);
        } else if (mode == 307) {
            registerUser(status);
        } else if (mode == 308) {
            listLives(status);
        } else if (mode == 309) {
            getEnterprise(status, false);
        } else if (mode == 310) {
            listMeetingMembers(status);
        } else if (mode == 311) {
            listOptionalMembers(status);
        } else if (mode == 312) {
            getLiveInfo(status, false);
        } else if (mode == 500) {
            listWhiteboardInfo(status);
        } else if (mode == 501) {
            listWhiteboardItems(status);
        } else if (mode == 502) {
            modifyWhiteboardPaging(status);
        } else if (mode == 503) {
            modifyWhiteboardBgImage(status);
        } else if (mode == 504) {
            modifyWhiteboardBgColor(status);
        } else if (mode == 505) {
            startShareAux(status);
        } else if (mode == 10) {
            replyIntPair(status);
        } else if (mode == 11) {
            replyEmptyH(status);
        } else if (mode == 12) {
            replyIntArray(status);
        } else if (mode == 13) {
            replyEmptyI(status);
        } else if (mode == 15) {
            waitForLoginState(status);
        } else if (mode == 16) {
            fetchChairman(status);
        } else if (mode == 17) {
            replyWhiteboardText(status);
        } else if (mode == 18) {
            replyWhiteboardPicture(status);
        } else if (mode == 19) {
            replyWhiteboardClear(status);
        } else if (mode == 108) {
            listLocalFiles(status);
        } else if (mode == 109) {
            listGalleryImages(status);
        } else if (mode == 110) {
            listMediaFiles(status);
        } else if (mode == 111) {
            replyEmptyAck(status);
        } else if (mode == 112) {
            replyDelayed(status);
        } else if (mode == 113) {
            replyObject(status);
        } else if (mode == 114) {
            replyContent(status);
        } else if (mode == 115) {
            reconnectWebsocket(status);
        } else if (mode == 117) {
            makeCall(status);
        } else if (mode == 118) {
            listDialTargets(status);
        } else if (mode == 119) {
            replyNoData(status);
        } else if (mode == 120) {
            listFolder(status);
        } else if (mode == 121) {
            syncTerminalMode(status);
        } else if (mode == 122) {
            replyNone(status);
        } else if (mode == 124) {
            replyDataH(status);
        } else if (mode == 125) {
            replyBoolean(status);
        } else if (mode == 126) {
            replyBooleanFlag(status);
        } else if (mode == 127) {
            ignoreMessage();
        } else if (mode == 128) {
            replyTimestamp(status);
        } else if (mode == 129) {
            replyPath(status);
        } else if (mode == 130) {
            joinMeeting(status);
        } else if (mode == 131) {
            updateMeetingAddress(status);
        } else if (mode == 132) {
            createQuickMeeting(status);
        } else if (mode == 133) {
            replyStatus(status);
        } else if (mode == 134) {
            stopMeeting(status);
        } else if (mode == 135) {
            removeMeeting(status);
        } else if (mode == 136) {
            replyTriple(status);
        } else if (mode == 137) {
            replyEmptyAckG(status);
        } else if (mode == 138) {
            replyEmptyG(status);
        } else if (mode == 139) {
            replyData(status);
        } else if (mode == 140) {
            replyRaw(status);
        } else if (mode == 141) {
            listImageFiles(status);
        } else if (mode == 142) {
            replyPayload(status);
        } else if (mode == 143) {
            replyNetworkConfig(status);
        } else if (mode == 144) {
            replyResult(status);
        } else if (mode == 145) {
            replyIdle(status);
        } else if (mode == 146) {
            replyAck(status);
        } else if (mode == 147) {
            replyEmptyN(status);
        } else if (mode == 148) {
            replyWithData(status);
        } else if (mode == 200) {
            queryFileShares(status, false);
        } else if (mode == 201) {
            removeFileShare(status, status.getCount(), false);
        } else if (mode == 202) {
            uploadShareFile(status);
        } else if (mode == 210) {
            addVote(status, (Vote) status.getData(), false);
        } else if (mode == 211) {
            queryMeetingVotes(status, false);
        } else if (mode == 212) {
            getVote(status, status.getCount(), false);
        } else if (mode == 213) {
            userVote(status, status.getCount(), (List<Integer>) status.getData(), false);
        } else if (mode == 214) {
            listOptionUsers(status, status.getCount(), status.getIndex(), false);
        } else if (mode == 215) {
            removeVote(status, status.getCount(), false);
        } else if (mode == 216) {
            stopVote(status, status.getCount(), false);
        } else {
            enqueue(status);
        }
    }

    private void replyEmptyP(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    private void replyContent(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    /**
     * 处理服务器推送的消息
     */
    private void handleServerPush(ServerStatus status) {
        ViewState result = new ViewState();
        try {
            String content = status.getTitle();
            // The count is used as an ordinal of ContentSource. An out-of-range value throws and
            // is swallowed by the catch.
            MeetingTypes.ContentSource contentSource = MeetingTypes.ContentSource.values()[status.getCount()];
            JSONObject object = new JSONObject(content);
            int type = object.getInt("type");
            if (type == 10001) {
                // 轮询消息
                MeetingController controller = MeetingController.getInstance();
                JSONObject message = new JSONObject();
                String meetingId = controller.getMeetingId();
                String pollId = object.getString("id");
                // The local meeting id follows the poll id before the mode checks, even when the
                // poll is then ignored.
                if (!pollId.equals(meetingId)) {
                    controller.setMeetingId(pollId);
                }
                int targetMode = object.getInt("mode");
                //0为会议轮询，终端状态必须为空闲
                if (targetMode == 0 && terminalMode != MeetingTypes.ConnectionProtocol.IDLE) {
                    SystemUtils.logDebug("111,RECEIVE_POLLING,mode==>" + targetMode + ";;terminalMode==>" + terminalMode);
                    return;
                }
                //1为直播轮询，终端状态必须为直播
                if (targetMode == 1 && terminalMode != MeetingTypes.ConnectionProtocol.LIVE) {
                    SystemUtils.logDebug("222,RECEIVE_POLLING,mode==>" + targetMode + ";;terminalMode==>" + terminalMode);
                    return;
                }
                //2为私有轮询，终端状态必须为VCS
                if (targetMode == 2 && terminalMode != MeetingTypes.ConnectionProtocol.VCS) {
                    SystemUtils.logDebug("333,RECEIVE_POLLING,mode==>" + targetMode + ";;terminalMode==>" + terminalMode);
                    return;
                }
                //3和4需要终端状态为H323
                if (targetMode != 3 && targetMode != 4) {
                    SystemUtils.putJson(message, "type", Integer.valueOf(10001));
                    SystemUtils.putJson(message, "id", controller.getMeetingId());
                    controller.sendWebsocketMessage(message.toString());
                    return;
                }
                if (terminalMode != MeetingTypes.ConnectionProtocol.H323) {
                    SystemUtils.logDebug("444,RECEIVE_POLLING,mode==>" + targetMode + ";;terminalMode==>" + terminalMode);
                    return;
                }
                SystemUtils.putJson(message, "type", Integer.valueOf(10001));
                SystemUtils.putJson(message, "id", controller.getMeetingId());
                controller.sendWebsocketMessage(message.toString());
                return;
            }
            if (type == 2011) {
                // 白板背景图片，本地没有时先下载
                String bgImage = object.getString("bg_image");
                if (!SystemUtils.isEmpty(bgImage)) {
                    String bgName = object.getString("bg_image_name");
                    String bgDir = AppConstants.StoragePath.WHITEBOARD_BG_DIR;
                    String bgPath = bgDir + bgName;
                    // The file name comes from the pushed JSON, so it is downloaded or read only
                    // if it resolves inside the whiteboard background directory.
                    if (isInsideDir(bgDir, bgPath)) {
                        if (!new File(bgPath).exists()) {
                            downloadFile(status, session.getUrl() + bgImage, bgDir, bgName, false);
                        }
                        // Checked again after the download attempt. A failed download leaves the
                        // tag unset and the push is still forwarded.
                        if (new File(bgPath).exists()) {
                            result.setTag(Drawable.createFromPath(bgPath));
                        }
                    }
                }
            } else {
                if (type == 20000) {
                    TerminalSettings.getInstance().sendSettings(object);
                    return;
                }
                if (type == 20001) {
                    TerminalSettings.getInstance().saveSettings(object);
                    return;
                }
                if (type == 2014) {
                    int port = object.getInt("port");
                    DeviceConfig config = new DeviceConfig();
                    config.setPort(Integer.valueOf(port));
                    MeetingController.getInstance().applyConfig(config);
                    return;
                }
            }
            result.setData(object);
            result.setExtra(contentSource);
            sendResult(status, result);
        } catch (Exception ex) {
        }
    }

    private void replyEmptyAckG(ServerStatus requestStatus) {
        sendResult(requestStatus, new ViewState());
    }

    /**
     * Resolves both paths canonically and requires the target to start with the directory plus a
     * separator. Example: base /data/bg accepts /data/bg/a.png but rejects /data/bgx/a.png and ../
     * escapes. Resolution failure counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void replyWhiteboardPicture(ServerStatus requestStatus) {
        byte[] picture = (byte[]) requestStatus.getData();
        DrawCommand command = new DrawCommand();
        command.setType(MeetingTypes.DrawAction.PICTURE);
        command.setImage(picture);
        ViewState viewState = new ViewState();
        viewState.setData(command);
        viewState.setExtra(Boolean.valueOf(requestStatus.getEnabled()));
        sendResult(requestStatus, viewState);
    }

    private void joinMeeting(ServerStatus requestStatus) {
        String meetingNumber = requestStatus.getTitle();
        ServerConfig config = (ServerConfig) requestStatus.getData();
        if (config == null) {
            config = session;
        } else {
            config.setHost(SystemUtils.resolveHost(config.getHost()));
        }
        ITCMeetingLiveResult result = new ITCMeetingLiveResult();
        result.setMeetingNumber(meetingNumber);
        ViewState viewState = new ViewState();
        // Same rules as updateMeetingAddress: a native failure gives 10000, and a server code c
        // gives c + 10000.
        if (phone.joinMeeting(config.isSecure(), config.getHost(), config.getPort(), meetingNumber, result) == 0) {
            int code = result.getCode();
            if (code == 0) {
                viewState.setEnabled(true);
            } else {
                viewState.setEnabled(false);
                code += 10000;
            }
            viewState.setStatus(code);
        } else {
            viewState.setEnabled(false);
            viewState.setStatus(10000);
        }
        viewState.setData(result);
        viewState.setExtra(Boolean.valueOf(requestStatus.getEnabled()));
        sendResult(requestStatus, viewState);
    }

    private void replyWhiteboardClear(ServerStatus requestStatus) {
        boolean deleteBackground = requestStatus.getEnabled();
        DrawCommand command = new DrawCommand();
        command.setType(MeetingTypes.DrawAction.CLEAR);
        command.setDeleteBg(deleteBackground);
        ViewState viewState = new ViewState();
        viewState.setData(command);
        // The extra is true only when the count is 1, which sendWhiteboard sets for locally issued
        // clears.
        viewState.setExtra(Boolean.valueOf(requestStatus.getCount() == 1));
        sendResult(requestStatus, viewState);
    }

    private void listDialTargets(ServerStatus status) {
        DataStore history = (DataStore) status.getData();
        ViewState viewState = new ViewState();
        try {
            List<DialTarget> list = history.listCallRecords();
            List<ITCMeeting> meetings = Absphone.getMeetings();
            for (DialTarget target : list) {
                String address = target.getAddress();
                // 去掉协议前缀后与会议地址比较
                String number = address.substring(address.indexOf(":") + 1);
                String password = "";
                for (ITCMeeting meeting : meetings) {
                    if (meeting.getAddress().equals(number)) {
                        target.setDisplayAddress(meeting.getName());
                        password = meeting.getPassword();
                        break;
                    }
                }
                // A target with no matching meeting gets an empty password.
                target.setUri(password);
            }
            viewState.setData(list);
            sendResult(status, viewState);
        } catch (Exception e) {
            history.deleteCallRecordsByType(0);
            history.deleteCallRecordsByType(1);
            viewState.setData(new ArrayList<>());
            sendResult(status, viewState);
        }
    }

    private void replyWhiteboardText(ServerStatus requestStatus) {
        String text = requestStatus.getTitle();
        DrawCommand command = new DrawCommand();
        command.fromJson(text);
        ViewState viewState = new ViewState();
        viewState.setData(command);
        viewState.setExtra(Boolean.valueOf(requestStatus.getEnabled()));
        sendResult(requestStatus, viewState);
    }

    /**
     * Only IMAGE-type files are returned, each with a decoded thumbnail.
     */
    private void listImageFiles(ServerStatus status) {
        ArrayList<FileItem> list = new ArrayList<>();
        FileUtils.collectFiles(new File(AppConstants.StoragePath.CAPTURE_DIR), list, null);
        ArrayList<FileItem> images = new ArrayList<>();
        if (!list.isEmpty()) {
            for (FileItem item : list) {
                if (item.getFileType() != MeetingTypes.FileCategory.IMAGE) {
                    continue;
                }
                item.setThumbnail(SystemUtils.decodeThumbnail(item.getPath()));
                images.add(item);
            }
        }
        ViewState viewState = new ViewState();
        viewState.setData(images);
        sendResult(status, viewState);
    }

    private void replyTriple(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        int count = requestStatus.getCount();
        int index = requestStatus.getIndex();
        boolean enabled = requestStatus.getEnabled();
        viewState.setData(Integer.valueOf(count));
        viewState.setExtra(Integer.valueOf(index));
        viewState.setTag(Boolean.valueOf(enabled));
        sendResult(requestStatus, viewState);
    }

    public void replyWithData(ServerStatus requestStatus) {
        ViewState viewState = new ViewState();
        viewState.setData(requestStatus.getData());
        sendResult(requestStatus, viewState);
    }

    /*
     * 设置终端信息，返回最后一个失败的错误码
     * */
    public int applyTerminalSettings(DeviceState state) {
        String deviceId = state.getDeviceId();
        String localName = phone.getTerminalName();
        int code = 0;
        // A changed terminal name is also pushed to the server as a profile update (mode 305) and
        // announced, but only if the local rename succeeded.
        if (!SystemUtils.isEmpty(deviceId) && !localName.equals(deviceId)) {
            code = phone.setTerminalName(deviceId);
            if (code == 0) {
                ServerStatus status = new ServerStatus();
                status.setMode(305);
                VcsUser user = new VcsUser();
                user.setNickname(deviceId);
                status.setData(user);
                instance.enqueue(status);
                MeetingController.getInstance().sendUserNameMessage(deviceId);
            }
        }
        Boolean enabled = state.isEnabled();
        if (enabled != null) {
            int ret = phone.enableVCSOverWriteLocalUsername(enabled);
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean recording = state.isRecording();
        if (recording != null) {
            int ret = phone.enableHardwareDecoder(recording);
            if (ret != 0) {
                code = ret;
            }
        }
        MeetingTypes.AnswerMode2 answerMode = state.getState();
        if (answerMode != null) {
            int ret = phone.setAnswerMode(answerMode.ordinal());
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean push = state.isPushEnabled();
        if (push != null) {
            int ret = phone.enableAudioRTPOverTCPMode(push);
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean pushLocked = state.isLocked();
        if (pushLocked != null) {
            int ret = phone.enableVideoRTPOverTCPMode(pushLocked);
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean online = state.isOnline();
        if (online != null) {
            int ret = phone.enableExecuteChairmanSyncAction(online);
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean ready = state.isReady();
        if (ready != null) {
            int ret = phone.enableSyncPolling(ready);
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean busy = state.isBusy();
        if (busy != null) {
            int ret = phone.enableFEC(busy);
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean paused = state.isPaused();
        if (paused != null) {
            int ret = phone.enableEliminateMosaic(paused);
            if (ret != 0) {
                code = ret;
            }
        }
        //设置音频处理模块参数
        ITCAudio3A audio3A = state.getAudio3A();
        if (audio3A != null) {
            int ret = phone.setAudioEncoderParameters(audio3A.isAec(), audio3A.isNs(), audio3A.isAgc());
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean connected = state.isConnected();
        if (connected != null) {
            int ret = phone.enableRTPSendPortDetection(connected);
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean visible = state.isVisible();
        if (visible != null) {
            int ret = phone.enableH245Tunneling(visible);
            if (ret != 0) {
                code = ret;
            }
        }
        MeetingTypes.QualityMode mode = state.getMode();
        if (mode != null) {
            //设置RTMP本地缓存秒数
            int ret = mode == MeetingTypes.QualityMode.REALTIME ? 1 : (mode == MeetingTypes.QualityMode.MIDDLE ? 3 : 5);
            ret = phone.setRTMPLocalCacheSec(ret);
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean active = state.isActive();
        if (active != null) {
            int ret = phone.enableAutoAnswerMute(active);
            if (ret != 0) {
                code = ret;
            }
        }
        Boolean verified = state.isVerified();
        if (verified != null) {
            int ret = phone.enableFlowControl(verified);
            if (ret != 0) {
                code = ret;
            }
        }
        return code;
    }

    /**
     * A settings-changed notification is sent only when the native call succeeds.
     */
    public int setGkParams(ITCGkParams params) {
        boolean enable = params.isEnable();
        String ip = params.getIp();
        String e164 = params.getE164();
        String name = params.getName();
        String password = params.getPassword();
        int result = phone.setGKParameters(enable, ip, e164, name, password);
        if (result == 0) {
            SystemUtils.sendMessage(1, null);
        }
        return result;
    }

    /**
     * Synchronous entry point. Each handler gets answered true, and a null status except SIGN_SIGN,
     * whose status (the param) carries the sign, so the ViewState is returned to the caller instead
     * of posted. Types not listed return an empty ViewState.
     */
    public ViewState request(MeetingTypes.RequestCode type, Object param) {
        ViewState result = new ViewState();
        if (type == MeetingTypes.RequestCode.ENTERPRISE_MEMBERS_LIST) {
            result = listEnterpriseMembers(null, true, ((Integer) param).intValue());
        } else if (type == MeetingTypes.RequestCode.VOTE_ADD) {
            result = addVote(null, (Vote) param, true);
        } else if (type == MeetingTypes.RequestCode.VOTE_LIST) {
            result = queryMeetingVotes(null, true);
        } else if (type == MeetingTypes.RequestCode.VOTE_GET) {
            result = getVote(null, ((Integer) param).intValue(), true);
        } else if (type == MeetingTypes.RequestCode.VOTE_VOTE) {
            Object[] args = (Object[]) param;
            result = userVote(null, ((Integer) args[0]).intValue(), (List<Integer>) args[1], true);
        } else if (type == MeetingTypes.RequestCode.VOTE_OPTION_DETAILS) {
            int[] args = (int[]) param;
            result = listOptionUsers(null, args[0], args[1], true);
        } else if (type == MeetingTypes.RequestCode.VOTE_REMOVE) {
            result = removeVote(null, ((Integer) param).intValue(), true);
        } else if (type == MeetingTypes.RequestCode.VOTE_STOP) {
            result = stopVote(null, ((Integer) param).intValue(), true);
        } else if (type == MeetingTypes.RequestCode.SIGN_ADD) {
            result = addSign(null, (License) param, true);
        } else if (type == MeetingTypes.RequestCode.SIGN_LIST) {
            result = listSigns(null, true);
        } else if (type == MeetingTypes.RequestCode.SIGN_SIGN) {
            result = signDocument((ServerStatus) param, true);
        } else if (type == MeetingTypes.RequestCode.SIGN_GET_RECORD) {
            result = getSign(null, ((Integer) param).intValue(), true);
        } else if (type == MeetingTypes.RequestCode.SIGN_REMOVE) {
            result = removeSign(null, ((Integer) param).intValue(), true);
        } else if (type == MeetingTypes.RequestCode.SIGN_STOP) {
            result = stopSign(null, ((Integer) param).intValue(), true);
        } else if (type == MeetingTypes.RequestCode.FILE_SHARES) {
            result = queryFileShares(null, true);
        } else if (type == MeetingTypes.RequestCode.FILE_SHARES_REMOVE) {
            result = removeFileShare(null, ((Integer) param).intValue(), true);
        } else if (type == MeetingTypes.RequestCode.LIVE_INFO_GET) {
            result = getLiveInfo(null, true);
        } else if (type == MeetingTypes.RequestCode.LIVE_INFO_SET) {
            result = setLiveInfo(null, (StreamStatus) param, true);
        } else if (type == MeetingTypes.RequestCode.LIST_ENTERPRISES) {
            result = getEnterprise(null, true);
        }
        return result;
    }

    public void setTerminalMode(MeetingTypes.ConnectionProtocol mode) {
        terminalMode = mode;
    }

    /**
     * 发送白板操作，并把结果放入本地消息队列
     */
    public void sendWhiteboard(DrawCommand command) {
        MeetingTypes.DrawAction type = command.getType();
        JSONObject object;
        ServerStatus status;
        if (type == MeetingTypes.DrawAction.DRAW_LINE) {
            if (command.getPoints().length == 0) {
                return;
            }
            object = new JSONObject();
            SystemUtils.putJson(object, "id", Integer.valueOf(1));
            SystemUtils.putJson(object, "width", Integer.valueOf(command.getWidth()));
            SystemUtils.putJson(object, "height", Integer.valueOf(command.getHeight()));
            StringBuilder builder = new StringBuilder();
            for (ScaledRect point : command.getPoints()) {
                builder.append(point.toString());
                builder.append(";");
            }
            // Points are joined with ";" and the trailing separator is removed, e.g. "p1;p2".
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            SystemUtils.putJson(object, "point", builder.toString());
            // Line width is halved for the wire, e.g. 8 becomes size 4, and 7 becomes 3 by integer
            // division.
            SystemUtils.putJson(object, "size", Integer.valueOf(command.getSize() / 2));
            SystemUtils.putJson(object, "color", Integer.valueOf(command.getColor()));
            phone.sendWhiteboardMessage(object.toString().getBytes());
            status = new ServerStatus();
        } else if (type == MeetingTypes.DrawAction.PICTURE) {
            byte[] picture = command.getImage();
            if (picture == null) {
                return;
            }
            phone.sendWhiteboardBackgroundPicture(picture);
            ServerStatus pictureStatus = new ServerStatus();
            pictureStatus.setMode(18);
            pictureStatus.setEnabled(true);
            pictureStatus.setData(picture);
            instance.enqueue(pictureStatus);
            return;
        } else if (type == MeetingTypes.DrawAction.ERASE) {
            object = new JSONObject();
            SystemUtils.putJson(object, "id", Integer.valueOf(2));
            SystemUtils.putJson(object, "width", Integer.valueOf(command.getWidth()));
            SystemUtils.putJson(object, "height", Integer.valueOf(command.getHeight()));
            // Erase needs at least two points: the first is the start and the second the end.
            // Coordinates are rounded with rint.
            ScaledRect[] points = command.getPoints();
            ScaledRect start = points[0];
            SystemUtils.putJson(object, "start_x", Double.valueOf(Math.rint(start.getX())));
            SystemUtils.putJson(object, "start_y", Double.valueOf(Math.rint(start.getY())));
            ScaledRect end = points[1];
            SystemUtils.putJson(object, "end_x", Double.valueOf(Math.rint(end.getX())));
            SystemUtils.putJson(object, "end_y", Double.valueOf(Math.rint(end.getY())));
            phone.sendWhiteboardMessage(object.toString().getBytes());
            status = new ServerStatus();
        } else {
            if (type == MeetingTypes.DrawAction.CLEAR) {
                boolean deleteBackground = command.getDeleteBg();
                JSONObject clearObject = new JSONObject();
                SystemUtils.putJson(clearObject, "id", Integer.valueOf(3));
                SystemUtils.putJson(clearObject, "delete_bg", Boolean.valueOf(deleteBackground));
                phone.sendWhiteboardMessage(clearObject.toString().getBytes());
                ServerStatus clearStatus = new ServerStatus();
                clearStatus.setMode(19);
                // A count of 1 marks the clear as local. replyWhiteboardClear turns it into the
                // extra flag.
                clearStatus.setCount(1);
                clearStatus.setEnabled(deleteBackground);
                instance.enqueue(clearStatus);
                phone.clearWhiteboard(deleteBackground);
            }
            return;
        }
        status.setMode(17);
        status.setEnabled(true);
        status.setTitle(object.toString());
        instance.enqueue(status);
    }

    public void setEventListener(EventHandler listener) {
        eventListener = listener;
    }

    public void setResponseListener(ResultListener listener) {
        responseListener = listener;
    }

    /**
     * Runs on the handler side with the {status, result} pair built by sendResult.
     */
    @Override
    public void onMessage(Message message) {
        Object[] obj = (Object[]) message.obj;
        ServerStatus status = (ServerStatus) obj[0];
        ViewState result = (ViewState) obj[1];
        // 处理失败的消息重新入队
        if (responseListener.onResult(message.what, result) == MeetingTypes.OperationResult.FAILED) {
            enqueue(status);
        }
    }

    /**
     * 连接通道
     */
    public synchronized void connectWebsocket() {
        if (phone.isWebsocketConnected()) {
            return;
        }
        SystemClock.sleep(1000);
        if (phone.isWebsocketConnected()) {
            return;
        }
        String host = session.getHost();
        if (SystemUtils.isEmpty(host)) {
            return;
        }
        MeetingController controller = MeetingController.getInstance();
        String machineCode = controller.getConfigFile().getMachineCode();
        DeviceState deviceState = controller.getLayoutInfo();
        String localName = phone.getTerminalName();
        try {
            // The terminal name is URL-encoded because it goes into the query string. If encoding
            // fails, the raw name is used.
            localName = URLEncoder.encode(localName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder route = new StringBuilder();
        route.append("/websocket");
        route.append("?uuid=").append(machineCode);
        route.append("&model=").append(SystemUtils.getDeviceName());
        route.append("&version=").append(deviceState.getStatusText());
        route.append("&platform=").append("3");
        route.append("&name=").append(localName);
        route.append("&ip=").append(session.getHost());
        phone.websocketConnect(host, session.getPort(), route.toString(), session.isSecure());
    }

    public ITCGkParams getGkParams() {
        ITCGkParams params = new ITCGkParams();
        phone.getGKParameters(params);
        return params;
    }

    /**
     * Adds a message for the worker thread. Unknown modes, messages that failed in onMessage, and
     * deferred handlers all come back through here.
     */
    public void enqueue(ServerStatus status) {
        try {
            // 队列已满时丢弃最早的消息
            if (pending.size() >= 100) {
                pending.poll();
            }
            pending.put(status);
            // The latest mode 143 payload is remembered as lastState at enqueue time, before the
            // worker gets to it.
            if (status.getMode() == 143) {
                lastState = (NetworkConfig) status.getData();
            }
            // Wakes the worker loop. If this flag is not set, queued messages wait until the next
            // enqueue.
            markRunning();
        } catch (Exception e) {
        }
    }

    /**
     * The session counts as overloaded at a timeout value of 400 or more.
     */
    public boolean isOverloaded() {
        return session.getTimeout() >= 400;
    }

    public NetworkConfig getLastState() {
        return lastState;
    }

    /**
     * Returns the session timeout value, or 0 when no session exists.
     */
    public int getSessionCount() {
        ServerConfig config = session;
        if (config == null) {
            return 0;
        }
        return config.getTimeout();
    }

    public DeviceState getTerminalSettings() {
        DeviceState localTerminalInfo = new DeviceState();
        localTerminalInfo.setDeviceId(phone.getTerminalName());
        localTerminalInfo.setEnabled(Boolean.valueOf(phone.getVCSOverWriteLocalUsernameStatus()));
        localTerminalInfo.setRecording(Boolean.valueOf(phone.isHardwareDecodeEnabled()));
        localTerminalInfo.setState(phone.getAnswerMode());
        localTerminalInfo.setPushEnabled(Boolean.valueOf(phone.getAudioRTPOverTCPStatus()));
        localTerminalInfo.setLocked(Boolean.valueOf(phone.getVideoRTPOverTCPStatus()));
        localTerminalInfo.setStatusText(phone.getAppVersion());
        localTerminalInfo.setOnline(Boolean.valueOf(phone.getExecuteChairmanSyncActionStatus()));
        localTerminalInfo.setReady(Boolean.valueOf(phone.getSyncPollingStatus()));
        localTerminalInfo.setBusy(Boolean.valueOf(phone.isFECEnabled()));
        localTerminalInfo.setPaused(Boolean.valueOf(phone.getEliminateMosaicStatus()));
        ITCAudio3A audioInfo = new ITCAudio3A();
        phone.getAudioEncoderParameters(audioInfo);
        localTerminalInfo.setAudio3A(audioInfo);
        localTerminalInfo.setConnected(Boolean.valueOf(phone.isRTPSendPortDetectionEnabled()));
        localTerminalInfo.setVisible(Boolean.valueOf(phone.isH245TunnelingEnabled()));
        localTerminalInfo.setActive(Boolean.valueOf(phone.isAutoAnswerMuteEnabled()));
        localTerminalInfo.setVerified(Boolean.valueOf(phone.isFlowControlEnabled()));
        int i = phone.getRTMPLocalCacheSec();
        // 设置RTMP延迟
        localTerminalInfo.setMode(i == 1 ? MeetingTypes.QualityMode.REALTIME
                : (i == 3 ? MeetingTypes.QualityMode.MIDDLE : MeetingTypes.QualityMode.FLUENT));
        return localTerminalInfo;
    }

    public MeetingTypes.ConnectionProtocol getTerminalMode() {
        return terminalMode;
    }

    /**
     * Worker loop that drains the pending queue one message per 100 ms tick. Every 200 ticks
     * (about 20 seconds) it skips dequeuing and instead runs a connection and login check.
     */
    @Override
    public void run() {
        //noinspection InfiniteLoopStatement
        while (true) {
            SystemClock.sleep(100);
            int ticks = idleTicks;
            // 每 200 次循环检查一次连接和登录状态
            if (ticks >= 200) {
                idleTicks = 0;
                ServerStatus emptyStatus = new ServerStatus();
                emptyStatus.setMode(115);
                // This is dispatched directly, not enqueued, so the check runs even when the queue
                // is full or idle. Mode 115 goes to reconnectWebsocket.
                dispatchRequest(emptyStatus);
                ServerConfig config = session;
                //verbose为false的时候，表示本端机没有正常登录
                if (config != null && !config.isVerbose()) {
                    String host = session.getHost();
                    if (!SystemUtils.isEmpty(host)) {
                        DeviceConfig configFile = MeetingController.getInstance().getConfigFile();
                        phone.loginRelatedInfoRequest(host + ":" + configFile.getVcsPort(), 100);
                    }
                }
                continue;
            }
            idleTicks = ticks + 1;
            // queueActive is set by enqueue and cleared once the queue is seen empty, so an idle
            // queue costs only the sleep.
            if (!queueActive) {
                continue;
            }
            if (pending.size() == 0) {
                markIdle();
                continue;
            }
            ServerStatus status = pending.poll();
            // Messages whose result is 100 or more are dropped without being dispatched.
            if (status == null || status.getResult() >= 100) {
                continue;
            }
            dispatchRequest(status);
        }
    }
}
