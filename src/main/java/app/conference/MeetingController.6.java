package app.conference;

import android.view.SurfaceView;
import android.view.TextureView;
import app.callback.EventHandler;
import app.callback.LiveService;
import app.callback.MediaCallback;
import app.callback.MeetingListener;
import app.callback.MessageService;
import app.callback.ResultListener;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.database.DataStore;
import app.audio.MediaEngine;
import app.audio.MeetingMsgQueue;
import app.audio.VideoLayoutManager;
import app.audio.VideoSocketServer;
import app.model.AvIoConfig;
import app.model.DeviceConfig;
import app.model.DialTarget;
import app.model.DrawCommand;
import app.client.conference.model.EnterpriseContact;
import app.model.FileItem;
import app.model.ImageItem;
import app.model.ImageSettings;
import app.model.License;
import app.model.MediaItem;
import app.client.conference.model.NetworkSettings;
import app.model.Participant;
import app.model.StreamStatus;
import app.model.VcsUser;
import app.model.VideoWindow;
import app.model.ViewState;
import app.model.Vote;
import app.model.WebServerConfig;
import app.client.conference.model.types.AudioOutput;
import app.client.conference.model.types.BandwidthPriority;
import app.model.CallProtocol;
import app.client.conference.model.types.ControlAction;
import app.client.conference.model.types.ControlTarget;
import app.model.DeviceModel;
import app.client.conference.model.types.DialSource;
import app.client.conference.model.types.DisplayMode;
import app.client.conference.model.types.LayoutStyle;
import app.client.conference.model.types.MeetingAction;
import app.model.OperationResult;
import app.model.RequestCode;
import app.model.SplitMode;
import app.client.conference.model.types.TransportMode;
import app.model.UploadResult;
import app.model.VcsLayout;
import app.client.conference.model.types.VideoQuality;
import app.client.conference.model.types.VideoSize;
import app.util.Logger;
import com.branevia.api.jni.Absphone;
import com.branevia.api.media.opengles.GLFrameSurface;
import com.branevia.api.model.ITCMember;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Central meeting controller. It turns UI calls into numbered DrawCommand entries on the message
 * queue, answers queued commands through handleCommand, and fans events out to the registered
 * listeners. Most senders call messageSender without a null check, so setMessageSender must run
 * before any of them.
 */
public class MeetingController implements ResultListener, EventHandler {
    private static MeetingController instance;
    private static final Object LOCK = new Object();
    private WebServerConfig webServerConfig;
    private Date startDate;
    private String localAccount;
    private String localName;
    private MediaCallback h323Handler;
    private MeetingListener callController;
    private LiveService broadcastHelper;
    private EventHandler eventHandler;
    private MessageService messageService;
    private DataStore dataStore;
    private DeviceConfig deviceConfig;
    /**
     * Fixed at construction and never reassigned here.
     */
    private final boolean embedded;
    private String roomNumber;
    private String roomName;
    private boolean secondaryEnabled;
    private VcsLayout layout;
    private boolean autoLayout;
    private BandwidthPriority grantedBandwidth;
    private boolean hostOnly;
    private boolean meetingStage;
    private boolean broadcasting;
    private boolean isRecordingAudio;
    private boolean muted;
    private boolean cameraOff;
    private boolean sharing;
    private int bandwidthLimit;
    private MeetingMsgQueue messageSender;
    private final Absphone phone;
    private List<ITCMember> members;
    /**
     * The list reference is final; only its contents can change.
     */
    private final List<Participant> participants;

    /**
     * Dispatch a queued command to its handler by command code.
     */
    @Override
    public OperationResult handleCommand(int code, ViewState request) {
        OperationResult result;
        // Each code maps to exactly one handler. Codes with no case, such as 3, 5 or 14, fall to
        // default and return null, so callers must accept a null result.
        switch (code) {
            case 1:
                result = onCommand1(request);
                break;
            case 2:
                result = onCommand2(request);
                break;
            case 4:
                result = onCommand4(request);
                break;
            case 6:
                result = onCommand6(request);
                break;
            case 7:
                result = onCommand7(request);
                break;
            case 10:
                result = onCommand10(request);
                break;
            case 11:
                result = onCommand11(request);
                break;
            case 12:
                result = onCommand12(request);
                break;
            case 13:
                result = onCommand13(request);
                break;
            case 15:
                result = onCommand15(request);
                break;
            case 16:
                // Commands 16 and 115 ignore the request object; their handlers take no argument.
                result = onCommand16();
                break;
            case 17:
            // Codes 17, 18 and 19 share one handler, which must tell them apart from the request
            // itself.
            case 18:
            case 19:
                result = onCommand17To19(request);
                break;
            case 21:
                result = onCommand21(request);
                break;
            case 22:
                result = onCommand22(request);
                break;
            case 23:
                result = onCommand23(request);
                break;
            case 24:
                result = onCommand24(request);
                break;
            case 25:
                result = onCommand25(request);
                break;
            case 26:
                result = onCommand26(request);
                break;
            case 27:
                result = onCommand27(request);
                break;
            case 28:
                result = onCommand28(request);
                break;
            case 29:
                result = onCommand29(request);
                break;
            case 30:
                result = onCommand30(request);
                break;
            case 31:
                result = onCommand31(request);
                break;
            case 32:
                result = onCommand32(request);
                break;
            case 33:
                result = onCommand33(request);
                break;
            case 34:
                result = onCommand34(request);
                break;
            case 36:
                result = onCommand36(request);
                break;
            case 38:
                result = onCommand38(request);
                break;
            case 39:
                result = onCommand39(request);
                break;
            case 40:
                result = onCommand40(request);
                break;
            case 41:
                result = onCommand41(request);
                break;
            case 45:
                result = onCommand45(request);
                break;
            case 48:
                result = onCommand48(request);
                break;
            case 49:
                result = onCommand49(request);
                break;
            case 51:
                result = onCommand51(request);
                break;
            case 52:
                result = onCommand52(request);
                break;
            case 53:
                result = onCommand53(request);
                break;
            case 54:
                result = onCommand54(request);
                break;
            case 108:
                result = onCommand108(request);
                break;
            case 109:
                result = onCommand109(request);
                break;
            case 110:
                result = onCommand110(request);
                break;
            case 111:
                result = onCommand111(request);
                break;
            case 112:
                result = onCommand112(request);
                break;
            case 113:
                result = onCommand113(request);
                break;
            case 114:
                result = onCommand114(request);
                break;
            case 115:
                result = onCommand115();
                break;
            case 118:
                result = onCommand118(request);
                break;
            case 119:
                result = onCommand119(request);
                break;
            case 120:
                result = onCommand120(request);
                break;
            case 121:
                result = onCommand121(request);
                break;
            case 122:
                result = onCommand122(request);
                break;
            case 124:
                result = onCommand124(request);
                break;
            case 125:
                result = onCommand125(request);
                break;
            case 126:
                result = onCommand126(request);
                break;
            case 127:
                result = onCommand127(request);
                break;
            case 128:
                result = onCommand128(request);
                break;
            case 129:
                result = onCommand129(request);
                break;
            case 130:
                result = onCommand130(request);
                break;
            case 131:
                result = onCommand131(request);
                break;
            case 132:
                result = onCommand132(request);
                break;
            case 133:
                result = onCommand133(request);
                break;
            case 134:
                result = onCommand134(request);
                break;
            case 135:
                result = onCommand135(request);
                break;
            case 136:
                result = onCommand136(request);
                break;
            case 137:
                result = onCommand137(request);
                break;
            case 138:
                result = onCommand138(request);
                break;
            case 139:
                result = onCommand139(request);
                break;
            case 140:
                result = onCommand140(request);
                break;
            case 141:
                result = onCommand141(request);
                break;
            case 142:
                result = onCommand142(request);
                break;
            case 143:
                result = onCommand143(request);
                break;
            case 144:
                result = onCommand144(request);
                break;
            case 145:
                result = onCommand145(request);
                break;
            case 146:
                result = onCommand146(request);
                break;
            case 147:
                result = onCommand147(request);
                break;
            case 148:
                result = onCommand148(request);
                break;
            case 200:
                result = onCommand200(request);
                break;
            case 201:
                result = onCommand201(request);
                break;
            case 202:
                result = onCommand202(request);
                break;
            case 210:
                result = onCommand210(request);
                break;
            case 211:
                result = onCommand211(request);
                break;
            case 212:
                result = onCommand212(request);
                break;
            case 213:
                result = onCommand213(request);
                break;
            case 214:
                result = onCommand214(request);
                break;
            case 215:
                result = onCommand215(request);
                break;
            case 216:
                result = onCommand216(request);
                break;
            case 220:
                result = onCommand220(request);
                break;
            case 221:
                result = onCommand221(request);
                break;
            case 222:
                result = onCommand222(request);
                break;
            case 223:
                result = onCommand223(request);
                break;
            case 224:
                result = onCommand224(request);
                break;
            case 225:
                result = onCommand225(request);
                break;
            case 300:
                result = onCommand300(request);
                break;
            case 301:
                result = onCommand301(request);
                break;
            case 302:
                result = onCommand302(request);
                break;
            case 303:
                result = onCommand303(request);
                break;
            case 304:
                result = onCommand304(request);
                break;
            case 305:
                result = onCommand305(request);
                break;
            case 306:
                result = onCommand306(request);
                break;
            case 307:
                result = onCommand307(request);
                break;
            case 308:
                result = onCommand308(request);
                break;
            case 309:
                result = onCommand309(request);
                break;
            case 310:
                result = onCommand310(request);
                break;
            case 311:
                result = onCommand311(request);
                break;
            case 312:
                result = onCommand312(request);
                break;
            case 400:
                result = onCommand400(request);
                break;
            case 500:
                result = onCommand500(request);
                break;
            case 501:
                result = onCommand501(request);
                break;
            case 502:
                result = onCommand502(request);
                break;
            case 503:
                result = onCommand503(request);
                break;
            case 504:
                result = onCommand504(request);
                break;
            case 600:
                result = onCommand600(request);
                break;
            case 700:
                result = onCommand700(request);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Store a dial target.
     */
    public OperationResult addDialTarget(DialTarget target) {
        return dataStore.addDialTarget(target);
    }

    /**
     * Attach the video views to the media engine.
     */
    public OperationResult setVideoViews(TextureView view, SurfaceView view1, SurfaceView view2, SurfaceView view3, SurfaceView view4,
            SurfaceView view5, GLFrameSurface surface) {
        return MediaEngine.getInstance().setVideoViews(view, view1, view2, view3, view4, view5, surface);
    }

    /**
     * Attach the video views to the media engine; the sizes are not used.
     */
    public OperationResult setVideoViews(TextureView view, SurfaceView view1, SurfaceView view2, GLFrameSurface surface, int width,
            int height) {
        // Width and height are accepted only to match this signature. They are dropped, and only
        // three of the views plus the surface reach the engine.
        return MediaEngine.getInstance().setVideoViews(view, view1, view2, surface);
    }

    /**
     * Queue a file upload after checking name length, size (below 100 MB) and duplicates.
     */
    public UploadResult uploadFile(FileItem file, boolean overwrite, Integer target) {
        DrawCommand command = new DrawCommand();
        String name = file.getName();
        // Names of up to 100 characters pass; 101 or more are rejected before any size or
        // duplicate check.
        if (name.length() > 100) {
            return UploadResult.NAME_TOO_LONG;
        }
        // The limit is 104857600 bytes, which is 100 * 1024 * 1024 (100 MiB). A file of exactly
        // that size is already rejected, so the largest accepted file is 104857599 bytes.
        if (file.getSize() >= 104857600L) {
            return UploadResult.SIZE_TOO_LONG;
        }
        // Duplicate names are checked only when overwrite is false. With overwrite set, the file
        // list is never fetched.
        if (!overwrite) {
            List<FileItem> files = getFileList();
            // A null list means the listing could not be read. The upload is refused rather than
            // risk silently replacing a file.
            if (files == null) {
                return UploadResult.FAILED;
            }
            for (FileItem existing : files) {
                // The match is exact and case-sensitive, so "a.txt" and "A.txt" count as different
                // files.
                if (name.equals(existing.getName())) {
                    return UploadResult.EXISTED;
                }
            }
        }
        command.setCode(202);
        command.setPayload(file.getPath());
        // target is unboxed here, so a null target throws only after all the earlier checks have
        // passed.
        command.setFirstArg(target.intValue());
        messageSender.enqueue(command);
        // SUCCESS means the command was queued, not that the transfer finished.
        return UploadResult.SUCCESS;
    }

    /**
     * Run a synchronous query through the message queue.
     */
    public ViewState sendQuery(RequestCode code, Object data) {
        return messageSender.request(code, data);
    }

    /**
     * Push live info, or read the current live info.
     */
    public StreamStatus requestLiveInfo(boolean push, String data) {
        StreamStatus status = new StreamStatus();
        // A push returns an empty status at once and does not echo back the pushed data.
        if (push) {
            DrawCommand command = new DrawCommand();
            command.setCode(312);
            command.setPayload(data);
            messageSender.enqueue(command);
            return status;
        }
        ViewState response = sendQuery(RequestCode.LIVE_INFO_GET, null);
        // When the query fails, the caller gets an empty StreamStatus instead of null.
        return response.isSuccess() ? (StreamStatus) response.getData() : status;
    }

    /**
     * Get stored dial targets for a protocol.
     */
    public List<DialTarget> getDialTargets(CallProtocol protocol) {
        return dataStore.getDialTargets(protocol);
    }

    public void setChannelParams(int first, int second) {
        DrawCommand command = new DrawCommand();
        command.setCode(214);
        command.setFirstArg(first);
        command.setSecondArg(second);
        messageSender.enqueue(command);
    }

    /**
     * Store live info unless it is only local.
     */
    public void setLiveInfo(int status, long time, boolean local) {
        StreamStatus info = new StreamStatus();
        info.setStatus(status);
        info.setTime(time);
        // With local set, the info object is built but never stored.
        if (!local) {
            sendQuery(RequestCode.LIVE_INFO_SET, info);
        }
    }

    public void sendFile(int channel, File file) {
        DrawCommand command = new DrawCommand();
        command.setCode(503);
        command.setFirstArg(channel);
        command.setPayload(file);
        command.setPayload(localAccount);
        messageSender.enqueue(command);
    }

    public void sendText(int channel, String text) {
        DrawCommand command = new DrawCommand();
        command.setCode(504);
        command.setFirstArg(channel);
        command.setPayload(text);
        command.setExtraText(localAccount);
        messageSender.enqueue(command);
    }

    public void setChannelList(int channel, List<Integer> list) {
        DrawCommand command = new DrawCommand();
        command.setCode(213);
        command.setFirstArg(channel);
        command.setPayload(list);
        messageSender.enqueue(command);
    }

    public void setChannelEnabled(int channel, boolean enabled) {
        DrawCommand command = new DrawCommand();
        command.setCode(501);
        command.setFirstArg(channel);
        command.setPayload(enabled);
        messageSender.enqueue(command);
    }

    public void setMessageSender(MeetingMsgQueue messageSender) {
        this.messageSender = messageSender;
    }

    /**
     * Dial the user only when confirmed.
     */
    public void dialUser(VcsUser user, boolean confirmed) {
        // When the user has not confirmed, nothing is dialled and no event is posted.
        if (!confirmed) {
            return;
        }
        dial(user.getAddress(), getCallProtocol(), user.getName());
    }

    public void sendRecording(MediaItem item) {
        DrawCommand command = new DrawCommand();
        command.setCode(117);
        command.setPayload(item.getId());
        messageSender.enqueue(command);
        // The event is posted after the command is queued, carrying the item's name and RECORD as
        // its source.
        SystemUtils.postEvent(2, new Object[]{item.getName(), DialSource.RECORD});
    }

    public void applyImageSettings(ImageSettings settings) {
        MediaEngine.getInstance().applyImageSettings(settings);
    }

    public void sendVote(Vote vote) {
        DrawCommand command = new DrawCommand();
        command.setCode(220);
        command.setPayload(vote);
        messageSender.enqueue(command);
    }

    /**
     * Save a new device configuration and apply what changed.
     */
    public void updateDeviceConfig(DeviceConfig config) {
        DeviceConfig current = getDeviceConfig();
        // Without a current configuration, nothing is applied or saved.
        if (current == null) {
            return;
        }
        // Any non-null language posts event 3, even when it matches the current one.
        if (config.getLanguage() != null) {
            SystemUtils.postEvent(3, null);
        }
        NetworkSettings network = config.getNetworkSettings();
        if (network != null) {
            getDeviceConfig().getNetworkSettings().apply();
            network.apply();
        }
        AvIoConfig avIoConfig = config.getAvIoConfig();
        // A changed A/V I/O config is detected by comparing toString output. Two configs that
        // print the same are treated as equal.
        if (avIoConfig != null && !avIoConfig.toString().equals(current.getAvIoConfig().toString())) {
            applyAvIoConfig(avIoConfig);
        }
        LayoutStyle layoutStyle = config.getLayoutStyle();
        if (layoutStyle != null) {
            VideoLayoutManager.getInstance().setLayoutStyle(layoutStyle);
        }
        VideoQuality quality = config.getVideoQuality();
        // A null field in the new config means "leave unchanged", never "clear". The same holds
        // for the other null checks here.
        if (quality != null && current.getVideoQuality() != quality) {
            MediaEngine.getInstance().setVideoQuality(quality);
        }
        SplitMode splitMode = config.getSplitMode();
        if (splitMode != null && current.getSplitMode() != splitMode) {
            DrawCommand command = new DrawCommand();
            command.setCode(148);
            command.setPayload(splitMode);
            messageSender.enqueue(command);
        }
        // The old VCS address and ports are read before the save, because deviceConfig is replaced
        // just below. Reading them afterwards would always compare equal.
        String oldAddress = deviceConfig.getVcsAddress();
        Integer oldPort = deviceConfig.getVcsPort();
        Integer oldSecondaryPort = deviceConfig.getVcsSecondaryPort();
        dataStore.saveDeviceConfig(config);
        // The stored config is read back, so the comparisons below use what was actually persisted
        // rather than the argument.
        deviceConfig = dataStore.getDeviceConfig();
        TransportMode transportMode = config.getTransportMode();
        // Only a real transport change restarts the video socket server.
        if (transportMode != null && current.getTransportMode() != transportMode) {
            VideoSocketServer.getInstance().restart();
        }
        // These Boolean getters are unboxed, so both the current and the saved config must have
        // non-null auto-answer and do-not-disturb values.
        if (current.getAutoAnswer().booleanValue() != deviceConfig.getAutoAnswer().booleanValue()
                || current.getDoNotDisturb().booleanValue() != deviceConfig.getDoNotDisturb().booleanValue()
                || current.getAnswerMode() != deviceConfig.getAnswerMode()) {
            SystemUtils.postEvent(7, null);
        }
        // A changed VCS server forces a fresh login
        if (!SystemUtils.isEmpty(oldAddress) && !oldAddress.equals(deviceConfig.getVcsAddress())
                || oldPort != null && oldPort.intValue() != deviceConfig.getVcsPort().intValue()
                || oldSecondaryPort != null && oldSecondaryPort.intValue() != deviceConfig.getVcsSecondaryPort().intValue()) {
            // The conference state is cleared and logout (115) is queued only while logged in.
            // Command 101 is queued whether or not a logout happened.
            if (phone.isVCSLogined()) {
                clearConferenceState(true);
                // An empty list is pushed so that conference lists held by the phone layer are
                // emptied along with the local state.
                Absphone.onUpdateConferenceList(new ArrayList<>());
                Logger.debug("\u8fd9\u91cc", "2");
                DrawCommand command = new DrawCommand();
                command.setCode(115);
                messageSender.enqueue(command);
            }
            DrawCommand command = new DrawCommand();
            command.setCode(101);
            messageSender.enqueue(command);
        }
    }

    public void dialEnterpriseContact(EnterpriseContact contact) {
        // Enterprise contacts always dial over VCS, whatever the configured protocol.
        dialVcs(CallProtocol.VCS, contact.getAddress(), contact.getName(), DialSource.ADDRESS_ENTERPRISE);
    }

    public void setAudioOutput(AudioOutput output) {
        DrawCommand command = new DrawCommand();
        command.setCode(29);
        command.setPayload(output);
        messageSender.enqueue(command);
    }

    /**
     * Notify listeners of a new VCS layout.
     */
    public void switchVcsLayout(VcsLayout newLayout) {
        List<VideoWindow> windows = MediaEngine.getInstance().getVideoWindows();
        // With no video windows, neither the event handler nor the call controller is told about
        // the layout.
        if (windows == null) {
            return;
        }
        // The field is copied to a local, so the null check and the call use the same reference
        // even if it is replaced between them.
        EventHandler handler = this.eventHandler;
        if (handler != null) {
            // The layout travels as its ordinal. Reordering the VcsLayout constants changes what
            // receivers see.
            handler.dispatchAction(MeetingAction.VCS_LAYOUT, newLayout.ordinal());
        }
        MeetingListener controller = callController;
        if (controller != null) {
            controller.onLayoutChanged(windows, newLayout);
        }
    }

    public void sendControl(ControlTarget target, ControlAction action, String data) {
        DrawCommand command = new DrawCommand();
        command.setCode(306);
        // Target and action are sent as ordinals, so both enums must keep their constant order
        // stable on both ends.
        command.setFirstArg(target.ordinal());
        command.setSecondArg(action.ordinal());
        command.setPayload(data);
        messageSender.enqueue(command);
    }

    public void dial(CallProtocol protocol, String address) {
        // The address also serves as the display name.
        dialVcs(protocol, address, address, DialSource.DIAL);
    }

    /**
     * Apply a video size locally or post it as an event.
     */
    public void updateVideoSize(VideoSize videoSize, boolean local) {
        if (local) {
            // On MT03B the size goes to the H.323, live and call listeners, each skipped when
            // null. Every other model hands it to the media engine alone.
            if (AppConstants.MyAppConfig.deviceModel == DeviceModel.MT03B) {
                MediaCallback mediaCallback = h323Handler;
                if (mediaCallback != null) {
                    mediaCallback.onH323ParamUpdated(videoSize);
                }
                LiveService liveService = this.broadcastHelper;
                if (liveService != null) {
                    liveService.onVideoSizeChanged(videoSize);
                }
                MeetingListener controller = callController;
                if (controller != null) {
                    controller.onVideoSizeChanged(videoSize);
                }
            } else {
                MediaEngine.getInstance().onVideoSizeChanged(videoSize);
            }
        } else {
            // A non-local size is only posted as event 24; nothing is applied here.
            SystemUtils.postEvent(24, videoSize);
        }
    }

    @Override
    public void dispatchAction(MeetingAction action, Object data) {
        // With no handler registered, the action is dropped.
        EventHandler handler = this.eventHandler;
        if (handler == null) {
            return;
        }
        handler.dispatchAction(action, data);
    }

    /**
     * Apply a display mode locally or queue it.
     */
    public void setDisplayMode(DisplayMode mode, boolean local) {
        if (local) {
            // Local mode needs broadcastHelper. Without it the mode is not applied to the media
            // engine either.
            if (broadcastHelper == null) {
                return;
            }
            MediaEngine mediaEngine = MediaEngine.getInstance();
            mediaEngine.setDisplayMode(mode);
            // The mode and layout are read back from the engine after setting, so the helper sees
            // what the engine actually accepted.
            broadcastHelper.onDisplayChanged(mediaEngine.getDisplayMode(), secondaryEnabled, mediaEngine.getDisplayLayout());
        } else {
            DrawCommand command = new DrawCommand();
            command.setCode(124);
            command.setPayload(mode);
            messageSender.enqueue(command);
        }
    }

    public void sendImage(ImageItem image) {
        DrawCommand command = new DrawCommand();
        command.setCode(305);
        command.setPayload(image);
        messageSender.enqueue(command);
    }

    public void sendFileItem(FileItem file) {
        DrawCommand command = new DrawCommand();
        command.setCode(400);
        command.setFirstArg(2);
        command.setPayload(file);
        messageSender.enqueue(command);
    }

    public void sendLicense(License license) {
        DrawCommand command = new DrawCommand();
        command.setCode(210);
        command.setPayload(license);
        messageSender.enqueue(command);
    }
}
