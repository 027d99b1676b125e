package app.conference;

import app.audio.AudioController;
import app.audio.FileUtils;
import app.audio.MediaEngine;
import app.audio.MeetingApi;
import app.audio.MeetingMsgQueue;
import app.audio.ScreenRecorder;
import app.audio.VideoLayoutManager;
import app.audio.VideoSocketServer;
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
import app.media.AudioCapture2;
import app.model.AppVersion;
import app.model.AvIoConfig;
import app.model.BackgroundList;
import app.model.Bounds2;
import app.model.CallEvent;
import app.model.ConnectionInfo;
import app.model.ContactInfo;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.DialTarget;
import app.model.DrawCommand;
import app.model.DrawShape;
import app.model.FileItem;
import app.model.ImageItem;
import app.model.ImageSettings;
import app.model.License;
import app.model.LoginInfo;
import app.model.MediaItem;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.MeetingTypes.AccessType;
import app.model.MeetingTypes.MediaType2;
import app.model.MeetingTypes.AudioTestState;
import app.model.MeetingTypes.CallProtocol;
import app.model.MeetingTypes.CameraControl;
import app.model.MeetingTypes.ChairControlMode;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.ContentSource;
import app.model.MeetingTypes.DeviceModel;
import app.model.MeetingTypes.DialType;
import app.model.MeetingTypes.InputSource;
import app.model.MeetingTypes.LayoutType;
import app.model.MeetingTypes.MeetingCommand;
import app.model.MeetingTypes.MeetingState;
import app.model.MeetingTypes.OperationResult;
import app.model.MeetingTypes.Origin;
import app.model.MeetingTypes.PageDirection;
import app.model.MeetingTypes.PanelType;
import app.model.MeetingTypes.Platform;
import app.model.MeetingTypes.RequestCode;
import app.model.MeetingTypes.SourceType;
import app.model.MeetingTypes.SpeechAction;
import app.model.MeetingTypes.SplitMode;
import app.model.MeetingTypes.SyncResult;
import app.model.MeetingTypes.ToggleAction;
import app.model.MeetingTypes.UploadResult;
import app.model.MeetingTypes.VcsLayout;
import app.model.MemberList;
import app.model.NetworkConfig;
import app.model.PagedQuery;
import app.model.Participant;
import app.model.ScreenSize;
import app.model.ServerConfig;
import app.model.ServerStatus;
import app.model.SignInfo;
import app.model.StreamFrame;
import app.model.StreamStatus;
import app.model.VcsUser;
import app.model.VideoViewHolder;
import app.model.VideoWindow;
import app.model.ViewState;
import app.model.Vote;
import app.util.Logger;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.JsonObject;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.branevia.api.engine.AudioEngine;
import com.branevia.api.engine.EthernetEngine;
import com.branevia.api.jni.Absphone;
import com.branevia.api.media.opengles.GLFrameSurface;
import com.branevia.api.model.ITCAudio3A;
import com.branevia.api.model.ITCGkParams;
import com.branevia.api.model.ITCLiveMemberInfo;
import com.branevia.api.model.ITCMediaInfo;
import com.branevia.api.model.ITCMeeting;
import com.branevia.api.model.ITCMeetingLiveResult;
import com.branevia.api.model.ITCMember;
import com.branevia.api.model.ITCSipParams;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton hub for conference state. It receives queue responses and events, because the
 * constructor registers this object as both listeners on the MeetingMsgQueue singleton. Most
 * handlers take one ViewState and route it to whichever listener matches the current terminal
 * mode, so handlers run only as often as the queue delivers them.
 */
public class MeetingController implements ResultListener, EventHandler {

    private static MeetingController instance;
    private static final Object lock = new Object();

    private Bounds2 platformIcons;
    private Date startTime;         // 呼叫开始时间

    private String conferenceId;
    private String liveAddress;

    private MeetingListener callController;
    private LiveService broadcastHelper;
    private MeetingService meetingListener;
    private ImageService whiteboardListener;
    private MediaCallback h323Handler;
    private ParticipantService eventListener;
    private RecordCallback chairmanListener;
    private ItemService userListener;
    private EventHandler eventHandler;
    private MessageService liveCall;
    private BitmapHandler bitmapListener;
    private IntListener uploadListener;

    private Context context;

    private DataStore dataStore;

    private DeviceConfig currentConfig;

    private final String tag = "ITCConference";
    private final boolean active = true;

    private String   password = "";
    private String   callName = "";

    private String   pingAddress = "";

    private String   address = "";

    private ITCMeetingLiveResult liveResult = null;//直播或点播的具体信息
    private boolean broadcasting = false;
    private VcsLayout layout = VcsLayout.LAYOUT2;//界面模式
    private boolean autoLayout = true;


    private ToggleAction meetingStage = ToggleAction.START;

    private boolean audioMuted = false;
    private boolean audioOn = false;
    private boolean hostOnly=false;
    private boolean dataConferenceShown = true;
    private boolean handRaised = false;
    private boolean dataFlag = false;
    private boolean isRecordingAudio = false;
    private int layoutIndex = -1;
    private MeetingMsgQueue messageSender;

    private final Absphone phone;
    private List<ITCMember> members;

    private final List<ImageItem> pendingEvents;
    private boolean previewStarted;
    private boolean closed;


    /**
     * Private so that only the static instance exists. Registration with the queue happens here,
     * so the queue can deliver to this object as soon as it is built, before any listener field is
     * set. Handlers must therefore tolerate null listeners.
     */
    private MeetingController() {
        this.messageSender = MeetingMsgQueue.getInstance();
        this.messageSender.setResponseListener(this);
        this.messageSender.setEventListener(this);
        this.phone = Absphone.getInstance();
        this.members = new ArrayList<>();
        this.pendingEvents = new ArrayList<>();
    }

    /**
     * Switches the queue to LIVE before calling startLive, so messages that arrive during the
     * start are routed in live mode. Precondition: liveResult is set, because it is dereferenced
     * without a null check. A null callController returns SUCCESS before the mode changes, which
     * leaves the terminal mode untouched.
     */
    private OperationResult startLiveMeeting(ViewState state) {
        if (this.callController == null) {
            return OperationResult.SUCCESS;
        }
        this.startTime = new Date();
        MeetingMsgQueue.getInstance()
                .setTerminalMode(ConnectionProtocol.LIVE);
        // The mode change event carries a pair: the new protocol and a 0. onTerminateMode sends
        // the same shape with IDLE.
        Object[] modeArgs = new Object[]{ConnectionProtocol.LIVE, 0};
        if (this.eventHandler != null) {
            this.eventHandler.onEvent(MeetingCommand.TERMINA_MODE, modeArgs);
        }
        return this.callController.onLiveStarted(
                state.getStatus(),
                this.liveResult.getMeetingNumber(),
                this.liveResult.getLiveAddress(),
                this.liveResult.getMeetingId(),
                this.liveResult.getMeetingType());
    }

    private OperationResult queryMembers(ViewState state) {
        if (this.eventListener == null) {
            return OperationResult.SUCCESS;
        }
        return this.eventListener.onStatusResult(state.getStatus());
    }

    /**
     * getData must be an ITCMeetingLiveResult and getExtra a non-null Boolean, otherwise the cast
     * or unboxing throws.
     */
    private OperationResult onJoinMeetingResult(ViewState state) {
        ITCMeetingLiveResult result = (ITCMeetingLiveResult)state.getData();
        boolean joined = (Boolean)state.getExtra();
        String meetingPassword = result.getMeetingPassword();
        String meetingAddress = result.getMeetingAddress();
        // When not joined, the join details go out as a four-string array: status, password, the
        // literal "0", then address. Receivers index into this array by position, so the order
        // must stay the same.
        if (!joined) {
            if (this.eventHandler != null) {
                String[] info = new String[4];
                info[0] = Integer.toString(state.getStatus());
                info[1] = meetingPassword;
                info[2] = "0";
                info[3] = meetingAddress;
                this.eventHandler.onEvent(MeetingCommand.GET_JOIN_LIVE_MEETING_INFO, info);
            }

            return OperationResult.SUCCESS;
        } else {
            if (this.eventHandler != null) {
                this.eventHandler.onEvent(MeetingCommand.JOIN_MEETING_LIVE_RESULT, state.getStatus());
            }

            // liveCall takes priority over callController. Only the liveCall path sets hostOnly to
            // true, and nothing here resets it.
            if (this.liveCall != null) {
                this.hostOnly = true;
                return this.liveCall.onJoinKeyResult(state.getStatus(), meetingPassword, result.getMeetingNumber(), meetingAddress);
            } else if (this.callController != null) {
                return this.callController.onMeetingAuthResult(state.getStatus(), meetingPassword, result.getMeetingNumber(), meetingAddress);
            } else {
                return OperationResult.SUCCESS;
            }
        }
    }

    private OperationResult onVoteSubmitted(ViewState state) {
        return this.meetingListener.onSubmitResult(state.getStatus());
    }

    private OperationResult onMemberList(ViewState state) {
        List list = (List)state.getData();
        return this.callController.onDialTargets(list);
    }

    private OperationResult onVoteRemoved(ViewState state) {
        return this.meetingListener.onRemoveResult(state.getStatus());
    }

    private OperationResult onLocalFilesListed(ViewState state) {
        List list = (List)state.getData();
        if (this.eventListener == null) {
            return OperationResult.FAILED;
        } else {
            return this.eventListener.onDownloadListLoaded(list);
        }
    }

    private OperationResult onDisconnectCall(ViewState state) {
        if (this.callController != null) {
            this.callController.onDisconnect();
        }
        return OperationResult.SUCCESS;
    }

    private OperationResult onGalleryImagesListed(ViewState state) {
        List list = (List)state.getData();
        if (this.eventListener == null) {
            return OperationResult.FAILED;
        } else {
            return this.eventListener.onFilesAdded(list);
        }
    }

    /**
     * The preview restarts first, for every protocol. getData must be a TextureView and getExtra a
     * SurfaceView.
     */
    private OperationResult onShowVideoViews(ViewState state) {
        MediaEngine engine = MediaEngine.getInstance();
        engine.restartPreview(
                (TextureView) state.getData(),
                (SurfaceView) state.getExtra());

        if (this.getConferenceType() == ConnectionProtocol.VCS) {
            MeetingInfo info = this.getCurrentCall();

            // In VCS, the default window reset applies unless there is a chairman, this side is
            // not the chairman, and the mode is CHAIR_BROADCAST. In that one case the chairman
            // becomes the main member and the method returns early, so neither status request
            // below is queued.
            if (info == null
                    || !info.hasChairman()
                    || info.isChairman()
                    || info.getMode() != ChairControlMode.CHAIR_BROADCAST) {
                //非点名情况下的默认状态

                engine.resetWindows();
                ServerStatus status = new ServerStatus();
                // Mode 15 is queued only on the VCS default path. Mode 122 below is queued on
                // every path except the chairman broadcast return.
                status.setMode(15);
                this.messageSender.enqueue(status);
            } else {
                //点名广播状态
                VideoLayoutManager.getInstance()
                        .setMainMember(info.getChairmanId());

                return OperationResult.SUCCESS;
            }
        }

        ServerStatus refresh = new ServerStatus();
        refresh.setMode(122);
        this.messageSender.enqueue(refresh);
        return OperationResult.SUCCESS;
    }

    private OperationResult onRoomList(ViewState state) {
        int status = state.getStatus();
        // An IDLE terminal mode means the list belongs to callController. Any other mode sends it
        // to meetingListener. When disabled, null is passed in place of the list.
        if (MeetingMsgQueue.getInstance().getTerminalMode() == ConnectionProtocol.IDLE) {
            if (!state.isEnabled()) {
                return this.callController.onGroupListResult(status, (List) null);
            } else {
                List rooms = (List) state.getData();
                return this.callController.onGroupListResult(status, rooms);
            }
        } else if (!state.isEnabled()) {
            return this.meetingListener.onGroupsLoaded(status, (List) null);
        } else {
            List rooms = (List) state.getData();
            return this.meetingListener.onGroupsLoaded(status, rooms);
        }
    }

    private OperationResult onReloadWindows(ViewState state) {
        MediaEngine.getInstance().resumeRendering();
        return OperationResult.SUCCESS;
    }

    /**
     * A disabled state reports count -1 with a null list. When enabled, getExtra must hold a
     * non-null Integer count.
     */
    private OperationResult onRoomListWithCount(ViewState state) {
        int status = state.getStatus();
        List rooms;
        int count;
        if (MeetingMsgQueue.getInstance().getTerminalMode() == ConnectionProtocol.IDLE) {
            if (!state.isEnabled()) {
                return this.callController.onGroupMembersResult(status, -1, (List) null);
            } else {
                rooms = (List) state.getData();
                count = (Integer)state.getExtra();
                return this.callController.onGroupMembersResult(status, count, rooms);
            }
        } else if (!state.isEnabled()) {
            return this.meetingListener.onMembersLoaded(status, -1, (List) null);
        } else {
            rooms = (List) state.getData();
            count = (Integer)state.getExtra();
            return this.meetingListener.onMembersLoaded(status, count, rooms);
        }
    }

    /**
     * With no callController the diagnosis is stopped and the ping is dropped, so replies keep
     * arriving only while a controller exists.
     */
    private OperationResult onPingResponse(ViewState state) {
        String response = (String)state.getData();
        if (this.callController == null) {
            this.stopDiagnosis();
            return OperationResult.SUCCESS;
        } else {
            this.callController.onMessage(response);
            if (this.eventHandler != null) {
                this.eventHandler.onEvent(MeetingCommand.PING, response);
            }

            return OperationResult.SUCCESS;
        }
    }

    private OperationResult onWhiteboardInfo(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled()) {
            return this.liveCall.onMemberInfo(status, (ContactInfo)null);
        } else {
            ContactInfo contact = (ContactInfo)state.getData();
            return this.liveCall.onMemberInfo(status, contact);
        }
    }

    private OperationResult onDisplayMode(ViewState state) {
        VcsLayout mode = (VcsLayout) state.getData();
        MediaEngine.getInstance().switchLayout(mode);
        return OperationResult.SUCCESS;
    }

    private OperationResult onMemberSync(ViewState state) {
        List list = (List)state.getData();
        return this.meetingListener.onFilesRemoved(list);
    }

    private OperationResult onConferenceSetting(ViewState state) {
        this.setVideoMode((LayoutType)state.getData(), true);
        return OperationResult.SUCCESS;
    }

    private OperationResult onRoomUpdate(ViewState state) {
        int status = state.getStatus();
        List rooms;
        if (!state.isEnabled()) {
            return this.callController.onMembersLoaded(status, (List)null);
        } else {
            rooms = (List)state.getData();
            return this.callController.onMembersLoaded(status, rooms);
        }
    }

    private OperationResult onStopRecording(ViewState state) {
        VideoLayoutManager.getInstance()
                .applyAutoLayout();
        return OperationResult.SUCCESS;
    }

    private OperationResult onClearRooms(ViewState state) {
        int status = state.getStatus();
        List rooms;
        if (this.meetingListener != null) {
            if (!state.isEnabled()) {
                this.meetingListener.onGroupsRefreshed(status, (List)null);
            } else {
                rooms = (List)state.getData();
                this.meetingListener.onGroupsRefreshed(status, rooms);
            }
        }

        if (this.callController != null) {
            if (!state.isEnabled()) {
                this.callController.onGroupSearchResult(status, (List)null);
            } else {
                rooms = (List)state.getData();
                this.callController.onGroupSearchResult(status, rooms);
            }
        }

        return OperationResult.SUCCESS;
    }

    private OperationResult onNoop(ViewState state) {
        return OperationResult.SUCCESS;
    }

    private OperationResult onImageFilesListed(ViewState state) {
        List list = (List)state.getData();
        return this.meetingListener.onFilesDeleted(list);
    }

    /**
     * getData must be a boxed Long and getExtra a SourceType. The member's channel is set with a
     * null third argument.
     */
    private OperationResult onLiveQuality(ViewState state) {
        long memberId = (Long)state.getData();
        this.setMemberChannel((SourceType)state.getExtra(), memberId, null, true);
        return OperationResult.SUCCESS;
    }

    private OperationResult onDataList(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled()) {
            return this.eventListener.onShareListLoaded(status, (List) null);
        } else {
            List list = (List) state.getData();
            return this.eventListener.onShareListLoaded(status, list);
        }
    }

    private OperationResult onMuteStatus(ViewState state) {
        if (this.callController == null) {
            return OperationResult.FAILED;
        }
        boolean muted = (Boolean)state.getData();
        return this.callController.onFlagChanged(muted);
    }

    private OperationResult onVotesListed(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled()) {
            return this.meetingListener.onVotesLoaded(status, (List) null);
        } else {
            List rooms = (List) state.getData();
            return this.meetingListener.onVotesLoaded(status, rooms);
        }
    }

    /**
     * The handler is chosen from getConferenceType. Each protocol fails when its handler is unset.
     * A protocol outside IDLE, H323 and VCS is accepted as SUCCESS with no action.
     */
    private OperationResult onSelectView(ViewState state) {
        int memberId = (Integer) state.getData();
        ConnectionProtocol mode = this.getConferenceType();
        if (mode == ConnectionProtocol.IDLE) {
            if (this.callController == null) {
                return OperationResult.FAILED;
            }
            return this.callController.onErrorCode(memberId);
        }
        if (mode == ConnectionProtocol.H323) {
            if (this.h323Handler == null) {
                return OperationResult.FAILED;
            }
            return this.h323Handler.onError(memberId);
        }
        if (mode == ConnectionProtocol.VCS) {
            if (this.broadcastHelper == null) {
                return OperationResult.FAILED;
            }
            return this.broadcastHelper.onErrorCode(memberId);
        }
        return OperationResult.SUCCESS;
    }

    private OperationResult onMediaFilesListed(ViewState state) {
        List list = (List)state.getData();
        if (this.eventListener == null) {
            return OperationResult.FAILED;
        } else {
            return this.eventListener.onFileListUpdated(list);
        }
    }

    /**
     * For each window: a handle of -1 means no member is bound, so it is covered and hidden. The
     * window whose handle equals memberId and whose state ordinal equals sourceState is uncovered
     * and shown. Surfaces fall back to the GL surface and are stretched to match the parent with
     * (-1, -1). An empty or null window list does nothing.
     */
    private OperationResult onUpdateVideoViews(ViewState state) {
        MediaEngine engine = MediaEngine.getInstance();
        List<VideoWindow> windows = engine.getVideoWindows();

        if(windows != null && !windows.isEmpty())
        {
            int memberId = (Integer) state.getData();
            int sourceState = (Integer) state.getExtra();
            Iterator<VideoWindow> iterator = windows.iterator();
            while (iterator.hasNext()) {
                VideoWindow window = iterator.next();
                // The result is discarded, and iteration continues over the list fetched above.
                engine.getVideoWindows();
                long handle = window.getHandle();
                ImageView coverView = window.getCoverView();
                // These two checks are independent. A memberId of -1 combined with a matching
                // state would hide the window and then show it again in the same pass.
                if (handle == -1L) {
                    coverView.setVisibility(View.VISIBLE);
                    window.setVisible(false);
                    SurfaceView surface = window.getSurfaceView();
                    if (surface == null) {
                        surface = window.getGlSurface();
                    }
                    if (surface != null) {
                        surface.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                    }
                }

                if (memberId == handle && sourceState == window.getState().ordinal()) {
                    coverView.setVisibility(View.GONE);
                    window.setVisible(true);
                    SurfaceView surface = window.getSurfaceView();
                    if (surface == null) {
                        surface = window.getGlSurface();
                    }

                    if (surface != null) {
                        surface.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                    }
                }
            }

            return OperationResult.SUCCESS;
        } else {
            return OperationResult.SUCCESS;
        }
    }

    private OperationResult onOptionUsersListed(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled()) {
            return this.meetingListener.onRecordsLoaded(status, (List) null);
        } else {
            List rooms = (List) state.getData();
            return this.meetingListener.onRecordsLoaded(status, rooms);
        }
    }

    /**
     * Runs only when a member is bound and its name label is currently GONE. The label is shown,
     * and the mute icon is set from the first member whose id matches the handle. If no member
     * matches, the mute icon is left as it was.
     */
    private OperationResult onMemberAudioToggle(ViewState state) {
        VideoWindow window = (VideoWindow)state.getData();
        long handle = window.getHandle();
        if (handle == -1L) {
            return OperationResult.SUCCESS;
        } else {
            TextView nameView = window.getTextView();
            if (nameView.getVisibility() == View.GONE) {
                nameView.setVisibility(View.VISIBLE);
                nameView.bringToFront();
                Iterator<ITCMember> iterator = this.members.iterator();

                // The outer loop never repeats. The inner break ends the search, and the return
                // always follows.
                while(true) {
                    while(iterator.hasNext()) {
                        ITCMember member = iterator.next();
                        if (member.getId() == window.getHandle()) {
                            ImageView muteView = window.getSnapshotView();
                            muteView.setVisibility(member.isAudioOpen() ? View.GONE : View.VISIBLE);
                            muteView.bringToFront();
                            break;
                        }
                    }

                    return OperationResult.SUCCESS;
                }
            } else {
                return OperationResult.SUCCESS;
            }
        }
    }

    private OperationResult onSignsListed(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled()) {
            return this.meetingListener.onLicensesLoaded(status, (List) null);
        } else {
            List list = (List) state.getData();
            return this.meetingListener.onLicensesLoaded(status, list);
        }
    }

    private OperationResult onWhiteboardUpdate(ViewState state) {
        if (this.whiteboardListener == null) {
            return OperationResult.FAILED;
        } else {
            List list = (List)state.getData();
            return this.whiteboardListener.onRemoteStrokes(list);
        }
    }

    private OperationResult onCallResult(ViewState state) {
        if (this.callController == null) {
            return OperationResult.FAILED;
        }
        return this.callController.onRemoveResult(state.getStatus());
    }

    /**
     * Disabled with a whiteboardListener set means an immediate null report. In any other case getExtra
     * must be a non-null Boolean. True sends the list to whiteboardListener if present. False forwards
     * it as an event, but only when enabled, so a disabled state with no whiteboardListener reports
     * SUCCESS without notifying anyone.
     */
    private OperationResult onWhiteboardList(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled() && this.whiteboardListener != null) {
            return this.whiteboardListener.onPageLoaded(status, (BackgroundList)null);
        } else {
            BackgroundList backgrounds = (BackgroundList)state.getData();
            if ((Boolean)state.getExtra()) {
                if (this.whiteboardListener != null) {
                    this.whiteboardListener.onPageLoaded(status, backgrounds);
                }
            } else if (state.isEnabled() && this.eventHandler != null) {
                this.eventHandler.onEvent(MeetingCommand.WHITEBOARD_LIST_INFOS, backgrounds);
            }

            return OperationResult.SUCCESS;
        }
    }

    private OperationResult onWhiteboardItems(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled() && this.whiteboardListener != null) {
            return this.whiteboardListener.onPageStrokes(status, (List) null);
        } else {
            List items = (List) state.getData();
            if ((Boolean)state.getExtra()) {
                if (this.whiteboardListener != null) {
                    this.whiteboardListener.onPageStrokes(status, items);
                }
            } else if (state.isEnabled() && this.eventHandler != null) {
                // The event payload is a pair of the Integer tag from getTag and the item list,
                // and the tag must not be null.
                Object[] args = new Object[]{((Integer)state.getTag()).intValue(), items};
                this.eventHandler.onEvent(MeetingCommand.WHITEBOARD_LIST_ITEMS, args);
            }

            return OperationResult.SUCCESS;
        }
    }

    /**
     * Clears the phone call first, then the cached password and call name. Both are reset to empty
     * strings, not null.
     */
    private OperationResult onClearSession(ViewState state) {
        this.phone.clearCall();
        this.password = "";
        this.callName = "";
        return OperationResult.SUCCESS;
    }

    /**
     * An enabled state means success, and nothing is reported. Only a disabled state emits
     * VCS_STATUS and reports the status with no user.
     */
    private OperationResult onVcsStatus(ViewState state) {
        int status = state.getStatus();
        if (state.isEnabled()) {
            return OperationResult.SUCCESS;
        } else {
            if (this.eventHandler != null) {
                this.eventHandler.onEvent(MeetingCommand.VCS_STATUS, status);
            }

            if (this.callController == null) {
                return OperationResult.FAILED;
            } else {
                return this.callController.onLoginResult(status, (VcsUser)null, false);
            }
        }
    }

    /**
     * Closes the live call, returns the queue from LIVE to IDLE and drops liveResult, then emits the mode
     * pair with IDLE. After this, startLiveMeeting needs a fresh live result before it can run.
     */
    private OperationResult onTerminateMode(ViewState state) {
        if (this.liveCall != null) {
            this.liveCall.onMeetingEnded();
        }

        // A live left for the meeting (LiveActivity.onCallRedirect) is in the meeting's call by now: its mode stays.
        if (MeetingMsgQueue.getInstance().getTerminalMode() == ConnectionProtocol.LIVE) {
            MeetingMsgQueue.getInstance().setTerminalMode(ConnectionProtocol.IDLE);
        }
        this.liveResult = null;
        Object[] modeArgs = new Object[]{ConnectionProtocol.IDLE, 0};
        if (this.eventHandler != null) {
            this.eventHandler.onEvent(MeetingCommand.TERMINA_MODE, modeArgs);
        }

        return OperationResult.SUCCESS;
    }

    /**
     * The nickname message is sent even when callController is null. The VCS_STATUS event with a
     * null payload is emitted only when a controller exists.
     */
    private OperationResult onCallStatus(ViewState state) {
        VcsUser user = (VcsUser)state.getData();
        if (user != null) {
            this.sendUserNameMessage(user.getNickname());
        }

        if (this.callController == null) {
            return OperationResult.SUCCESS;
        } else {
            if (this.eventHandler != null) {
                this.eventHandler.onEvent(MeetingCommand.VCS_STATUS, null);
            }

            return this.callController.onLoginResult(state.getStatus(), user, false);
        }
    }

    private OperationResult onIgnored(ViewState state) {
        return OperationResult.SUCCESS;
    }

    private OperationResult onConferenceListCleared(ViewState state) {
        // Dispatches the VCS_STATUS command to this object's own onEvent before the phone's
        // conference list is cleared.
        this.onEvent(MeetingCommand.VCS_STATUS, null);
        this.phone.clearConferenceList();
        if (this.callController != null) {
            return this.callController.onLogout(state.getStatus());
        } else {
            return OperationResult.SUCCESS;
        }
    }

    private OperationResult onVoteStopped(ViewState state) {
        return this.meetingListener.onStopResult(state.getStatus());
    }

    /**
     * The live result is stored before starting, because startLiveMeeting reads it from the field.
     */
    private OperationResult onMeetingLiveResult(ViewState state) {
        if (this.callController == null) {
            return OperationResult.FAILED;
        } else {
            this.liveResult = (ITCMeetingLiveResult)state.getData();
            return this.startLiveMeeting(state);
        }
    }

    private OperationResult onSignAdded(ViewState state) {
        return this.meetingListener.onPageChanged(state.getStatus());
    }

    private OperationResult onLayoutUpdate(ViewState state) {
        if (this.userListener == null) {
            return OperationResult.SUCCESS;
        } else {
            int status = state.getStatus();
            // A disabled state passes a null user. Otherwise the queue's current member is passed.
            return !state.isEnabled() ? this.userListener.onUserModified(status, (VcsUser)null) : this.userListener.onUserModified(status, MeetingMsgQueue.getMember());
        }
    }

    /**
     * Event type 24 always carries CameraControl content and is handled locally, whatever the
     * terminal mode. Other events go to the handler for the queue's terminal mode. The mode is
     * read from the queue here, while onSelectView uses getConferenceType.
     */
    private OperationResult onMessageDispatch(ViewState state) {
        ConnectionProtocol mode = MeetingMsgQueue.getInstance().getTerminalMode();
        CallEvent event = (CallEvent)state.getData();
        if (event.getType() == 24) {
            this.notifyMediaState((CameraControl)event.getData(), true);
            return OperationResult.SUCCESS;
        }
        if (mode == ConnectionProtocol.IDLE) {
            if (this.callController != null) {
                return this.callController.onCallEvent(event);
            }
            return OperationResult.FAILED;
        }
        if (mode == ConnectionProtocol.H323) {
            if (this.h323Handler != null) {
                return this.h323Handler.onCallEvent(event);
            }
            return OperationResult.FAILED;
        }
        if (mode == ConnectionProtocol.VCS) {
            if (this.broadcastHelper != null) {
                return this.broadcastHelper.onCallEvent(event);
            }
            return OperationResult.FAILED;
        }
        return OperationResult.SUCCESS;
    }

    private OperationResult onWhiteboardText(ViewState state) {
        if (this.whiteboardListener == null) {
            return OperationResult.SUCCESS;
        } else {
            String text = (String)state.getData();
            return this.whiteboardListener.onImageInfo(state.getStatus(), text);
        }
    }

    private OperationResult onGetMeetings(ViewState state) {
        return this.callController == null ? OperationResult.SUCCESS : this.callController.onMeetingListLoaded(Absphone.getMeetings());
    }


   // The audio routing properties only exist on MT03 devices.
   private void applyAudioMute(AvIoConfig config) {
      if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == DeviceModel.MT03B) {
         // A true output flag means the output is audible, so it writes "0" to the mute property;
         // false writes "1".
         SystemUtils.setSystemProperty("vhd.hdmi1.audio.mute", config.isHdmi1() ? "0" : "1");
         SystemUtils.setSystemProperty("vhd.hdmi2.audio.mute", config.isHdmi2() ? "0" : "1");
         SystemUtils.setSystemProperty("vhd.usbout.audio.mute", config.isUsb() ? "0" : "1");
         SystemUtils.setSystemProperty("vhd.lineout.audio.mute", config.isLine() ? "0" : "1");
         // The mic input is forced by the enum ordinal, so reordering the input type enum changes
         // which input the device selects.
         SystemUtils.setSystemProperty("vhd.audio.micin.force", Integer.toString(config.getInType().ordinal()));
         int gain = config.getMicGain();
         // Mic gain steps 0 through 7 map to the property values 0, 8, 12, 15, 18, 24, 30 and 36;
         // any other step, including negative or above 7, falls back to "5". For example, a gain
         // of 3 writes "15".
         String value = "5";
         if (gain == 0) {
            value = "0";
         } else if (gain == 1) {
            value = "8";
         } else if (gain == 2) {
            value = "12";
         } else if (gain == 3) {
            value = "15";
         } else if (gain == 4) {
            value = "18";
         } else if (gain == 5) {
            value = "24";
         } else if (gain == 6) {
            value = "30";
         } else if (gain == 7) {
            value = "36";
         }

         SystemUtils.setSystemProperty("vhd.audio.mic_gain", value);
         gain = config.getLineGain();
         // Line-in gain steps 0 through 4 map to 0, 12, 18, 24 and 30; any other step falls back
         // to "2". For example, a gain of 4 writes "30".
         value = "2";
         if (gain == 0) {
            value = "0";
         } else if (gain == 1) {
            value = "12";
         } else if (gain == 2) {
            value = "18";
         } else if (gain == 3) {
            value = "24";
         } else if (gain == 4) {
            value = "30";
         }

         SystemUtils.setSystemProperty("vhd.audio.linein_gain", value);
      }

   }

   private void sendMute(DeviceConfig config, boolean force) {
      // A forced send clears the muted flag and always goes out. Otherwise a send is skipped while
      // audioMuted is set.
      if (force) {
         this.audioMuted = false;
      } else if (this.audioMuted) {
         return;
      }

      ServerStatus status = new ServerStatus();
      status.setMode(302);
      // The config is applied locally before it is queued, so the queued status carries the config
      // that was just applied.
      this.applyConfig(config);
      status.setData(config);
      status.setExtra(force);
      this.messageSender.enqueue(status);
   }

   private void sendAddress(CallProtocol protocol, String address, String name, DialType dialType) {
      // A null protocol sends the address unchanged. H323 gets an "H323:" prefix and every other
      // protocol gets "VCS:", each added only when it is not already there. For example, "1001"
      // sent over H323 becomes "H323:1001".
      if (protocol != null) {
         if (protocol == CallProtocol.H323) {
            if (!address.startsWith("H323:")) {
               StringBuilder builder = new StringBuilder();
               builder.append("H323:");
               builder.append(address);
               address = builder.toString();
            }
         } else if (!address.startsWith("VCS:")) {
            StringBuilder builder = new StringBuilder();
            builder.append("VCS:");
            builder.append(address);
            address = builder.toString();
         }
      }

      ServerStatus status = new ServerStatus();
      status.setMode(117);
      status.setTitle(address);
      this.messageSender.enqueue(status);
      SystemUtils.sendMessage(2, new Object[]{name, dialType});
      // Every dial clears hostOnly, whatever the protocol.
      this.hostOnly = false;
   }

   private void ensureDataStore() {
      if (this.dataStore == null) {
         this.dataStore = new DataStore(this.context);
      }

   }

   private OperationResult handleH323Paging(ViewState state) {
      return this.whiteboardListener == null ? OperationResult.SUCCESS : this.whiteboardListener.onOperationResult(state.getStatus());
   }

   private OperationResult handleSetLayout(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         // The mode index is used directly as an index into ChairControlMode.values(), so an index
         // outside the enum's range throws instead of returning FAILED.
         int modeIndex = (Integer)state.getData();
         MeetingInfo call = this.getCurrentCall();
         if (call == null) {
            return OperationResult.FAILED;
         } else {
            ChairControlMode mode = ChairControlMode.values()[modeIndex];
            call.setMode(mode);
            VideoLayoutManager layoutManager = VideoLayoutManager.getInstance();
            // A non-chairman entering chair broadcast has to show the chairman as the main member.
            // It fails when no chairman is known (id -1) or the main member cannot be set, but the
            // call's mode has already been changed by then.
            if (!call.isChairman() && mode == ChairControlMode.CHAIR_BROADCAST) {
               long chairmanId = call.getChairmanId();
               if (chairmanId == -1L) {
                  return OperationResult.FAILED;
               }

               OperationResult result = layoutManager.setMainMember(chairmanId);
               if (result == OperationResult.FAILED) {
                  return result;
               }
            }

            // Free and chair-control modes return to the automatic layout.
            if (mode == ChairControlMode.FREE || mode == ChairControlMode.CHAIR_CONTRL) {
               layoutManager.applyAutoLayout();
            }

            EventHandler handler = this.eventHandler;
            if (handler != null) {
               handler.onEvent(MeetingCommand.MEETING_MODE, mode);
            }

            return this.broadcastHelper.onChairControlChanged(mode);
         }
      }
   }

   private OperationResult handleApplySpeech(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         ITCMember member = (ITCMember)state.getData();
         // The member list is pushed before listeners are told about the speech request, so they
         // refresh from the current list.
         this.broadcastHelper.onMemberChanges(this.members, null, null);
         EventHandler handler = this.eventHandler;
         if (handler != null) {
            handler.onEvent(MeetingCommand.REFRESH_MEMBERS, null);
            this.eventHandler.onEvent(MeetingCommand.APPLY_SPEECH, member);
         }

         return this.broadcastHelper.onSpeechApply(member);
      }
   }

   // Chairman first, then the local terminal, then everyone else in their current order.
   private void sortMembers() {
      // An empty list is left unchanged.
      if (!this.members.isEmpty()) {
         // Each id is added at most once. When the local terminal is also the chairman, it appears
         // only once, in the chairman slot. Members whose ids match neither keep their relative
         // order. For example, with chairman 5 and local 2, the list [2, 7, 5, 9] becomes [5, 2,
         // 7, 9].
         long chairmanId = Absphone.getChairmanID();
         List<ITCMember> sorted = new ArrayList<>();
         for (ITCMember member : this.members) {
            if (member.getId() == chairmanId) {
               sorted.add(member);
               break;
            }
         }

         long localId = Absphone.getLocalTerminalID();
         for (ITCMember member : this.members) {
            if (member.getId() != localId) {
               continue;
            }

            if (localId != chairmanId) {
               sorted.add(member);
            }
            break;
         }

         for (ITCMember member : this.members) {
            long id = member.getId();
            if (id != localId && id != chairmanId) {
               sorted.add(member);
            }
         }

         // The field is replaced with a new list, so any reference held to the old list no longer
         // reflects the order.
         this.members = sorted;
      }
   }

   private static int compareByName(Collator collator, FileItem first, FileItem second) {
      return collator.compare(first.getName(), second.getName());
   }

   private static int compareFileNames(Collator collator, FileItem first, FileItem second) {
      return collator.compare(first.getName(), second.getName());
   }

   private void sortByName(List<FileItem> items) {
      // Sorting uses a US-locale collator, so the order follows that locale's collation rules
      // rather than raw character codes.
      Collator collator = Collator.getInstance(Locale.US);
      Collections.sort(items, (first, second) -> {
         return compareFileNames(collator, first, second);
      });
   }

   private OperationResult updateCallState() {
      ConnectionProtocol protocol = this.getConferenceType();
      // On phones, any active conference refreshes the audio route and checks the system version
      // before the per-protocol handling below.
      if (protocol != ConnectionProtocol.IDLE && AppConstants.ServerConfig.deviceType == DeviceModel.PHONE) {
         AudioEngine.getInstance().updateAudioRoute();
         this.checkSystemVersion();
      }

      if (protocol == ConnectionProtocol.IDLE) {
         // When idle, work is done only if autoLayout is set and a call controller exists.
         if (!this.autoLayout) {
            return OperationResult.SUCCESS;
         }

         if (this.callController == null) {
            return OperationResult.SUCCESS;
         }

         VcsUser rtmpStatus = this.getRtmpStatus();
         // With no VCS login, the conference list is cleared. If an RTMP status still exists,
         // listeners are reset to a null user and the call status is set to 0.
         if (!this.phone.isVCSLogined()) {
            this.phone.clearConferenceList();
            if (rtmpStatus != null) {
               this.postEvent((VcsUser)null);
               this.callController.onLogout(0);
               this.onEvent(MeetingCommand.VCS_STATUS, null);
            }

            this.sendMute(this.currentConfig, false);
         }

         // When the device is logged in but has no RTMP status, it logs out. Both branches resend
         // the mute state without forcing it, so a pending audioMuted still suppresses the send.
         if (this.phone.isVCSLogined() && rtmpStatus == null) {
            this.phone.logoutVCS();
            Logger.error("这里", "55");
            this.sendMute(this.currentConfig, false);
         }

         this.callController.onReady();
      } else if (protocol == ConnectionProtocol.H323) {
         MediaCallback handler = this.h323Handler;
         if (handler != null) {
            handler.onLayoutChanged();
         }
      } else if (protocol == ConnectionProtocol.VCS) {
         List<VideoWindow> windows = MediaEngine.getInstance().getVideoWindows();
         if (windows == null || windows.isEmpty()) {
            return OperationResult.SUCCESS;
         }

         for (VideoWindow window : windows) {
            // A window handle of -1 is skipped as unassigned.
            if (window.getHandle() == -1L) {
               continue;
            }

            ImageView coverView = window.getCoverView();
            SurfaceView surfaceView = window.getSurfaceView();
            if (coverView != null) {
               // When the cover is visible (0 is VISIBLE), the window is marked not visible and
               // its surface is cycled. When the cover is hidden, the surface is cycled only if it
               // exists and its Surface is not valid.
               if (coverView.getVisibility() == View.VISIBLE) {
                  window.setVisible(false);
                  if (surfaceView == null) {
                     continue;
                  }
               } else if (surfaceView == null || surfaceView.getHolder().getSurface().isValid()) {
                  continue;
               }

               // Setting the view to GONE (8) and then VISIBLE (0) makes the SurfaceView recreate
               // its surface.
               surfaceView.setVisibility(View.GONE);
               surfaceView.setVisibility(View.VISIBLE);
            }
         }

         LiveService helper = this.broadcastHelper;
         if (helper != null) {
            helper.refreshMenus();
         }
      }

      return OperationResult.SUCCESS;
   }

   private OperationResult handleAudioToggle(ViewState state) {
      boolean enabled = (Boolean)state.getData();
      VideoLayoutManager.getInstance().toggleLocalView(enabled);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleCallAction(ViewState state) {
      MeetingInfo call = this.getCurrentCall();
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         return this.broadcastHelper.onMeetingInfoChanged(call);
      }
   }

   private OperationResult handleMemberUpdate(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         List<ITCMember> added = new ArrayList<>();
         Object data = state.getData();
         if (data != null) {
            // Added members are appended before removals run, so a member that appears in both
            // lists ends up removed.
            added = (List<ITCMember>)data;
            this.members.addAll(added);
         }

         List<ITCMember> removed = (List<ITCMember>)state.getExtra();
         if (removed == null) {
            removed = new ArrayList<>();
         }

         if (!removed.isEmpty()) {
            Iterator<ITCMember> iterator = this.members.iterator();
            while (iterator.hasNext()) {
               ITCMember member = iterator.next();
               for (ITCMember removedMember : removed) {
                  // Removal matches by id, not by object identity. The inner loop stops at the
                  // first match for each member.
                  if (removedMember.getId() == member.getId()) {
                     iterator.remove();
                     break;
                  }
               }
            }
         }

         // The list is re-sorted after every change so that the chairman and local terminal stay
         // first.
         this.sortMembers();
         VideoLayoutManager layoutManager = VideoLayoutManager.getInstance();
         // Phones and MT06 hand the whole list to the layout manager. Telemedicine refills windows
         // from the list. Every other model adjusts individual windows.
         if (AppConstants.ServerConfig.deviceType != DeviceModel.PHONE && AppConstants.ServerConfig.deviceType != DeviceModel.MT06) {
            if (AppConstants.ServerConfig.deviceType == DeviceModel.TELEMEDICINE) {
               if (!removed.isEmpty()) {
                  layoutManager.refreshMembers(removed);
               }

               layoutManager.autoFillWindows(this.members);
            } else {
               if (!added.isEmpty()) {
                  layoutManager.sendChairSync((Boolean)null);
               }

               if (!removed.isEmpty()) {
                  layoutManager.refreshMembers(removed);
                  layoutManager.pruneRotation(removed);
               }

               Object tag = state.getTag();
               // A null tag always applies the auto layout. A true tag applies it only when
               // something was added or removed. A false tag never applies it.
               if (tag == null || (Boolean)tag && (!added.isEmpty() || !removed.isEmpty())) {
                  layoutManager.applyAutoLayout();
               }

               EventHandler handler = this.eventHandler;
               if (handler != null) {
                  handler.onEvent(MeetingCommand.REFRESH_MEMBERS, null);
                  this.eventHandler.onEvent(MeetingCommand.VCS_LAYOUT, this.getCurrentLayoutType().ordinal());
               }
            }
         } else {
            layoutManager.updateMembers(this.members, removed);
         }

         return this.broadcastHelper.onMemberChanges(this.members, added, removed);
      }
   }

   private OperationResult refreshMembers() {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         this.sortMembers();
         // If window assignment fails, listeners are not notified and the broadcast helper is not
         // updated.
         OperationResult result = VideoLayoutManager.getInstance().assignWindows(this.members);
         if (result == OperationResult.FAILED) {
            return OperationResult.FAILED;
         } else {
            EventHandler handler = this.eventHandler;
            if (handler != null) {
               handler.onEvent(MeetingCommand.MEETING_INFO, null);
               this.eventHandler.onEvent(MeetingCommand.CHAIRMAN, null);
            }

            return this.broadcastHelper.onMemberChanges(this.members, null, null);
         }
      }
   }

   private OperationResult handleVideoSize(ViewState state) {
      Integer[] values = (Integer[])state.getData();
      int first = values[0];
      int second = values[1];
      MediaEngine.getInstance().startAudioCapture(first, second);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleRecordingMode(ViewState state) {
      DialTarget target = (DialTarget)state.getData();
      this.dataStore.insertCallRecord(target);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleReconnect(ViewState state) {
      ConnectionProtocol protocol = this.getConferenceType();
      if (protocol == ConnectionProtocol.H323) {
         this.setVideoMode(this.getLayoutType(), true);
      } else if (protocol == ConnectionProtocol.VCS) {
         this.updateLayout(this.getCurrentLayoutType());
      }

      return OperationResult.SUCCESS;
   }

   private OperationResult handleVideoLayout(ViewState state) {
      Integer[] values = (Integer[])state.getData();
      int first = values[0];
      Integer second = values[1];
      MediaEngine.getInstance().startAudioRecorder(first);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleRemoteControl(ViewState state) {
      // The sign-in answer goes to the screen that signed in (HomeSignInActivity), as the other answers to it do.
      return this.callController == null ? OperationResult.FAILED : this.callController.onSignInResult(state.getStatus());
   }

   private OperationResult handleMuteAll(ViewState state) {
      this.toggleLayout(true);
      return OperationResult.SUCCESS;
   }

   private void onEvent(DrawCommand command) {
   }

   private OperationResult handleFileUpload(ViewState state) {
      int status = state.getStatus();
      String fileName = (String)state.getData();
      String[] args = new String[]{Integer.toString(status), fileName};
      EventHandler handler = this.eventHandler;
      if (handler != null) {
         handler.onEvent(MeetingCommand.FILE_UPLOAD, args);
      }

      ParticipantService participantService = this.eventListener;
      return participantService == null ? OperationResult.SUCCESS : participantService.onUploadResult(status, fileName);
   }

   private OperationResult onSignRemoved(ViewState state) {
      return this.meetingListener.onStateChanged(state.getStatus());
   }

   private OperationResult handleAudioVideoRefresh(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         EventHandler handler = this.eventHandler;
         if (handler != null) {
            handler.onEvent(MeetingCommand.REFRESH_MEMBERS, null);
         }

         List<VideoWindow> windows = this.getVideoSurfaces();
         // A null window list returns FAILED, but only after listeners have already been told to
         // refresh their members.
         if (windows == null) {
            return OperationResult.FAILED;
         }

         for (VideoWindow window : windows) {
            for (ITCMember member : this.members) {
               if (window.getHandle() == member.getId()) {
                  boolean audioOpen = member.isAudioOpen();
                  // The mute icon is GONE (8) when a member's audio is open and VISIBLE (0) when
                  // it is closed. It is brought to the front so that video does not cover it.
                  window.getSnapshotView().setVisibility(audioOpen ? View.GONE : View.VISIBLE);
                  window.getSnapshotView().bringToFront();
                  break;
               }
            }
         }

         return this.broadcastHelper.onMemberChanges(this.members, null, null);
      }
   }

   private OperationResult handleLiveApply(ViewState state) {
      String memberId = (String)state.getData();
      EventHandler handler = this.eventHandler;
      if (handler != null) {
         handler.onEvent(MeetingCommand.APPLY_LIVE_TO_MEETING, memberId);
      }

      if (this.broadcastHelper != null) {
         // Only the first live member whose id equals memberId is applied. When nothing matches,
         // the result is still SUCCESS.
         for (ITCLiveMemberInfo info : this.listLiveMembers()) {
            if (info.getId().equals(memberId)) {
               this.broadcastHelper.onLiveMemberInfo(info);
               break;
            }
         }
      }

      return OperationResult.SUCCESS;
   }

   private OperationResult handleMuteAudio(ViewState state) {
      boolean enabled = (Boolean)state.getData();
      VideoLayoutManager.getInstance().restoreLayout(enabled);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleMemberRole(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.SUCCESS;
      } else {
         int role = (Integer)state.getData();
         ITCMember member = (ITCMember)state.getExtra();
         return this.broadcastHelper.onMemberEvent(role, member);
      }
   }

   private OperationResult handleStartAudio(ViewState state) {
      MediaEngine.getInstance().stopAudioCapture();
      return OperationResult.SUCCESS;
   }

   private OperationResult handleMemberMute(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.SUCCESS;
      } else {
         int mute = (Integer)state.getData();
         ITCMember member = (ITCMember)state.getExtra();
         return this.broadcastHelper.onMemberUpdate(mute, member);
      }
   }

   private OperationResult handleStopAudio(ViewState state) {
      MediaEngine.getInstance().stopAudioRecorder();
      return OperationResult.SUCCESS;
   }

   private OperationResult handleSetNickname(ViewState state) {
      LoginInfo loginInfo = (LoginInfo)state.getData();
      // Auto login is enabled only when the account equals conferenceId. A null account throws
      // here.
      loginInfo.setAutoLogin(loginInfo.getAccount().equals(this.conferenceId));
      // The broadcast helper takes priority. The live call is used only when the broadcast helper
      // is absent.
      if (this.broadcastHelper != null) {
         return this.broadcastHelper.onLoginInfo(loginInfo);
      } else {
         return this.liveCall != null ? this.liveCall.onMessageReceived(loginInfo) : OperationResult.SUCCESS;
      }
   }

   private OperationResult handleSendFile(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         MemberList memberList = (MemberList)state.getData();
         // While broadcasting, the layout request is acknowledged as SUCCESS without being shown.
         return this.broadcasting ? OperationResult.SUCCESS : VideoLayoutManager.getInstance().showLayout(memberList);
      }
   }

   private OperationResult handleLiveResult(ViewState state) {
      if (this.liveCall == null) {
         return OperationResult.SUCCESS;
      } else {
         int result = (Integer)state.getData();
         EventHandler handler = this.eventHandler;
         if (handler != null) {
            handler.onEvent(MeetingCommand.APPLY_LIVE_TO_MEETING_SEND_RESULT, result);
         }

         return this.liveCall.onApplyResult(result);
      }
   }

   private OperationResult handlePaging(ViewState state) {
      int status = state.getStatus();
      // When paging is disabled, the handler resets to page 0 and listeners are not notified.
      if (!state.isEnabled()) {
         return this.whiteboardListener != null ? this.whiteboardListener.onPageAdded(status, 0) : OperationResult.SUCCESS;
      } else {
         int page = (Integer)state.getData();
         if (this.whiteboardListener != null) {
            this.whiteboardListener.onPageAdded(status, page);
         }

         EventHandler handler = this.eventHandler;
         if (handler != null) {
            handler.onEvent(MeetingCommand.WHITEBOARD_MODIFY_PAGING, page);
         }

         return OperationResult.SUCCESS;
      }
   }

   private void releaseDataStore() {
      if (this.dataStore != null) {
         this.dataStore.close();
         this.dataStore = null;
      }

   }

   private OperationResult onSignStopped(ViewState state) {
      return this.meetingListener.onIndexChanged(state.getStatus());
   }

   private OperationResult handleLiveCall(ViewState state) {
      int status = state.getStatus();
      if (!state.isEnabled()) {
         return this.userListener.onUserLoaded(status, null);
      } else {
         VcsUser user = (VcsUser)state.getExtra();
         return this.userListener.onUserLoaded(status, user);
      }
   }

   private OperationResult handleSendText(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         String text = (String)state.getData();
         return this.broadcastHelper.onBannerText(text);
      }
   }

   private OperationResult handleIncomingCall(ViewState state) {
      // Once a password is stored, further answers are ignored. handleIncomingVcsCall below does
      // not make this check and always overwrites the stored values.
      if (!SystemUtils.isEmpty(this.password)) {
         return OperationResult.SUCCESS;
      } else {
         String name = (String)state.getData();
         this.password = (String)state.getExtra();
         this.callName = name;
         MessageService messageService = this.liveCall;
         // The live call service is preferred for answering. The call controller is notified only
         // when that service is absent.
         if (messageService != null) {
            messageService.onSpeechText(name);
         } else {
            MeetingListener listener = this.callController;
            if (listener != null) {
               listener.onIncomingCall(name);
            }
         }

         EventHandler handler = this.eventHandler;
         if (handler != null) {
            handler.onEvent(MeetingCommand.ANSWER_CALL, name);
         }

         return OperationResult.SUCCESS;
      }
   }

   private OperationResult handleIncomingVcsCall(ViewState state) {
      String name = (String)state.getData();
      this.password = (String)state.getExtra();
      this.callName = name;
      MessageService messageService = this.liveCall;
      if (messageService != null) {
         messageService.onSpeechText(name);
      } else {
         MeetingListener listener = this.callController;
         if (listener != null) {
            listener.onIncomingCall(name);
         }
      }

      EventHandler handler = this.eventHandler;
      if (handler != null) {
         handler.onEvent(MeetingCommand.ANSWER_CALL, name);
      }

      return OperationResult.SUCCESS;
   }



    private MeetingTypes.OperationResult terminateMeeting(ViewState stateContext) {
        joinLiveRoom(MeetingState.IDLE, null);
        password = "";
        address = "";
        callName = "";
        hostOnly = false;
        // The data conference view is reset to shown, unlike the other flags here, which reset to
        // false.
        dataConferenceShown = true;
        meetingStage = MeetingTypes.ToggleAction.START;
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

        // Only one of these three listeners is told, in this priority order. The event handler
        // below is always told as well.
        if (callController != null) {
            callController.onCallStateChanged(MeetingTypes.ConnectionProtocol.IDLE, prevMode, reason);
        } else if (h323Handler != null) {
            h323Handler.onCallEnded(getConferenceType(), reason);
        } else if (broadcastHelper != null) {
            broadcastHelper.onConferenceStateChanged(getConferenceType(), reason);
        }
        Object[] params = {MeetingTypes.ConnectionProtocol.IDLE, reason};
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.TERMINA_MODE, params);
        }
        // The joined flag is cleared only after the listeners are told, so that the meeting screen
        // still hands its result back.
        handRaised = false;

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
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06 ||
                AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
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
        _mediaEngine.setMediaMode(broadcasting);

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
                if (callController != null) {
                    callController.onProtocolChanged(current_mode);
                }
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

            h323Handler.onRemoteSourceChanged(layout, broadcasting, _mediaEngine.getVideoSize());
            return h323Handler.onCallStateChanged(MeetingTypes.ToggleAction.START);
        } else {
            // Outside H.323, joining needs the broadcast listener and at least one member. Models
            // other than MT06 and TELEMEDICINE also need the media windows.
            if (broadcastHelper == null || members.isEmpty() ||
                    (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06 && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.TELEMEDICINE &&
                            _mediaEngine.getVideoWindows() == null)) {
                return MeetingTypes.OperationResult.FAILED;
            }

            broadcastHelper.onSpeechEnabled(broadcasting);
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
            // report it to the event handler.
            if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.PHONE && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06) {
                _mediaEngine.setLayout(MeetingTypes.VcsLayout.LAYOUT6, false);
                if (eventHandler != null) {
                    eventHandler.onEvent(MeetingTypes.MeetingCommand.VCS_LAYOUT, 5);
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
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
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
        } else if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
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
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.TERMINA_MODE, params);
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
            return liveCall.onCallRedirect(current_mode, MeetingTypes.ConnectionProtocol.IDLE, 0);
        } else if (callController != null) {
            return callController.onCallStateChanged(current_mode, MeetingTypes.ConnectionProtocol.IDLE, 0);
        } else if (h323Handler != null) {
            h323Handler.onCallEnded(current_mode, 0);
            return MeetingTypes.OperationResult.SUCCESS;
        } else if (broadcastHelper != null) {
            broadcastHelper.onConferenceStateChanged(current_mode, 0);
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
        _mediaEngine.setMediaMode(broadcasting);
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
            h323Handler.onRemoteSourceChanged(layout, broadcasting, _mediaEngine.getVideoSize());
            return h323Handler.onCallStateChanged(MeetingTypes.ToggleAction.STOP);

        } else if (current_mode == MeetingTypes.ConnectionProtocol.VCS) {
            VideoLayoutManager layoutManager = VideoLayoutManager.getInstance();
            layoutManager.setInAuxMode(broadcasting);

            if (broadcastHelper == null) {
                return MeetingTypes.OperationResult.FAILED;
            }

            broadcastHelper.onSpeechEnabled(broadcasting);
            if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.PHONE && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06) {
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
                if (eventHandler != null) {
                    eventHandler.onEvent(MeetingTypes.MeetingCommand.VCS_LAYOUT, 2);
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
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.TELEMEDICINE) {
            Date time = new Date();
            String curr = SystemUtils.formatDate(time, "yyyy_MM_dd_HH_mm_ss");
            // Names have one-second resolution. A second capture within the same second replaces
            // the earlier file.
            File file = new File(AppConstants.StoragePath.DOWNLOAD_DIR + "wb_" + curr + ".jpg");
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

        return bitmapListener.process(bmp);
    }

    private MeetingTypes.OperationResult setH323Params(ViewState stateContext) {

        if (h323Handler == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        MeetingInfo meeting = (MeetingInfo) stateContext.getData();
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.H323_PARAMS, meeting);
        }

        return h323Handler.onStreamUpdated(meeting);
    }

    private MeetingTypes.OperationResult onMeetingCreated(ViewState stateContext) {

        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.CREATE_MEETING_RESULT, stateContext.getStatus());
        }

        ITCMeetingLiveResult model = (ITCMeetingLiveResult) stateContext.getData();
        // The extra must be a boxed Boolean, and the data must be the live result, or the casts
        // throw.
        boolean isJoinLive = (boolean) stateContext.getExtra();

        if (callController != null) {
            return callController.onBookMeetingResult(stateContext.getStatus(), model.getMeetingId(), model.getMeetingNumber(), isJoinLive);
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
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.MEETING_TO_LIVE_SEND_RESULT, msg);
        }

        return broadcastHelper.onOperationFailed(status);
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
            if (eventHandler != null) {
                eventHandler.onEvent(MeetingTypes.MeetingCommand.FILE_DOWNLOAD, msg);
            }
            return MeetingTypes.OperationResult.SUCCESS;
        }

        return chairmanListener.onDownloadProgress(status, fileId, size, fileName, filePath);
    }

    private MeetingTypes.OperationResult stopRecording(ViewState stateContext) {

        VideoLayoutManager.getInstance().advanceRotation();
        return MeetingTypes.OperationResult.SUCCESS;
    }

    private void createDirectories() {
        // mkdirs creates missing parents. The plain mkdir calls below create only the last level
        // and return false when the parent is absent, so this order matters.
        File file = new File(AppConstants.StoragePath.ROOT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(AppConstants.StoragePath.DOWNLOAD_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(AppConstants.StoragePath.AVATAR_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(AppConstants.StoragePath.CAPTURE_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(AppConstants.StoragePath.APP_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(AppConstants.StoragePath.WEB_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(AppConstants.StoragePath.WEB_RESOURCES_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(AppConstants.StoragePath.WHITEBOARD_BG_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        String path = AppConstants.StoragePath.TMP_DIR;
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
            callController.onLiveJoinResult(stateContext.getStatus(), liveResult.getLivePassword(),
                    liveResult.getMeetingNumber(), liveResult.getLiveAddress(), liveResult.getMeetingId(), liveResult.getMeetingType());
        } else {
            if (eventHandler != null) {
                String[] msg = {Integer.toString(status), livePassword, "1", liveAddress};
                eventHandler.onEvent(MeetingTypes.MeetingCommand.GET_JOIN_LIVE_MEETING_INFO, msg);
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

        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.REFUSE_LIVE_TO_MEETING, null);
        }

        return liveCall.onChairmanRefused();
    }

    private MeetingTypes.OperationResult onLiveJoin(ViewState stateContext) {

        if (liveCall == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        // A disabled state is passed on with no stream status, whatever its data holds.
        if (!stateContext.isEnabled()) {
            return liveCall.onStreamStatus(stateContext.getStatus(), (StreamStatus) null);
        } else {
            StreamStatus status = (StreamStatus) stateContext.getData();
            return liveCall.onStreamStatus(stateContext.getStatus(), status);
        }
    }

    private MeetingTypes.OperationResult onPasswordInput(ViewState stateContext) {

        if (broadcastHelper == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        String password = (String) stateContext.getData();
        return broadcastHelper.onScrollText(password);
    }

    private MeetingTypes.OperationResult onMediaInfo(ViewState stateContext) {

        // Without either media listener the info is dropped, and the call still reports success.
        if (h323Handler == null && broadcastHelper == null) {
            return MeetingTypes.OperationResult.SUCCESS;
        }

        ITCMediaInfo mainMedia = (ITCMediaInfo) stateContext.getData();

        ITCMediaInfo auxMedia = (ITCMediaInfo) stateContext.getExtra();

        if (h323Handler != null) {
            h323Handler.onMediaInfoChanged(mainMedia, auxMedia);
        }

        if (broadcastHelper != null) {
            broadcastHelper.onMediaInfo(mainMedia, auxMedia);
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    private MeetingTypes.OperationResult onSignalStatus(ViewState stateContext) {
        AppVersion model = (AppVersion) stateContext.getData();
        return callController.onVersionChecked(0, model);
    }

    private MeetingTypes.OperationResult onNetworkInfo(ViewState stateContext) {

        if (callController == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        NetworkConfig network = (NetworkConfig) stateContext.getData();
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.GET_NETWOR_INFO, network);
        }

        return callController.onNetworkConfig(network);
    }

    private MeetingTypes.OperationResult onAuxBandwidth(ViewState stateContext) {

        if (broadcastHelper == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        StreamFrame frame = (StreamFrame) stateContext.getData();
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.MAIN_AUX_BANDWIDTH, frame);
        }

        return broadcastHelper.onStreamFrame(frame);
    }




    /**
     * 准备资源
     */
    private void prepareResources() {
        // 恢复webview资源
        if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03
                || AppConstants.ServerConfig.deviceType == DeviceModel.MT03B) {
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
        if (AppConstants.ServerConfig.deviceType == DeviceModel.PHONE) {
            Logger.errorIf(true, "MeetingCore", "进入表情包下载");
            // Waits two seconds before contacting the server, which blocks the calling thread;
            // this method must not run on the UI thread.
            SystemClock.sleep(2000);

            // 获取服务器信息
            ServerConfig serverInfo = getServerInfo();
            MeetingApi meetingApi = new MeetingApi();
            String strOutputPath = AppConstants.StoragePath.EXPRESSION_DIR;
            meetingApi.updateChatExpressions(serverInfo, strOutputPath);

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
                chatItem.setPath(fileItem.getName());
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
            return callController.onVersionChecked(count, null);
        }

        // The data is cast to AppVersion only when the request is enabled; a disabled request
        // always forwards null with the same status.
        AppVersion call = (AppVersion) request.getData();
        return callController.onVersionChecked(count, call);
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
                callController.onSuccess();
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
                h323Handler.onVideoReset();
            }
        } else if (confType == ConnectionProtocol.VCS) {
            roomId = MeetingState.PRIVATE;

            MeetingInfo hostUser = getCurrentCall();
            if (hostUser != null) {
                str = hostUser.getMtId();
            }

            if (broadcastHelper != null) {
                broadcastHelper.checkForceExit();
            }
        } else if (confType == ConnectionProtocol.LIVE) {
            roomId = MeetingState.LIVE;
            // A live conference joins with the stored live address, which may be null if no
            // address was set.
            str = liveAddress;

            if (liveCall != null) {
                liveCall.onMeetingJoined();
            }
        }

        // 进入房间
        joinLiveRoom(roomId, str);
        return OperationResult.SUCCESS;
    }

    private OperationResult onSignDetail(ViewState request) {
        int count = request.getStatus();
        if (!request.isEnabled()) {
            return meetingListener.onLicenseResult(count, null);
        } else {
            License meetingInfo = (License) request.getData();
            return meetingListener.onLicenseResult(count, meetingInfo);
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
            return userListener.onUserStatus(count, 0, 0);
        } else {
            // The data must be an Integer array of at least two elements, width first and height
            // second; a disabled request sends 0 by 0.
            Integer[] tingInfo = (Integer[]) request.getData();
            int width = tingInfo[0];
            int height = tingInfo[1];
            return userListener.onUserStatus(count, width, height);
        }
    }

    /**
     * 处理会议消息
     */
    private OperationResult handleServerPush(ViewState request) {
        try {
            JSONObject message = (JSONObject) request.getData();
            int code = message.getInt("type");
            // The extra tells where the message came from and decides which listeners receive it,
            // so the same change is not echoed back to its source.
            ContentSource messageType = (ContentSource) request.getExtra();

            switch (code) {
                case 2008: {
                    int pageCount = message.getInt("index");
                    if (whiteboardListener != null) {
                        // Page changes reach the whiteboard listener only from REMOTE or WEB, and the
                        // event handler only from REMOTE or ACTIVITY; REMOTE updates both.
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.WEB) {
                            whiteboardListener.onPageCountChanged(pageCount);
                        }
                    }

                    if (eventHandler != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.ACTIVITY) {
                            eventHandler.onEvent(MeetingCommand.WHITEBOARD_MODIFY_PAGING, pageCount);
                        }
                    }
                    break;
                }
                case 2009: {
                    int pageIndex = message.getInt("index");
                    boolean notesCleared = message.getBoolean("note");
                    boolean imageCleared = message.getBoolean("image");

                    if (whiteboardListener != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.WEB) {
                            whiteboardListener.onPageCleared(pageIndex, notesCleared, imageCleared);
                        }
                    }

                    if (eventHandler != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.ACTIVITY) {
                            Object[] objs = new Object[3];
                            objs[0] = pageIndex;
                            objs[1] = notesCleared;
                            objs[2] = imageCleared;
                            eventHandler.onEvent(MeetingCommand.WHITEBOARD_REMOVE, objs);
                        }
                    }
                    break;
                }
                case 2010: {
                    int pageIndex = message.getInt("index");
                    DrawShape drawShape = new DrawShape(message, pageIndex);
                    ArrayList<DrawShape> shapes = new ArrayList<>();
                    shapes.add(drawShape);

                    if (whiteboardListener != null) {
                        if (messageType == ContentSource.REMOTE) {
                            whiteboardListener.onRemoteStrokes(shapes);
                        }
                    }

                    // A page index of -1 still reaches the whiteboard listener but is never forwarded
                    // to the event handler.
                    if (pageIndex != -1) {
                        if (eventHandler != null) {
                            if (messageType == ContentSource.REMOTE) {
                                Object[] objs = new Object[2];
                                objs[0] = pageIndex;
                                objs[1] = shapes;
                                eventHandler.onEvent(MeetingCommand.WHITEBOARD_ADD, objs);
                            }
                        }
                    }
                    break;
                }
                case 2011: {
                    int pageIndex = message.getInt("index");
                    String strBackgroundColor = message.getString("bg_color");
                    String strBackgroundImage = message.getString("bg_image");

                    if (whiteboardListener != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.WEB) {
                            Drawable drawable = null;
                            if (!SystemUtils.isEmpty(strBackgroundImage)) {
                                // The drawable is read from the request tag only when a background
                                // image name is present; otherwise null is passed.
                                drawable = (Drawable) request.getTag();
                            }
                            whiteboardListener.onBackgroundChanged(pageIndex, strBackgroundColor, drawable);
                        }
                    }

                    if (eventHandler != null) {
                        if (messageType == ContentSource.REMOTE
                                || messageType == ContentSource.ACTIVITY) {
                            // 背景图片为相对路径时拼接服务器地址
                            if (!SystemUtils.isEmpty(strBackgroundImage)) {
                                ServerConfig serverInfo = getServerInfo();
                                // The image value is prefixed with the server URL only for the
                                // event handler; the whiteboard listener gets the drawable instead,
                                // and an empty image stays empty.
                                strBackgroundImage = serverInfo.getUrl() + strBackgroundImage;
                            }

                            Object[] objs = new Object[3];
                            objs[0] = pageIndex;
                            objs[1] = strBackgroundImage;
                            objs[2] = strBackgroundColor;
                            eventHandler.onEvent(MeetingCommand.WHITEBOARD_MODIFY_BG_IMAGE, objs);
                        }
                    }
                    break;
                }
                case 2012: {
                    if (whiteboardListener != null) {
                        boolean state = message.getBoolean("status");
                        // The recording flag is updated only when a whiteboard listener exists, so
                        // without one the status in this message is ignored.
                        isRecordingAudio = state;
                        ToggleAction toggleAction = ToggleAction.STOP;
                        if (state) {
                            toggleAction = ToggleAction.START;
                        }
                        whiteboardListener.onToggleAction(toggleAction);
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

                    if (whiteboardListener != null) {
                        whiteboardListener.onStrokeDeleted(pageIndex, shapeId);
                    }

                    if (eventHandler != null) {
                        Object[] objs = new Object[2];
                        objs[0] = pageIndex;
                        objs[1] = shapeId;
                        eventHandler.onEvent(MeetingCommand.WHITEBOARD_REVOKE, objs);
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

                    if (whiteboardListener != null) {
                        // The flag passed is true only for shapes marked WEB, while the event
                        // listener gets true only for ACTIVITY.
                        whiteboardListener.onStrokesReceived(pageIndex, list, contentMode == ContentSource.WEB);
                    }
                    if (eventHandler != null) {
                        Object[] objs = new Object[3];
                        objs[0] = pageIndex;
                        objs[1] = list;
                        objs[2] = contentMode == ContentSource.ACTIVITY;
                        eventHandler.onEvent(MeetingCommand.WHITEBOARD_ADD_RESULT, objs);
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
                            meetingListener.onVoteReceived(strValue, strId, strSpeechId);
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
                            meetingListener.onSignReceived(vmeId, vmeName);
                        }
                    }
                    break;
                }
                case 2022: {
                    int pageSize = message.getInt("page");
                    int pageNum = message.getInt("screen");
                    int pageIndex = message.getInt("comments");

                    if (broadcastHelper != null) {
                        broadcastHelper.onPageRequest(pageSize, pageNum, pageIndex);
                    }
                    break;
                }
                case 2023: {
                    String strMtId = message.getString("mt_id");
                    String strMtName = message.getString("content");
                    if (meetingListener != null) {
                        meetingListener.onVoteStarted(strMtId, strMtName);
                    }
                    break;
                }
                case 2024: {
                    int pageSize = message.getInt("page");
                    int pageNum = message.getInt("screen");
                    int pageIndex = message.getInt("comments");

                    if (broadcastHelper != null) {
                        broadcastHelper.onMessageRequest(pageSize, pageNum, pageIndex);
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
                        broadcastHelper.onScreenEvent(screen, pageSize, pageNum);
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

    private OperationResult onVoteDetail(ViewState request) {
        int count = request.getStatus();
        if (!request.isEnabled()) {
            return meetingListener.onVoteResult(count, null);
        } else {
            Vote vote = (Vote) request.getData();
            return meetingListener.onVoteResult(count, vote);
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

            // Only commands not already coming from a message are passed on to the whiteboard listener,
            // so received commands are not sent back.
            if (!boolMessage) {
                if (whiteboardListener != null) {
                    ArrayList<DrawCommand> list = new ArrayList<>();
                    list.add(localDrawCommand);
                    whiteboardListener.onDrawCommands(list);
                    return OperationResult.SUCCESS;
                }
            }
            return OperationResult.SUCCESS;
        }
    }

    private OperationResult dispatchCallIds(ViewState request) {
        int code = request.getStatus();
        if (!request.isEnabled()) {
            return callController.onInfo(code, null, null);
        } else {
            String[] ids = (String[]) request.getData();
            // The data must be a String array holding two ids; a disabled request forwards both as
            // null.
            return callController.onInfo(code, ids[0], ids[1]);
        }
    }

    private OperationResult dispatchPageSize(ViewState request) {
        if (broadcastHelper == null) {
            return OperationResult.FAILED;
        }
        // Both the data and the extra must be boxed integers, or the unboxing cast throws.
        int roomId = (int) request.getData();
        int pageIndex = (int) request.getExtra();

        return broadcastHelper.onPagesChanged(roomId, pageIndex);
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
        List<VideoWindow> list = MediaEngine.getInstance().getVideoWindows();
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
        return callController.onSignInResult(count);
    }

    public boolean isReady() {
        return broadcasting;
    }

    public void listMediaFiles() {
        ServerStatus command110 = new ServerStatus();
        command110.setMode(110);
        command110.setData(context);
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

    public boolean isMainSession() {
        VcsUser rtmpInfo = getRtmpStatus();
        if (rtmpInfo == null) {
            return false;
        }
        // The data conference counts as shown only while an RTMP status exists, whatever the
        // stored flag says.
        return dataConferenceShown;
    }

    public void listGalleryImages() {
        ServerStatus command109 = new ServerStatus();
        command109.setMode(109);
        command109.setData(context);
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

    public List<DialTarget> getCallRecords() {
        List<DialTarget> list = dataStore.listCallRecords();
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

    public void listImageFiles() {
        ServerStatus command141 = new ServerStatus();
        command141.setMode(141);
        command141.setData(context);
        messageSender.enqueue(command141);
    }

    public String getMeetingNumber() {
        if (liveResult == null) {
            return "";
        } else {
            return liveResult.getMeetingNumber();
        }
    }

    public void loadShareList() {
        ServerStatus command200 = new ServerStatus();
        command200.setMode(200);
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

    public void listSigns() {
        ServerStatus command221 = new ServerStatus();
        command221.setMode(221);
        messageSender.enqueue(command221);
    }

    public int getOnlineCount() {
        return MediaEngine.getInstance().getMainWindowCount();
    }

    public void listVotes() {
        ServerStatus command211 = new ServerStatus();
        command211.setMode(211);
        messageSender.enqueue(command211);
    }

    public MeetingInfo getCurrentCall() {
        return MeetingMsgQueue.getHostUser();
    }

    public List<VideoWindow> getVideoSurfaces() {
        return MediaEngine.getInstance().getVideoWindows();
    }

    public String getLiveTitle() {
        return address;
    }

    public void fetchLiveAddress() {
        ServerStatus command49 = new ServerStatus();
        command49.setMode(49);
        messageSender.enqueue(command49);
    }

    public NetworkConfig getNetworkInfo() {
        return EthernetEngine.queryEthernetInfo(context);
    }

    public void hangUp() {
        phone.clearCall();
    }

    public String getPingAddress() {
        return pingAddress;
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
        return MediaEngine.getInstance().getVideoSize();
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












    public void stopMonitoring() {
        VideoLayoutManager.getInstance().assignAllFloors();
    }



    public void startLoopbackTest() {
        AudioController.getInstance().startLoopback();
        // Listeners are told before the system-wide message 4 goes out; both carry the same
        // LOOPBACK state.
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingCommand.DIAGNOSIS, AudioTestState.LOOPBACK);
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
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingCommand.DIAGNOSIS, AudioTestState.PRONUNCIATION);
        }
        SystemUtils.sendMessage(4,AudioTestState.PRONUNCIATION);
        return true;
    }

    public int sendPtzCommand(CameraControl command, long targetId) {
        // A PTZ command aimed at this terminal's own ID is also applied to the local camera here;
        // the command is still sent through the phone either way.
        if(targetId!=-1){
            if(targetId==Absphone.getLocalTerminalID()){
                MediaEngine.getInstance().noticePTZ(command);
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
        // A null state reapplies the present setting: getAudioMode reports START when silence is
        // off, and START here turns silence on, so the current mode is inverted.
        if (state == null) {
            state = getAudioMode() == ToggleAction.START ? ToggleAction.STOP : ToggleAction.START;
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
    public int getPlatformIcon(Platform selectedPlatform) {
        // Returns -1 when there are no platform icons, when the field for the platform is null, or when
        // the platform matches none of the branches.
        Bounds2 state = this.platformIcons;
        int result = -1;
        if (state == null) {
            return -1;
        } else if (selectedPlatform == Platform.TERMINAL) {
            if (this.platformIcons.getTop() != null) {
                result = this.platformIcons.getTop().intValue();
            } else {
                return result;
            }
        } else if (selectedPlatform == Platform.WINDOWS) {
            if (this.platformIcons.getRight() != null) {
                result = this.platformIcons.getRight().intValue();
            } else {
                return result;
            }
        } else if (selectedPlatform == Platform.MAC) {
            if (this.platformIcons.getBottom() != null) {
                result = this.platformIcons.getBottom().intValue();
            }
        } else if (selectedPlatform == Platform.ANDROID) {
            if (this.platformIcons.getLeft() != null) {
                result = this.platformIcons.getLeft().intValue();
            }
        } else if (selectedPlatform == Platform.IOS) {
            if (this.platformIcons.getZOrder() != null) {
                result = this.platformIcons.getZOrder().intValue();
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
                    this.broadcastHelper.onMemberChanges(this.members, null, null);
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
            DeviceModel model = AppConstants.ServerConfig.deviceType;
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
        SyncResult result = VideoLayoutManager.getInstance().setH239Channel(action, local, sync);
        // The video socket server is deactivated whether or not the switch succeeded.
        VideoSocketServer.getInstance().setSendingVideo(false);
        if (result == SyncResult.SUCCESS) {
            ToggleAction auxStatus = this.getAuxStatus();
            EventHandler listener = this.eventHandler;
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
                request.setTitle(call.getMtId());
                this.messageSender.enqueue(request);
            }
            // 支持屏幕投射时同步辅流状态
            if (AppConstants.projectionSupported && this.currentConfig.getSilence()) {
                AudioCapture2.getInstance().handleCaptureState(projection, auxStatus);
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

    public void checkForUpdate() {
        ServerStatus request = new ServerStatus();
        request.setMode(301);
        request.setEnabled(true);
        this.messageSender.enqueue(request);
    }

    public int setVideoLayout(DeviceState layout) {
        return this.messageSender.applyTerminalSettings(layout);
    }

    public ScreenSize getVideoSize() {
        return MediaEngine.getInstance().getVideoSize();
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
        JsonObject obj = new JsonObject();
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
            EventHandler listener = this.eventHandler;
            if (listener != null) {
                listener.onEvent(MeetingCommand.VCS_LAYOUT, getCurrentLayoutType().ordinal());
            }
        }
        return result;
    }

    public void refreshVideo() {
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
    public Participant getAddress(int location) {
        return dataStore.findAddress(location);
    }




    public SyncResult setMediaSource(long mediaId, String name, SourceType localMode) {
        return VideoLayoutManager.getInstance().selectMember(mediaId, name, localMode);
    }


    public void startUpload() {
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

    public int hangUpMember(long id) {
        return this.phone.dropTerminal(id);
    }

    public int setTerminalEncoderBitrate(long id, SourceType source, int bitrate) {
        // Any source other than MAIN is passed as false.
        return this.phone.setTerminalEncoderBitrate(id, source == SourceType.MAIN, bitrate);
    }

    public int setGkParams(ITCGkParams param) {
        return this.messageSender.setGkParams(param);
    }

    public String getTerminalName() {
        return this.phone.getTerminalName();
    }

    public int toggleAudio(ITCMember member) {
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
            EventHandler listener = this.eventHandler;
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


    /**
     * Dispatch a queue answer to its handler by the request's mode, which MeetingMsgQueue posts as
     * the code. Codes with no case, such as 3, 5 or 14, fall to default and are acknowledged.
     */
    @Override
    public OperationResult onResult(int code, ViewState request) {
        OperationResult result;
        switch (code) {
            case 1:
                result = handleIncomingCall(request);
                break;
            case 2:
                result = handleIncomingVcsCall(request);
                break;
            case 4:
                result = onGetMeetings(request);
                break;
            case 6:
                result = startLive(request);
                break;
            case 7:
                result = terminateMeeting(request);
                break;
            case 10:
                result = handleVideoSize(request);
                break;
            case 11:
                result = handleStartAudio(request);
                break;
            case 12:
                result = handleVideoLayout(request);
                break;
            case 13:
                result = handleStopAudio(request);
                break;
            case 15:
                result = handleMemberUpdate(request);
                break;
            case 16:
                // Commands 16 and 115 ignore the request object; their handlers take no argument.
                result = refreshMembers();
                break;
            case 17:
            // Codes 17, 18 and 19 share one handler: each carries a DrawCommand of its own type.
            case 18:
            case 19:
                result = handleWhiteboardSync(request);
                break;
            case 21:
                result = handleSetLayout(request);
                break;
            case 22:
                result = onCallStatus(request);
                break;
            case 23:
                result = handleCallAction(request);
                break;
            case 24:
                result = joinMeeting(request);
                break;
            case 25:
                result = stopLive(request);
                break;
            case 26:
                result = handleRecordingMode(request);
                break;
            case 27:
                result = handleAudioVideoRefresh(request);
                break;
            case 28:
                result = handleApplySpeech(request);
                break;
            case 29:
                result = onMediaInfo(request);
                break;
            case 30:
                result = handleSendFile(request);
                break;
            case 31:
                result = handleSendText(request);
                break;
            case 32:
                result = onPasswordInput(request);
                break;
            case 33:
                result = handleSetNickname(request);
                break;
            case 34:
                result = onSignalStatus(request);
                break;
            case 36:
                result = onSelectView(request);
                break;
            case 38:
                result = applyConferenceMode(request);
                break;
            case 39:
                result = handleLiveResult(request);
                break;
            case 40:
                result = handleMemberRole(request);
                break;
            case 41:
                result = handleMemberMute(request);
                break;
            case 45:
                result = handleLiveApply(request);
                break;
            case 48:
                result = refuseLiveToMeeting(request);
                break;
            case 49:
                result = handleMeetingToLive(request);
                break;
            case 51:
                result = onWhiteboardUpdate(request);
                break;
            case 52:
                result = handleServerPush(request);
                break;
            case 53:
                result = onClearSession(request);
                break;
            case 54:
                result = setH323Params(request);
                break;
            case 108:
                result = onLocalFilesListed(request);
                break;
            case 109:
                result = onGalleryImagesListed(request);
                break;
            case 110:
                result = onMediaFilesListed(request);
                break;
            case 111:
                result = stopRecording(request);
                break;
            case 112:
                result = onUpdateVideoViews(request);
                break;
            case 113:
                result = onMemberAudioToggle(request);
                break;
            case 114:
                result = clearVideo(request);
                break;
            case 115:
                result = updateCallState();
                break;
            case 118:
                result = onMemberList(request);
                break;
            case 119:
                result = clearName(request);
                break;
            case 120:
                result = onMemberSync(request);
                break;
            case 121:
                result = onShowVideoViews(request);
                break;
            case 122:
                result = onReloadWindows(request);
                break;
            case 124:
                result = onDisplayMode(request);
                break;
            case 125:
                result = handleAudioToggle(request);
                break;
            case 126:
                result = handleMuteAudio(request);
                break;
            case 127:
                result = onIgnored(request);
                break;
            case 128:
                result = onLiveQuality(request);
                break;
            case 129:
                result = onPingResponse(request);
                break;
            case 130:
                result = onJoinMeetingResult(request);
                break;
            case 131:
                result = onLiveMeetingInfo(request);
                break;
            case 132:
                result = onMeetingCreated(request);
                break;
            case 133:
                result = onTerminateMode(request);
                break;
            case 134:
                result = dispatchCallState(request);
                break;
            case 135:
                result = onCallResult(request);
                break;
            case 136:
                result = dispatchPageSize(request);
                break;
            case 137:
                result = startLiveMeeting(request);
                break;
            case 138:
                result = handleMuteAll(request);
                break;
            case 139:
                result = onMeetingLiveResult(request);
                break;
            case 140:
                result = saveSnapshot(request);
                break;
            case 141:
                result = onImageFilesListed(request);
                break;
            case 142:
                result = onAuxBandwidth(request);
                break;
            case 143:
                result = onNetworkInfo(request);
                break;
            case 144:
                result = onMuteStatus(request);
                break;
            case 145:
                result = onStopRecording(request);
                break;
            case 146:
                result = onDisconnectCall(request);
                break;
            case 147:
                result = handleReconnect(request);
                break;
            case 148:
                result = onMessageDispatch(request);
                break;
            case 200:
                result = onDataList(request);
                break;
            case 201:
                result = queryMembers(request);
                break;
            case 202:
                result = handleFileUpload(request);
                break;
            case 210:
                result = onVoteSubmitted(request);
                break;
            case 211:
                result = onVotesListed(request);
                break;
            case 212:
                result = onVoteDetail(request);
                break;
            case 213:
                result = onVoteSubmitted(request);
                break;
            case 214:
                result = onOptionUsersListed(request);
                break;
            case 215:
                result = onVoteRemoved(request);
                break;
            case 216:
                result = onVoteStopped(request);
                break;
            case 220:
                result = onSignAdded(request);
                break;
            case 221:
                result = onSignsListed(request);
                break;
            case 222:
                result = handleRemoteControl(request);
                break;
            case 223:
                result = onSignDetail(request);
                break;
            case 224:
                result = onSignRemoved(request);
                break;
            case 225:
                result = onSignStopped(request);
                break;
            case 300:
                result = dispatchCallIds(request);
                break;
            case 301:
                result = dispatchCall(request);
                break;
            case 302:
                result = onVcsStatus(request);
                break;
            case 303:
                result = onConferenceListCleared(request);
                break;
            case 304:
                result = onRoomListWithCount(request);
                break;
            case 305:
                result = onLayoutUpdate(request);
                break;
            case 306:
                result = dispatchLayout(request);
                break;
            case 307:
                result = handleLiveCall(request);
                break;
            case 308:
                result = onWhiteboardInfo(request);
                break;
            case 309:
                result = onRoomList(request);
                break;
            case 310:
                result = onRoomUpdate(request);
                break;
            case 311:
                result = onClearRooms(request);
                break;
            case 312:
                result = onLiveJoin(request);
                break;
            case 400:
                result = onFileDownload(request);
                break;
            case 500:
                result = onWhiteboardList(request);
                break;
            case 501:
                result = onWhiteboardItems(request);
                break;
            case 502:
                result = handlePaging(request);
                break;
            case 503:
                result = handleH323Paging(request);
                break;
            case 504:
                result = onWhiteboardText(request);
                break;
            case 600:
                result = onConferenceSetting(request);
                break;
            case 700:
                result = handleMessage(request);
                break;
            default:
                result = onNoop(request);
                break;
        }
        return result;
    }

    /**
     * Store a dial target.
     */
    public OperationResult addDialTarget(DialTarget target) {
        dataStore.insertCallRecord(target);
        return OperationResult.SUCCESS;
    }

    /**
     * Attach the video views to the media engine.
     */
    public OperationResult openVideoViews(TextureView view, SurfaceView view1, SurfaceView view2, SurfaceView view3, SurfaceView view4,
            SurfaceView view5, GLFrameSurface surface) {
        return MediaEngine.getInstance().startNoVcs(view, view1, view2, view3, view4, view5, surface);
    }

    /**
     * Attach the video views to the media engine; the sizes are not used.
     */
    public OperationResult setVideoViews(TextureView view, SurfaceView view1, SurfaceView view2, GLFrameSurface surface, int width,
            int height) {
        // Width and height are accepted only to match this signature. They are dropped, and only
        // three of the views plus the surface reach the engine.
        return MediaEngine.getInstance().initTexturePreview(view, view1, view2, surface);
    }

    /**
     * Queue a file upload after checking name length, size (below 100 MB) and duplicates.
     */
    public UploadResult uploadFile(FileItem file, boolean overwrite, Integer target) {
        ServerStatus command = new ServerStatus();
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
            List<FileItem> files = getFileShares();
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
        command.setMode(202);
        command.setTitle(file.getPath());
        // target is unboxed here, so a null target throws only after all the earlier checks have
        // passed.
        command.setCount(target.intValue());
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
    public StreamStatus getLiveInfo(boolean push, String data) {
        StreamStatus status = new StreamStatus();
        // A push returns an empty status at once and does not echo back the pushed data.
        if (push) {
            ServerStatus command = new ServerStatus();
            command.setMode(312);
            command.setTitle(data);
            messageSender.enqueue(command);
            return status;
        }
        ViewState response = sendQuery(RequestCode.LIVE_INFO_GET, null);
        // When the query fails, the caller gets an empty StreamStatus instead of null.
        return response.isEnabled() ? (StreamStatus) response.getData() : status;
    }

    /**
     * Get stored dial targets for a protocol.
     */
    public List<DialTarget> getDialTargets(CallProtocol protocol) {
        List<DialTarget> targets = new ArrayList<>();
        for (DialTarget target : dataStore.listCallRecords()) {
            if (target.getProtocol() == protocol) {
                targets.add(target);
            }
        }
        return targets;
    }

    public void listOptionUsers(int voteId, int optionId) {
        ServerStatus command = new ServerStatus();
        command.setMode(214);
        command.setCount(voteId);
        command.setIndex(optionId);
        messageSender.enqueue(command);
    }

    /**
     * Store live info unless it is only local.
     */
    public void setLiveInfo(int status, long time, boolean local) {
        StreamStatus info = new StreamStatus();
        info.setErrorCode(status);
        info.setTimestamp(time);
        // With local set, the info object is built but never stored.
        if (!local) {
            sendQuery(RequestCode.LIVE_INFO_SET, info);
        }
    }

    public void uploadBackground(int channel, File file) {
        ServerStatus command = new ServerStatus();
        command.setMode(503);
        command.setCount(channel);
        command.setData(file);
        messageSender.enqueue(command);
    }

    public void setPageBackground(int channel, String text) {
        ServerStatus command = new ServerStatus();
        command.setMode(504);
        command.setCount(channel);
        command.setTitle(text);
        messageSender.enqueue(command);
    }

    public void submitVote(int channel, List<Integer> list) {
        ServerStatus command = new ServerStatus();
        command.setMode(213);
        command.setCount(channel);
        command.setData(list);
        messageSender.enqueue(command);
    }

    public void loadPage(int channel, boolean enabled) {
        ServerStatus command = new ServerStatus();
        command.setMode(501);
        command.setCount(channel);
        command.setEnabled(enabled);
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
        sendAddress(null, user.getAccount(), user.getNickname(), DialType.DIAL);
    }

    public void dial(DialTarget item) {
        ServerStatus command = new ServerStatus();
        command.setMode(117);
        command.setTitle(item.getAddress());
        messageSender.enqueue(command);
        // The event is posted after the command is queued, carrying the item's name and RECORD as
        // its source.
        SystemUtils.postEvent(2, new Object[]{item.getAlias(), DialType.RECORD});
    }

    public void applyImageSettings(ImageSettings settings) {
        MediaEngine.getInstance().applyCameraParameters(settings);
    }

    public void createVote(Vote vote) {
        ServerStatus command = new ServerStatus();
        command.setMode(210);
        command.setData(vote);
        messageSender.enqueue(command);
    }

    /**
     * Save a new device configuration and apply what changed. Callers pass a config holding only
     * the fields to change.
     */
    public void applyConfig(DeviceConfig config) {
        DeviceConfig current = getConfigFile();
        // Without a current configuration, nothing is applied or saved.
        if (current == null) {
            return;
        }
        // Any non-null language posts event 3, even when it matches the current one.
        if (config.getLanguage() != null) {
            SystemUtils.postEvent(3, null);
        }
        AvIoConfig avIoConfig = config.getAudioDevice();
        // A changed A/V I/O config is detected by comparing toString output. Two configs that
        // print the same are treated as equal.
        if (avIoConfig != null && (current.getAudioDevice() == null || !avIoConfig.toString().equals(current.getAudioDevice().toString()))) {
            applyAudioMute(avIoConfig);
        }
        // A null field in the new config means "leave unchanged", never "clear". The same holds
        // for the other null checks here.
        SplitMode splitMode = config.getVcsLayoutMode();
        if (splitMode != null && current.getVcsLayoutMode() != splitMode) {
            VideoLayoutManager.getInstance().setLayoutMode(splitMode);
        }
        // The old VCS address and ports are read before the save, because currentConfig is
        // replaced just below. Reading them afterwards would always compare equal.
        String oldAddress = current.getDomain();
        Integer oldPort = current.getVcsPort();
        Integer oldSecondaryPort = current.getPort();
        dataStore.saveConfig(config);
        // The stored config is read back, so the comparisons below use what was actually persisted
        // rather than the argument.
        currentConfig = dataStore.loadSystemConfig();
        DeviceConfig deviceConfig = currentConfig;
        // A changed VCS server forces a fresh login
        if (!SystemUtils.isEmpty(oldAddress) && !oldAddress.equals(deviceConfig.getDomain())
                || oldPort != null && !oldPort.equals(deviceConfig.getVcsPort())
                || oldSecondaryPort != null && !oldSecondaryPort.equals(deviceConfig.getPort())) {
            // The conference state is cleared and logout (115) is queued only while logged in.
            // Command 101 is queued whether or not a logout happened.
            if (phone.isVCSLogined()) {
                postEvent((VcsUser) null);
                // An empty list is pushed so that conference lists held by the phone layer are
                // emptied along with the local state.
                Absphone.onUpdateConferenceList(new ArrayList<>());
                Logger.debug("\u8fd9\u91cc", "2");
                ServerStatus command = new ServerStatus();
                command.setMode(115);
                messageSender.enqueue(command);
            }
            ServerStatus command = new ServerStatus();
            command.setMode(101);
            messageSender.enqueue(command);
        }
    }

    public void dialEnterpriseContact(MediaItem contact) {
        // Enterprise contacts always dial over VCS, whatever the configured protocol.
        sendAddress(CallProtocol.VCS, contact.getUrl(), contact.getName(), DialType.ADDRESS_ENTERPRISE);
    }

    public void setMediaType(MediaType2 output) {
        ServerStatus command = new ServerStatus();
        command.setMode(29);
        command.setData(output);
        messageSender.enqueue(command);
    }

    /**
     * Notify listeners of a new VCS layout.
     */
    public void updateLayout(VcsLayout newLayout) {
        List<VideoWindow> windows = MediaEngine.getInstance().getVideoWindows();
        // With no video windows, neither the event handler nor the broadcast helper is told about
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
            handler.onEvent(MeetingCommand.VCS_LAYOUT, newLayout.ordinal());
        }
        LiveService helper = broadcastHelper;
        if (helper != null) {
            helper.onVideoWindows(windows, newLayout);
        }
    }

    public void sendVerificationCode(int action, int method, String phone) {
        ServerStatus command = new ServerStatus();
        command.setMode(306);
        // Action and method are sent as ordinals, so both enums must keep their constant order
        // stable on both ends.
        command.setCount(action);
        command.setIndex(method);
        command.setTitle(phone);
        messageSender.enqueue(command);
    }

    public void dial(CallProtocol protocol, String address) {
        // The address also serves as the display name.
        sendAddress(protocol, address, address, DialType.DIAL);
    }

    @Override
    public void onEvent(MeetingCommand action, Object data) {
        // With no handler registered, the action is dropped.
        EventHandler handler = this.eventHandler;
        if (handler == null) {
            return;
        }
        handler.onEvent(action, data);
    }

    /**
     * Apply a display mode locally or queue it.
     */
    public void setDisplayMode(VcsLayout mode, boolean local) {
        if (local) {
            // Local mode needs broadcastHelper. Without it the mode is not applied to the media
            // engine either.
            if (broadcastHelper == null) {
                return;
            }
            MediaEngine mediaEngine = MediaEngine.getInstance();
            mediaEngine.switchLayout(mode);
            // The windows and layout are read back from the engine after setting, so the helper
            // sees what the engine actually accepted.
            broadcastHelper.onVideoWindows(mediaEngine.getVideoWindows(), mediaEngine.getLayout());
        } else {
            ServerStatus command = new ServerStatus();
            command.setMode(124);
            command.setData(mode);
            messageSender.enqueue(command);
        }
    }

    public void updateUser(VcsUser user) {
        ServerStatus command = new ServerStatus();
        command.setMode(305);
        command.setData(user);
        messageSender.enqueue(command);
    }

    public void sendFileItem(FileItem file) {
        ServerStatus command = new ServerStatus();
        command.setMode(400);
        command.setCount(2);
        command.setData(file);
        messageSender.enqueue(command);
    }

    public void addSign(License license) {
        ServerStatus command = new ServerStatus();
        command.setMode(220);
        command.setData(license);
        messageSender.enqueue(command);
    }



    public void attachContext(Context ctx) {
        MediaEngine.getInstance().initNoVideo(ctx);
    }

    public void setVideoLayout(TextureView backgroundVideoView, SurfaceView meetingVideoView) {
        ServerStatus s = new ServerStatus();
        s.setMode(121);

        // On MT03 and MT03B with a single display there is no second screen, so the meeting view
        // is dropped and only the background view is passed on.
        if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == DeviceModel.MT03B) {
            if (currentConfig.getPadMode().booleanValue()) {
                meetingVideoView = null;
            }
        }
        s.setData(backgroundVideoView);
        s.setExtra(meetingVideoView);
        messageSender.enqueue(s);
    }

    public void setPlatformIcons(Bounds2 icons) {
        platformIcons = icons;
    }

    public void setUploadListener(IntListener listener) {
        uploadListener = listener;
    }

    public void setMeetingListener(MeetingService listener) {
        meetingListener = listener;
    }

    public void setRecordCallback(RecordCallback listener) {
        chairmanListener = listener;
    }

    public void setParticipantListener(ParticipantService listener) {
        eventListener = listener;
    }

    /**
     * On devices other than PHONE, registering the same handler again is a no-op. On PHONE it is
     * always reassigned.
     */
    public void setImageService(ImageService cb) {
        if (AppConstants.ServerConfig.deviceType != DeviceModel.PHONE && this.whiteboardListener == cb) {
            return;
        }
        whiteboardListener = cb;
    }

    /**
     * The handler is stored for every device type, but only on PHONE does clearing it (null)
     * restart the engine.
     */
    public void setMediaCallback(MediaCallback cb) {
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

    public void setEventHandler(EventHandler handler) {
        eventHandler = handler;
    }

    public void setDataListener(BitmapHandler bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    public void addUserListener(ItemService listener) {
        userListener = listener;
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
        ensureDataStore();
        if (AppConstants.ServerConfig.deviceType == DeviceModel.PHONE) {
            AudioEngine.getInstance().init(context);
        }
    }

    public void init(Context ctx) {
        context = ctx;
        ensureDataStore();
        Logger.errorIf(true, "ITCConference", "初始化ITCConfig  1");
        DeviceConfig config = getConfigFile();

        // a C8Z device is run as an MT03B
        if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03) {
            String mod = SystemUtils.getSystemProperty("ro.product.model", "").toUpperCase(Locale.ENGLISH);
            if ("C8Z".equals(mod)) {
                AppConstants.ServerConfig.deviceType = DeviceModel.MT03B;
                SystemUtils.setSystemProperty("vhd.hdmi.in.switch", config.getVideoMainDevice() == InputSource.CAMERA ? "0" : "1");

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
            cfg.setBandwidth(1);
            applyConfig(cfg);
            // do not disturb
            phone.setAnswerMode(2);
            phone.setRkIODeviceStatus(PanelType.PANEL_ALAM, false);
            phone.setRkIODeviceStatus(PanelType.PANEL_STATUS, false);
        } else if (AppConstants.ServerConfig.deviceType == DeviceModel.MT06) {
            phone.setRkIODeviceStatus(PanelType.PANEL_ALAM, false);
            phone.setRkIODeviceStatus(PanelType.PANEL_STATUS, false);
            // 1080p and above is limited to 720p
            if (getConfigFile().getBandwidth().ordinal() >= 4) {
                DeviceConfig cfg = new DeviceConfig();
                cfg.setBandwidth(3);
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
            int vol = currentConfig.getSystemVolume();
            // A volume of -1 means none is stored, and the system volume is left alone.
            if (vol != -1) {
                setSystemVolume(vol);
            }
        }
        // The status message is queued last, so listeners see it only after the engine is fully
        // configured.
        ServerStatus s = new ServerStatus();
        s.setMode(101);
        messageSender.enqueue(s);
    }

    /**
     * The command is sent only after startPreview has run. Before that the call is dropped, not
     * queued.
     */
    public void setBackgroundPicture(String path) {
        if (previewStarted && eventHandler != null) {
            eventHandler.onEvent(MeetingCommand.BACKGROUND_PICTURE, path);
        }
    }

    /**
     * The name and phone are stored into the current SignInfo and applied, then also sent in
     * the queued message. Page goes in the count field, token in the subtitle field and file id
     * in the caption field.
     */
    public void signIn(String path, int page, String token, String fileid) {
        SignInfo sign = currentConfig.getUserInput();
        DeviceConfig cfg = new DeviceConfig();
        sign.setSignName(token);
        sign.setSignPhone(fileid);
        cfg.setUserInput(sign);
        applyConfig(cfg);
        ServerStatus s = new ServerStatus();
        s.setMode(222);
        s.setTitle(path);
        s.setSubtitle(token);
        s.setCaption(fileid);
        s.setCount(page);
        messageSender.enqueue(s);
    }


    public void sendPresetAction(String memberAddress, ServerConfig serverConfig, boolean advancedControl) {
        ServerStatus s = new ServerStatus();
        s.setMode(130);
        s.setTitle(memberAddress);
        s.setEnabled(advancedControl);
        s.setData(serverConfig);
        messageSender.enqueue(s);
    }

    public void selectMeetingConfig(String id, String groupName) {
        if (SystemUtils.isEmpty(id)) {
            return;
        }
        dataStore.saveConfigValue(id, groupName);
        currentConfig = dataStore.loadSystemConfig();
    }


    public void sendInviteResult(String groupId, String groupName, ServerConfig serverConfig, boolean advancedControl) {

        ServerStatus s = new ServerStatus();
        s.setMode(131);
        s.setTitle(groupId);
        s.setSubtitle(groupName);
        s.setData(serverConfig);
        s.setEnabled(advancedControl);
        messageSender.enqueue(s);
    }

    public void dialAddress(String address, String name, DialType dialIp) {
        sendAddress(null, address, name, dialIp);
    }

    /**
     * The password goes in the subtitle field and the meeting name in the caption field. The count
     * field is set to 1.
     */
    public void sendRemoteInfo(String meetingNumber, String meetingName, String pass) {
        ServerStatus s = new ServerStatus();
        s.setMode(400);
        s.setCount(1);
        s.setTitle(meetingNumber);
        s.setSubtitle(pass);
        s.setCaption(meetingName);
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

    public void bindVideoSlots(List<VideoViewHolder> list, Activity callback, SurfaceView backgroundVideoView, GLFrameSurface vcsSurfaceView) {
        if (MediaEngine.getInstance().startVcs(list, backgroundVideoView, vcsSurfaceView) == OperationResult.SUCCESS) {
            // The guarded event refers to LAYOUT2 by index 2, so reordering VcsLayout breaks the
            // listener side. updateLayout runs even when no listener is set.
            if (null != eventHandler)
                // 2 is the index of LAYOUT2
                eventHandler.onEvent(MeetingCommand.VCS_LAYOUT, 2);
            updateLayout(VcsLayout.LAYOUT2);
        }
    }

    public void setLayoutViews(List<VideoViewHolder> views, SurfaceView backgroundVideoView, SurfaceView smallVideoView, Activity callback) {
        MediaEngine.getInstance().startTelemedicine(views, backgroundVideoView, smallVideoView, callback);
    }

    /**
     * Passing false clears the cached live result locally, and nothing is sent.
     */
    public void setRecording(boolean join) {
        if (join) {
            ServerStatus s = new ServerStatus();
            s.setMode(137);
            messageSender.enqueue(s);
        } else {
            liveResult = null;
        }
    }

    public void login(boolean autoLogin, String domain, String account, String password, int port) {
        DeviceConfig cfg = new DeviceConfig();
        cfg.setAutoLogin(autoLogin);
        cfg.setDomain(domain);
        cfg.setAccount(account);
        cfg.setPassword(password);
        cfg.setPort(port);
        applyConfig(cfg);
        sendMute(cfg, true);
    }


    public void sendYuvFrame(byte[] rawData, int rotation, int mirror, int resolution) {
        phone.sendYUV420VideoFrame(rawData, rotation, mirror, resolution);
    }

    public void sendH264Frame(byte[] rawData, long timestamp, int resolution) {
        phone.sendH264VideoFrame(rawData, timestamp, resolution);
    }


    public boolean sendWhiteboardRequest(int pageNo, int screenNo, int commentsName) {
        JsonObject obj = new JsonObject();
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
    public boolean clearPage(int pageNo, boolean note, boolean webDraw, boolean showPage) {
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
    public boolean joinLiveRoom(MeetingState source, String mtId) {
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

    public void createMeeting(ConnectionInfo meeting, boolean instant) {
        ServerStatus s = new ServerStatus();
        s.setMode(132);
        s.setData(meeting);
        s.setEnabled(instant);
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
        JsonObject json = shape.toJson();
        SystemUtils.putSafe(json, "index", index);
        SystemUtils.putSafe(json, "type", 1004);
        SystemUtils.putSafe(json, "mark", (mark ? 1 : 2) + "");
        SystemUtils.putSafe(json, "id", conferenceId);
        return sendWebsocketMessage(json.toString());
    }

    public boolean sendEthernetParams(NetworkConfig eth) {
        return EthernetEngine.applyConfiguration(context, eth);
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
        return FileUtils.copyFile(sourcePath, targetPath);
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

    public boolean canOperate() {
        return isRecordingAudio;
    }

    public void startPreview() {
        previewStarted = true;
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingCommand.PREVIEW, Boolean.TRUE);
        }
    }

    /**
     * The return value is the engine's result for the request. What is published and saved under
     * key 10 is the state read back afterwards, not the requested action.
     */
    public int setAudioStatus(ToggleAction action) {
        int ret = phone.setAudioStatus(action == ToggleAction.START);
        ToggleAction status = getAudioStatus();
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingCommand.AUDIO_STATUS, status);
        }
        SystemUtils.saveStatus(10, status);
        return ret;
    }

    public void saveImageToGallery(Context context, File file) {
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
        joinLiveRoom(MeetingState.LIVE, mtId);
        MediaEngine.getInstance().setLocalPreview(preview);
    }

    public void setVideoViews(TextureView cameraView, SurfaceView tvView) {
        MediaEngine.getInstance().initPreview(cameraView, tvView);
    }

    /**
     * The timestamp is only to the second, so two snapshots in the same second overwrite each
     * other. The drawing cache is turned off again even when writing fails.
     */
    public void saveBoard(View view) {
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
            saveImageToGallery(context, file);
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
    public void requestGroupMembers(Integer mode) {
        if (mode == null) {
            mode = -1;
        }
        ServerStatus s = new ServerStatus();
        s.setMode(304);
        s.setCount(mode);
        messageSender.enqueue(s);
    }

    /**
     * Local shares are removed through the message queue. Remote ones are removed with a query
     * carrying the id.
     */
    public void removeShareFile(int id, boolean local) {
        if (local) {
            ServerStatus s = new ServerStatus();
            s.setMode(201);
            s.setCount(id);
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

    public void dialParticipant(Participant call) {
        if (call == null) {
            return;
        }
        CallProtocol t = call.getType();
        ITCGkParams params = getGkParams();
        // H323 contacts use the registered address only while the gatekeeper is registered,
        // otherwise the direct address (the E.164 number where there is no IP). Other protocols use the plain address.
        String address = t == CallProtocol.H323 ? (params.isRegistered() ? call.getAccount()
                : SystemUtils.isEmpty(call.getIp()) ? call.getE164() : call.getIp()) : call.getAccount();
        sendAddress(t, address, call.getName(), DialType.ADDRESS_LOCAL);
    }


    /**
     * The protocol takes precedence. The group id is used only when no protocol is given, and a
     * blank one is ignored.
     */
    public void clearRecords(CallProtocol callProtocol, String groupId) {
        if (callProtocol != null) {
            dataStore.deleteCallRecordsByType(callProtocol.ordinal());
        } else if (!SystemUtils.isEmpty(groupId)) {
            dataStore.deleteCallRecord(groupId);
        }
    }

    public void postEvent(VcsUser vcsUser) {
        MeetingMsgQueue.setMemberInfo(vcsUser);
    }

    public void downloadFile(FileItem file) {
        String filename = file.getName();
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
        FileUtils.copyFile(file.getDownloadUrl(), path);
    }

    public void sendMessage(DrawCommand drawCommand) {
        messageSender.sendWhiteboard(drawCommand);
    }

    public void removeFile(String file) {
        FileUtils.deleteFile(file);
    }

    public void dial(String id, String address) {
        sendAddress(null, id, address, DialType.DIAL);
    }

    public void syncPage(boolean recording) {
        ServerStatus s = new ServerStatus();
        s.setMode(500);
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
        return new File(oldFilePath).renameTo(new File(newFilePath, newFileName));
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
            VideoLayoutManager.getInstance().sendChairSync(Boolean.TRUE);
        } else {
            ret = phone.stopChairmanSync();
        }
        return ret;
    }






    public void loadCode(String meetingId) {
        // Builds the server file URL from the given id and downloads it to a uniquely named
        // temporary file, so repeated shares do not collide.
        String visitUrl = getServerInfo().getUrl() + "/file/" + meetingId + "/meeting_qr_code.png";
        String localPath = AppConstants.StoragePath.TMP_DIR;
        String tempName = UUID.randomUUID() + ".png";
        sendRemoteInfo(visitUrl, localPath, tempName);
    }


    public String getMeetingPassword(String meetingNo) {
        // An empty meeting number yields null without touching the data store.
        if (SystemUtils.isEmpty(meetingNo)) {
            return null;
        }
        return dataStore.readProperty(meetingNo);
    }

    public MeetingTypes.OperationResult addAddress(Participant participant) {
        return dataStore.addAddress(participant);
    }

    public void changeMemberToLive(long id) {
        phone.changeMemberToLive(id);
    }

    public void promoteLiveMember(String id) {
        phone.changeLiveMemberToInteract(id);
    }

    public void sendDtmf(String value) {
        phone.sendDtmfCmd(value);
    }

    public int sendBannerMessage(String message) {
        return phone.sendBannerMessage(message);
    }

    public int sendScrollingMessage(String message) {
        return phone.sendScrollingMessage(message);
    }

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

    public void setRecordingState(boolean open) {
        // Opening wipes the data store, a config file on external storage and the whole external
        // app directory; closing only posts message 5.
        if (open){
            dataStore.clearAll();
            new File("/storage/emulated/0/hdmeeting.ini").delete();
            FileUtils.deleteDirectory(AppConstants.StoragePath.EXTERNAL_ROOT_DIR);
        }else {
            SystemUtils.sendMessage(5,null);
        }
    }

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
            parentItem.setSelected(true);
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
                item.setSelected(file.isDirectory());
                // Plain files are kept only if the item reports them as supported; directories are
                // always kept.
                if (item.isSelected() || item.isPreviewable()) {
                    item.setSize(file.length());
                    list.add(item);
                }
            }
            // Sorting also moves the ".." entry, so it is not guaranteed to stay first.
            sortByName(list);
        }
        return list;
    }

    public List<ITCLiveMemberInfo> listLiveMembers() {
        return Absphone.listLiveMemberInfos();
    }

    public void registerUser(VcsUser user) {
        ServerStatus waiter = new ServerStatus();
        waiter.setMode(307);
        waiter.setData(user);
        messageSender.enqueue(waiter);
    }

    public void logout(boolean enable) {

        audioMuted = enable;
        ServerStatus item = new ServerStatus();
        item.setMode(303);
        messageSender.enqueue(item);
    }

    public void getSign(int signId) {
        ServerStatus waiter = new ServerStatus();
        waiter.setMode(223);
        waiter.setCount(signId);
        messageSender.enqueue(waiter);
    }

    public void deleteFile(FileItem data) {
        String path = data.getPath();
        new File(path).delete();
    }

    public void sendNamedCommand(String name, String forName) {
        ServerStatus bundle = new ServerStatus();
        bundle.setMode(400);
        bundle.setCount(0);
        bundle.setTitle(name);
        bundle.setSubtitle(forName);
        messageSender.enqueue(bundle);
    }

    public void restartEngine() {
        try {
            MediaEngine.getInstance().release();
        } catch (Exception e) {
            Logger.errorIf("ITCConference", true, "系统版本落后3");
        }
        int sdkInt = Build.VERSION.SDK_INT;
    }

    public void cleanup() {
        ScreenRecorder.getInstance().requestScreenshot();
    }

    public void removeAddress(int key) {
        dataStore.deleteAddress(key);
    }


    public boolean isNetworkAvailable(Context context) {
        String path = SystemUtils.getExternalStoragePath(context);
        return !SystemUtils.isEmpty(path);
    }


    public ScreenSize getLocalVideoSize() {
        return MediaEngine.getInstance().getPreviewSize();
    }

    public void getVote(int voteId) {
        ServerStatus item = new ServerStatus();
        item.setMode(212);
        item.setCount(voteId);
        messageSender.enqueue(item);
    }

    public MeetingTypes.VcsLayout getCurrentLayoutType() {
        return MediaEngine.getInstance().getLayout();
    }

    public void requestPage(int dir) {
        ServerStatus item = new ServerStatus();
        item.setMode(502);
        item.setCount(dir);
        item.setTitle(conferenceId);
        messageSender.enqueue(item);
    }

    public void listLives(String mtId) {
        ServerStatus item = new ServerStatus();
        item.setMode(308);
        item.setTitle(mtId);
        messageSender.enqueue(item);
    }

    public boolean searchContacts(String keyword) {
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
        request.setTitle(keyword);
        messageSender.enqueue(request);
        return true;
    }

    public void removeSign(int signId) {
        ServerStatus item = new ServerStatus();
        item.setMode(224);
        item.setCount(signId);
        messageSender.enqueue(item);
    }

    public void listFolder(String location) {
        ServerStatus payload = new ServerStatus();
        payload.setMode(120);
        payload.setTitle(location);
        payload.setData(context);
        messageSender.enqueue(payload);
    }

    public void deleteVote(int voteId) {
        ServerStatus item = new ServerStatus();
        item.setMode(215);
        item.setCount(voteId);
        messageSender.enqueue(item);
    }

    public void stopMeeting(String meetingNumber) {
        ServerStatus command = new ServerStatus();
        command.setMode(134);
        command.setTitle(meetingNumber);
        messageSender.enqueue(command);
    }

    public void startRecording() {
        MediaEngine.getInstance().releaseViews();
    }

    public void sendReloadCommand() {
        ServerStatus item = new ServerStatus();
        item.setMode(119);
        messageSender.enqueue(item);
    }

    public void resetConference() {
        releaseDataStore();
    }

    public String getDataPath() {
        return MeetingMsgQueue.getSavedText();
    }

    public void sendSeatCommand(int seat) {
        ServerStatus data = new ServerStatus();
        data.setMode(36);
        data.setCount(seat);
        messageSender.enqueue(data);
    }

    public void stopSign(int signId) {
        ServerStatus request = new ServerStatus();
        request.setMode(225);
        request.setCount(signId);
        messageSender.enqueue(request);
    }

    public void stopDiagnosis() {
        AudioController.getInstance().stopAll();
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.DIAGNOSIS, MeetingTypes.AudioTestState.STOPPED);
        }
        SystemUtils.sendMessage(4, MeetingTypes.AudioTestState.STOPPED);
    }

    public void startPing(String address) {
        AudioController.getInstance().startPing(address);
        this.pingAddress = address;
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.DIAGNOSIS, MeetingTypes.AudioTestState.PING);
        }
        SystemUtils.sendMessage(4, MeetingTypes.AudioTestState.PING);
    }

    public MeetingTypes.AudioTestState getDiagnosisState() {
        return AudioController.getInstance().getPlayState();
    }

    public void loadMembers(String text) {
        ServerStatus data = new ServerStatus();
        data.setMode(310);
        data.setTitle(text);
        messageSender.enqueue(data);
    }

    public void deleteMeeting(String text) {
        ServerStatus data = new ServerStatus();
        data.setMode(135);
        data.setTitle(text);
        messageSender.enqueue(data);
    }

    public void stopVote(int voteId) {
        ServerStatus item = new ServerStatus();
        item.setMode(216);
        item.setCount(voteId);
        messageSender.enqueue(item);
    }

    public void sendStopCommand() {
        ServerStatus payload = new ServerStatus();
        // Mode 53 is the queue's hang-up (onClearSession clears the call).
        payload.setMode(53);
        messageSender.enqueue(payload);
    }

    public void loadDownloadList() {
        ServerStatus oldStatus = new ServerStatus();
        oldStatus.setMode(108);
        messageSender.enqueue(oldStatus);
    }

    public List<Participant> searchAddresses(String keyword) {
        return dataStore.searchAddresses(keyword,true);
    }

    public DialTarget findMeeting(String address) {
        DialTarget record = dataStore.findCallRecord(address);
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

    public void requestContactGroups() {
        ServerStatus item = new ServerStatus();
        item.setMode(309);
        messageSender.enqueue(item);
    }

    public LiveService getLayoutManager() {
        return broadcastHelper;
    }

    public boolean isSessionLocked() {
        return dataFlag;
    }

    public boolean revokeStroke(int index, boolean state) {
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

    public String getDefaultVcsAddress() {
        return "www.meeting-portal.example";
    }

    public Activity getCurrentActivity() {
        return MediaEngine.getInstance().getActivity();
    }

    public String getAppName() {
        return AppConstants.ServerConfig.FILE_PROVIDER_AUTHORITY;
    }

    public void changeVideoStatus(MeetingTypes.ToggleAction status) {
        MediaEngine.getInstance().setCaptureState(status);
    }

    public void updateVideoStatus(MeetingTypes.ToggleAction status) {
        meetingStage = status;
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.VIDEO_STATUS, status);
        }
        MediaEngine.getInstance().updateCaptureState(status);
        SystemUtils.sendMessage(11, status);
    }

    public MeetingTypes.ToggleAction getRecordState() {
        return meetingStage;
    }

    public void resetPreview() {
        audioOn = false;
        if (eventHandler != null) {
            eventHandler.onEvent(MeetingTypes.MeetingCommand.PREVIEW, false);
        }
    }

    public void stopLiveTalk(boolean remove) {
        // The audio floor is synced before members are handed on, either straight to the live talk
        // helper or posted as message 22.
        VideoLayoutManager.getInstance().syncAudioFloor();
        if (remove) {
            broadcastHelper.onMemberChanges(members, null, null);
        } else {
            SystemUtils.sendMessage(22, members);
        }
    }

    public boolean isMutedState() {
        return handRaised;
    }

    public void setLocalServer(boolean prevLock) {

        dataFlag = prevLock;
    }

    public void pingServer() {
        VideoLayoutManager.getInstance().pinMember(-1L);
    }

    public ITCGkParams getGkParams() {
        return messageSender.getGkParams();
    }

    public void requestJoinFromLive() {
        if (SystemUtils.isEmpty(conferenceId)) {
            return;
        }
        phone.requestJoinConferenceFromLive(conferenceId);
    }

    public void setIncomingFlag(boolean flag) {
        dataConferenceShown = flag;
    }

    public void listDialTargets() {
        ServerStatus data = new ServerStatus();
        data.setMode(118);
        data.setData(dataStore);
        messageSender.enqueue(data);
    }

    public int getMaxVideoCount() {
        // One window is held back, so the count of video windows is one less than the engine's
        // total.
        return MediaEngine.getInstance().getWindowCount() - 1;
    }

    public boolean isRecordingActive() {

        return MediaEngine.getInstance().checkCamera();
    }

    public MeetingTypes.ToggleAction getAudioStatus() {

        boolean openStatus = phone.getAudioStatus();
        return openStatus ? MeetingTypes.ToggleAction.START : MeetingTypes.ToggleAction.STOP;
    }

    public MeetingTypes.ToggleAction getAudioMode() {

        // A muted flag in the config maps to STOP, so getAudioMuted must not be null here.
        return currentConfig.getSilence().booleanValue() ? MeetingTypes.ToggleAction.STOP : MeetingTypes.ToggleAction.START;
    }

    /**
     * Decides the floor request outcome from this device's own entry in the member list. A missing
     * call, an empty list or no matching own entry gives FAILED.
     */
    public MeetingTypes.SpeechResult applySpeech() {
        MeetingInfo info = getCurrentCall();
        List<ITCMember> memberList = getMembers();
        if (info != null && memberList != null && !memberList.isEmpty()) {
            long selfId = info.getLocalId();
            for (ITCMember member : memberList) {
                if (member.getId() == selfId) {
                    // A member whose audio is already open counts as speaking, and no floor
                    // request is sent.
                    if (member.isAudioOpen()) {
                        return MeetingTypes.SpeechResult.SPEECHING;
                    }
                    // The request goes out before the speaker is looked up (the first other member
                    // with open audio), so the result reflects the speaker known at that moment,
                    // not the server's reply.
                    phone.requestFloor(true);
                    long speakerId = -1L;
                    for (ITCMember other : memberList) {
                        if (other.getId() != selfId && other.isAudioOpen()) {
                            speakerId = other.getId();
                            break;
                        }
                    }
                    // SUCCSSS when this device already holds the floor or nobody does; otherwise
                    // the request waits as APPLY.
                    if (selfId == speakerId) {
                        return MeetingTypes.SpeechResult.SUCCSSS;
                    }
                    // no one holds the floor
                    if (speakerId == -1L) {
                        return MeetingTypes.SpeechResult.SUCCSSS;
                    }
                    return MeetingTypes.SpeechResult.APPLY;
                }
            }
            return MeetingTypes.SpeechResult.FAILED;
        }
        return MeetingTypes.SpeechResult.FAILED;
    }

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
                h323Handler.onRemoteSourceChanged(enable ? MeetingTypes.LayoutType.LAYOUT4 : MeetingTypes.LayoutType.LAYOUT3, broadcasting, videoSize);
            }else if(broadcastHelper != null) {
                // Broadcasting picks LAYOUT6, recording alone picks LAYOUT7.
                MeetingTypes.VcsLayout layoutInfo = broadcasting ? MeetingTypes.VcsLayout.LAYOUT6 : MeetingTypes.VcsLayout.LAYOUT7;
                if(enable) {
                    broadcastHelper.onVideoWindows(getVideoSurfaces(), layoutInfo);
                } else {
                    MediaEngine.getInstance().setLayout(layoutInfo, true);
                }
            }
            if(eventHandler != null) {
                eventHandler.onEvent(MeetingTypes.MeetingCommand.VCS_LAYOUT, -1);
            }
        } else {
            ServerStatus data = new ServerStatus();
            data.setMode(138);
            messageSender.enqueue(data);
        }
    }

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

    public MeetingTypes.CameraFacing getCurrentRole() {

        return getConfigFile().getCameraDir();
    }

    public DeviceConfig getConfigFile() {
        // Without a data store the cached config is returned as it is, which may be null, and it
        // is not copied.
        if (dataStore == null) {
            Logger.info("ITCConference", "\u95ee\u98981");
            return currentConfig;
        }
        DeviceConfig config = currentConfig;
        // Once cached, callers get a deep copy, so changes they make take effect only through
        // applyConfig.
        if (config != null) {
            return (DeviceConfig) SystemUtils.deepCopy(config);
        }
        Logger.info("ITCConference", "\u521d\u59cb\u5316\u914d\u7f6e\u4fe1\u606f");
        // The config is loaded only when the audio recording permission is granted (0 is
        // PERMISSION_GRANTED). Otherwise null is returned and callers such as switchCamera and
        // getCurrentRole throw.
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0) {
            Logger.info("ITCConference", "\u6743\u9650\u6ee1\u8db3\u53ef\u83b7\u5f97\u914d\u7f6e\u6587\u4ef6");
            // The first load caches and returns the loaded instance itself, not a copy as later
            // calls get.
            currentConfig = dataStore.loadSystemConfig();
            Logger.info("ITCConference", "can's" + currentConfig.toString());
            return currentConfig;
        }
        return null;
    }

    public MeetingTypes.LayoutType getLayoutType() {

        return MediaEngine.getInstance().getAuxLayout();
    }

    public void switchCamera() {

        // Works on a copy from getConfigFile, so the new camera direction is kept only through
        // applyConfig, which runs before the camera is reopened.
        DeviceConfig params = getConfigFile();
        MeetingTypes.CameraFacing dir = params.getCameraDir();
        dir = dir == MeetingTypes.CameraFacing.BACK ? MeetingTypes.CameraFacing.FRONT : MeetingTypes.CameraFacing.BACK;
        params.setCameraDir(dir.ordinal());
        applyConfig(params);
        MediaEngine.getInstance().changeCamera(dir);
    }

    public void setJoinedFlag(boolean raised) {

        handRaised = raised;
    }

    public void setLayoutIndex(int index) {

        layoutIndex = index;
    }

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

    public String getSelfAddress() {

        return callName;
    }

    public void clearCallFlag() {

        autoLayout = false;
    }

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

    public Date getStartTime() {

        return startTime;
    }

    public Context getContext() {
        return context;
    }

    public void setSpeakerMode(boolean state) {
        VideoLayoutManager.getInstance().stopRotation(state);
    }

    public void setMeetingId(String id) {

        conferenceId = id;
    }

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
            Logger.errorIf("ITCConference", true, "系统版本落后2");
        }
        int sdkInt = Build.VERSION.SDK_INT;
    }

    public MeetingTypes.OperationResult handleMessage(ViewState event) {
        if (uploadListener != null) {
            uploadListener.onSelect((Integer) event.getExtra());
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    public VcsUser getRtmpStatus() {

        return MeetingMsgQueue.getMember();
    }

    public String getSettingsPath() {

        return AppConstants.StoragePath.WEB_RESOURCES_DIR;
    }

    public String getLanguageCode() {

        return AppConstants.StoragePath.APP_DIR;
    }

    public String getFileDir() {

        return AppConstants.StoragePath.TMP_DIR;
    }

    public int getLocalVersionCode() {

        return SystemUtils.getDeviceScale();
    }

    public int[] getVolumeRange() {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns {current, max} for the voice call stream.
        return new int[]{audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)};
    }

    public String getMeetingId() {

        return conferenceId;
    }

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


    public MeetingTypes.ConnectionProtocol getConferenceType() {

        return messageSender.getTerminalMode();
    }

    /**
     * Passes a camera control (event type 24) to the screen of every mode; with apply set the
     * local camera follows it too.
     */
    private void notifyMediaState(CameraControl control, boolean apply) {
        if (apply) {
            MediaEngine.getInstance().noticePTZ(control);
        }
        if (this.callController != null) {
            this.callController.onCameraControl(control);
        }
        if (this.broadcastHelper != null) {
            this.broadcastHelper.onCameraControl(control);
        }
        if (this.h323Handler != null) {
            this.h323Handler.onMediaNotice(control);
        }
    }

    /**
     * Shows the H.323 aux stream in the given layout: the engine takes the layout and the H.323
     * screen is told, as when the aux stream starts.
     */
    public void setVideoMode(LayoutType layout, boolean fromServer) {
        MediaEngine engine = MediaEngine.getInstance();
        engine.setAuxLayout(layout);
        if (this.h323Handler != null) {
            this.h323Handler.onRemoteSourceChanged(layout, this.broadcasting, engine.getVideoSize());
        }
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    /**
     * Downloads the new version's package into the download folder through the queue; the
     * progress reaches the record callback, which installs it when finished.
     */
    public void upgrade(AppVersion version, boolean withProgress) {
        if (version == null || SystemUtils.isEmpty(version.getAppUrl())) {
            return;
        }
        String url = version.getAppUrl();
        String name = url.substring(url.lastIndexOf('/') + 1);
        sendNamedCommand(url, name);
    }

    public OperationResult updateAddress(Participant participant) {
        return dataStore.updateAddress(participant);
    }
}
