package app.conference;

import app.audio.MediaEngine;
import app.audio.MeetingMsgQueue;
import app.audio.VideoLayoutManager;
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
import app.database.DataStore;
import app.model.BackgroundList;
import app.model.Bounds2;
import app.model.CallEvent;
import app.model.ContactInfo;
import app.model.DeviceConfig;
import app.model.ImageItem;
import app.model.MeetingInfo;
import app.model.ServerStatus;
import app.model.VcsUser;
import app.model.VideoWindow;
import app.model.ViewState;
import app.model.CameraControl;
import app.model.ChairControlMode;
import app.model.ConnectionProtocol;
import app.conference.model.types.DisplayMode;
import app.model.LayoutType;
import app.model.MeetingCommand;
import app.model.OperationResult;
import app.model.SourceType;
import app.model.ToggleAction;
import app.model.VcsLayout;
import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.branevia.api.jni.Absphone;
import com.branevia.api.model.ITCMeetingLiveResult;
import com.branevia.api.model.ITCMember;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton hub for conference state. It receives queue responses and events, because the
 * constructor registers this object as both listeners on the MeetingMsgQueue singleton. Most
 * handlers take one ViewState and route it to whichever listener matches the current terminal
 * mode, so handlers run only as often as the queue delivers them.
 */
public class MeetingController implements ResultListener, EventHandler {

    private static MeetingController instance;
    private static final Object lock = new Object();

    private Bounds2 callState;
    private Date startTime;         // 呼叫开始时间

    private String conferenceId;
    private String liveAddress;

    private MeetingListener callController;
    private LiveService broadcastHelper;
    private MeetingService meetingListener;
    private ImageService pagingHandler;
    private MediaCallback h323Handler;
    private ParticipantService eventListener;
    private RecordCallback chairmanListener;
    private ItemService fileListener;
    private EventHandler eventListener2;
    private MessageService liveCall;
    private BitmapHandler bitmapListener;
    private IntListener audioCallback;

    private Context context;

    private DataStore audioRouter;

    private DeviceConfig currentConfig;

    private final String tag = "ITCConference";
    private final boolean active = true;

    private String   password = "";
    private String   callName = "";

    private String   conferenceId2 = "";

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
        if (this.eventListener2 != null) {
            this.eventListener2.onEvent(MeetingCommand.TERMINA_MODE, modeArgs);
        }
        return this.callController.startLive(
                state.getStatus(),
                this.liveResult.getMeetingNumber(),
                this.liveResult.getLiveAddress(),
                this.liveResult.getMeetingId(),
                this.liveResult.getMeetingType());
    }

    private OperationResult queryMembers(ViewState state) {
        if (this.chairmanListener == null) {
            return OperationResult.SUCCESS;
        }
        return this.chairmanListener.queryMembers(state.getStatus());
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
            if (this.eventListener2 != null) {
                String[] info = new String[4];
                info[0] = Integer.toString(state.getStatus());
                info[1] = meetingPassword;
                info[2] = "0";
                info[3] = meetingAddress;
                this.eventListener2.onEvent(MeetingCommand.GET_JOIN_LIVE_MEETING_INFO, info);
            }

            return OperationResult.SUCCESS;
        } else {
            if (this.eventListener2 != null) {
                this.eventListener2.onEvent(MeetingCommand.JOIN_MEETING_LIVE_RESULT, state.getStatus());
            }

            // liveCall takes priority over callController. Only the liveCall path sets hostOnly to
            // true, and nothing here resets it.
            if (this.liveCall != null) {
                this.hostOnly = true;
                return this.liveCall.joinLiveMeeting(state.getStatus(), meetingPassword, result.getMeetingNumber(), meetingAddress);
            } else if (this.callController != null) {
                return this.callController.joinLiveMeeting(state.getStatus(), meetingPassword, result.getMeetingNumber(), meetingAddress);
            } else {
                return OperationResult.SUCCESS;
            }
        }
    }

    private OperationResult onVideoRequest(ViewState state) {
        return this.meetingListener.onVideoRequest(state.getStatus());
    }

    private OperationResult onMemberList(ViewState state) {
        List list = (List)state.getData();
        return this.callController.onMemberList(list);
    }

    private OperationResult onMediaUpdate(ViewState state) {
        return this.meetingListener.onMediaUpdate(state.getStatus());
    }

    private OperationResult onMemberAdd(ViewState state) {
        List list = (List)state.getData();
        if (this.chairmanListener == null) {
            return OperationResult.FAILED;
        } else {
            return this.chairmanListener.onMemberAdd(list);
        }
    }

    private OperationResult onDisconnectCall(ViewState state) {
        return this.callController == null ? OperationResult.SUCCESS : this.callController.disconnect();
    }

    private OperationResult onMemberRemove(ViewState state) {
        List list = (List)state.getData();
        if (this.chairmanListener == null) {
            return OperationResult.FAILED;
        } else {
            return this.chairmanListener.onMemberRemove(list);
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
                return this.callController.onRoomList(status, (List) null);
            } else {
                List rooms = (List) state.getData();
                return this.callController.onRoomList(status, rooms);
            }
        } else if (!state.isEnabled()) {
            return this.meetingListener.onRoomList(status, (List) null);
        } else {
            List rooms = (List) state.getData();
            return this.meetingListener.onRoomList(status, rooms);
        }
    }

    private OperationResult onReloadWindows(ViewState state) {
        MediaEngine.getInstance().reloadWindows();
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
                return this.callController.onRoomListWithCount(status, -1, (List) null);
            } else {
                rooms = (List) state.getData();
                count = (Integer)state.getExtra();
                return this.callController.onRoomListWithCount(status, count, rooms);
            }
        } else if (!state.isEnabled()) {
            return this.meetingListener.onRoomListWithCount(status, -1, (List) null);
        } else {
            rooms = (List) state.getData();
            count = (Integer)state.getExtra();
            return this.meetingListener.onRoomListWithCount(status, count, rooms);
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
            this.callController.onPing(response);
            if (this.eventListener2 != null) {
                this.eventListener2.onEvent(MeetingCommand.PING, response);
            }

            return OperationResult.SUCCESS;
        }
    }

    private OperationResult onWhiteboardInfo(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled()) {
            return this.liveCall.onContactInfo(status, (ContactInfo)null);
        } else {
            ContactInfo contact = (ContactInfo)state.getData();
            return this.liveCall.onContactInfo(status, contact);
        }
    }

    private OperationResult onDisplayMode(ViewState state) {
        DisplayMode mode = (DisplayMode) state.getData();
        MediaEngine.getInstance().setDisplayMode(mode);
        return OperationResult.SUCCESS;
    }

    private OperationResult onMemberSync(ViewState state) {
        List list = (List)state.getData();
        return this.meetingListener.onMemberSync(list);
    }

    private OperationResult onConferenceSetting(ViewState state) {
        this.setVideoMode((LayoutType)state.getData(), true);
        return OperationResult.SUCCESS;
    }

    private OperationResult onRoomUpdate(ViewState state) {
        int status = state.getStatus();
        List rooms;
        if (!state.isEnabled()) {
            return this.callController.onRoomUpdate(status, (List)null);
        } else {
            rooms = (List)state.getData();
            return this.callController.onRoomUpdate(status, rooms);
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
                this.meetingListener.onRoomsCleared(status, (List)null);
            } else {
                rooms = (List)state.getData();
                this.meetingListener.onRoomsCleared(status, rooms);
            }
        }

        if (this.callController != null) {
            if (!state.isEnabled()) {
                this.callController.onRoomsCleared(status, (List)null);
            } else {
                rooms = (List)state.getData();
                this.callController.onRoomsCleared(status, rooms);
            }
        }

        return OperationResult.SUCCESS;
    }

    private OperationResult onNoop(ViewState state) {
        return OperationResult.SUCCESS;
    }

    private OperationResult onRoomStatus(ViewState state) {
        List list = (List)state.getData();
        return this.meetingListener.onRoomStatus(list);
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
            return this.chairmanListener.onDataList(status, (List) null);
        } else {
            List list = (List) state.getData();
            return this.chairmanListener.onDataList(status, list);
        }
    }

    private OperationResult onMuteStatus(ViewState state) {
        if (this.callController == null) {
            return OperationResult.FAILED;
        }
        boolean muted = (Boolean)state.getData();
        return this.callController.onMuteStatus(muted);
    }

    private OperationResult onRoomUpdateFromMeeting(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled()) {
            return this.meetingListener.onRoomUpdate(status, (List) null);
        } else {
            List rooms = (List) state.getData();
            return this.meetingListener.onRoomUpdate(status, rooms);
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
            return this.callController.selectView(memberId);
        }
        if (mode == ConnectionProtocol.H323) {
            if (this.h323Handler == null) {
                return OperationResult.FAILED;
            }
            return this.h323Handler.selectView(memberId);
        }
        if (mode == ConnectionProtocol.VCS) {
            if (this.broadcastHelper == null) {
                return OperationResult.FAILED;
            }
            return this.broadcastHelper.selectView(memberId);
        }
        return OperationResult.SUCCESS;
    }

    private OperationResult onMemberHandsList(ViewState state) {
        List list = (List)state.getData();
        if (this.chairmanListener == null) {
            return OperationResult.FAILED;
        } else {
            return this.chairmanListener.onHandsList(list);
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
        List<VideoWindow> windows = engine.getWindows();

        if(windows != null && !windows.isEmpty())
        {
            int memberId = (Integer) state.getData();
            int sourceState = (Integer) state.getExtra();
            Iterator<VideoWindow> iterator = windows.iterator();
            while (iterator.hasNext()) {
                VideoWindow window = iterator.next();
                // The result is discarded, and iteration continues over the list fetched above.
                engine.getWindows();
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

    private OperationResult onRemoveRoom(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled()) {
            return this.meetingListener.onRoomRemoved(status, (List) null);
        } else {
            List rooms = (List) state.getData();
            return this.meetingListener.onRoomRemoved(status, rooms);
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

    private OperationResult onMemberJoin(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled()) {
            return this.meetingListener.onMemberJoin(status, (List) null);
        } else {
            List list = (List) state.getData();
            return this.meetingListener.onMemberJoin(status, list);
        }
    }

    private OperationResult onWhiteboardUpdate(ViewState state) {
        if (this.pagingHandler == null) {
            return OperationResult.FAILED;
        } else {
            List list = (List)state.getData();
            return this.pagingHandler.onWhiteboardUpdate(list);
        }
    }

    private OperationResult onCallResult(ViewState state) {
        if (this.callController == null) {
            return OperationResult.FAILED;
        }
        return this.callController.onCallResult(state.getStatus());
    }

    /**
     * Disabled with a pagingHandler set means an immediate null report. In any other case getExtra
     * must be a non-null Boolean. True sends the list to pagingHandler if present. False forwards
     * it as an event, but only when enabled, so a disabled state with no pagingHandler reports
     * SUCCESS without notifying anyone.
     */
    private OperationResult onWhiteboardList(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled() && this.pagingHandler != null) {
            return this.pagingHandler.onWhiteboardList(status, (BackgroundList)null);
        } else {
            BackgroundList backgrounds = (BackgroundList)state.getData();
            if ((Boolean)state.getExtra()) {
                if (this.pagingHandler != null) {
                    this.pagingHandler.onWhiteboardList(status, backgrounds);
                }
            } else if (state.isEnabled() && this.eventListener2 != null) {
                this.eventListener2.onEvent(MeetingCommand.WHITEBOARD_LIST_INFOS, backgrounds);
            }

            return OperationResult.SUCCESS;
        }
    }

    private OperationResult onWhiteboardItems(ViewState state) {
        int status = state.getStatus();
        if (!state.isEnabled() && this.pagingHandler != null) {
            return this.pagingHandler.onWhiteboardItems(status, (List) null);
        } else {
            List items = (List) state.getData();
            if ((Boolean)state.getExtra()) {
                if (this.pagingHandler != null) {
                    this.pagingHandler.onWhiteboardItems(status, items);
                }
            } else if (state.isEnabled() && this.eventListener2 != null) {
                // The event payload is a pair of the Integer tag from getTag and the item list,
                // and the tag must not be null.
                Object[] args = new Object[]{((Integer)state.getTag()).intValue(), items};
                this.eventListener2.onEvent(MeetingCommand.WHITEBOARD_LIST_ITEMS, args);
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
            if (this.eventListener2 != null) {
                this.eventListener2.onEvent(MeetingCommand.VCS_STATUS, status);
            }

            if (this.callController == null) {
                return OperationResult.FAILED;
            } else {
                return this.callController.onVcsStatus(status, (VcsUser)null, false);
            }
        }
    }

    /**
     * Closes the live call, returns the queue to IDLE and drops liveResult, then emits the mode
     * pair with IDLE. After this, startLiveMeeting needs a fresh live result before it can run.
     */
    private OperationResult onTerminateMode(ViewState state) {
        if (this.liveCall != null) {
            this.liveCall.close();
        }

        MeetingMsgQueue.getInstance().setTerminalMode(ConnectionProtocol.IDLE);
        this.liveResult = null;
        Object[] modeArgs = new Object[]{ConnectionProtocol.IDLE, 0};
        if (this.eventListener2 != null) {
            this.eventListener2.onEvent(MeetingCommand.TERMINA_MODE, modeArgs);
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
            if (this.eventListener2 != null) {
                this.eventListener2.onEvent(MeetingCommand.VCS_STATUS, (Object)null);
            }

            return this.callController.onVcsStatus(state.getStatus(), user, false);
        }
    }

    private OperationResult onIgnored(ViewState state) {
        return OperationResult.SUCCESS;
    }

    private OperationResult onConferenceListCleared(ViewState state) {
        // Dispatches the VCS_STATUS command to this object's own onEvent before the phone's
        // conference list is cleared.
        this.onEvent(MeetingCommand.VCS_STATUS, (Object)null);
        this.phone.clearConferenceList();
        if (this.callController != null) {
            return this.callController.onConferenceListCleared(state.getStatus());
        } else {
            return OperationResult.SUCCESS;
        }
    }

    private OperationResult onRoomClosed(ViewState state) {
        return this.meetingListener.onRoomClosed(state.getStatus());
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

    private OperationResult onRoomRefresh(ViewState state) {
        return this.meetingListener.onRoomRefresh(state.getStatus());
    }

    private OperationResult onLayoutUpdate(ViewState state) {
        if (this.fileListener == null) {
            return OperationResult.SUCCESS;
        } else {
            int status = state.getStatus();
            // A disabled state passes a null user. Otherwise the queue's current member is passed.
            return !state.isEnabled() ? this.fileListener.onLayoutUpdate(status, (VcsUser)null) : this.fileListener.onLayoutUpdate(status, MeetingMsgQueue.getMember());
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
            this.notifyMediaState((CameraControl)event.getContent(), true);
            return OperationResult.SUCCESS;
        }
        if (mode == ConnectionProtocol.IDLE) {
            if (this.callController != null) {
                return this.callController.onMessage(event);
            }
            return OperationResult.FAILED;
        }
        if (mode == ConnectionProtocol.H323) {
            if (this.h323Handler != null) {
                return this.h323Handler.onMessage(event);
            }
            return OperationResult.FAILED;
        }
        if (mode == ConnectionProtocol.VCS) {
            if (this.broadcastHelper != null) {
                return this.broadcastHelper.onMessage(event);
            }
            return OperationResult.FAILED;
        }
        return OperationResult.SUCCESS;
    }

    private OperationResult onWhiteboardText(ViewState state) {
        if (this.pagingHandler == null) {
            return OperationResult.SUCCESS;
        } else {
            String text = (String)state.getData();
            return this.pagingHandler.onWhiteboardText(state.getStatus(), text);
        }
    }

    private OperationResult onGetMeetings(ViewState state) {
        return this.callController == null ? OperationResult.SUCCESS : this.callController.onMeetings(Absphone.getMeetings());
    }
}
