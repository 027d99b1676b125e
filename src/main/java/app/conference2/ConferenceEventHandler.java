/*
 * Routes meeting and participant callbacks from the shared MeetingController to whichever of two
 * activity types hosts the conference. The constructor snapshots the current call, config, layout
 * and conference type from the controller, then registers this object for both callback kinds. The
 * three UI helpers forward to the VcsActivity or the H323Activity, whichever the constructor set.
 * Most callbacks only report success; sign-in, vote-received and vote-started events show a toast,
 * and subclasses may override the rest.
 */
package app.conference2;

import app.conference.MeetingController;
import app.callback.MeetingService;
import app.callback.ParticipantService;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.FileItem;
import app.model.License;
import app.model.MediaGroup;
import app.model.MediaItem;
import app.model.MeetingInfo;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.OperationResult;
import app.model.RecordInfo;
import app.model.Vote;
import app.prefs.ToastUtil;

import android.app.Activity;
import android.widget.Toast;

import com.branevia.activity.H323Activity;
import com.branevia.activity.VcsActivity;
import com.branevia.conference.phone.R;

import java.text.MessageFormat;
import java.util.List;

/**
 * 管理Android端活动中的会议功能
 */
public abstract class ConferenceEventHandler implements
        MeetingService, ParticipantService {

    /**
     * Taken from the controller once, in the constructor; it is not refreshed when the
     * controller's current call changes later.
     */
    public MeetingInfo session;
    public Activity activity;
    public VcsActivity vcsActivity;
    public H323Activity h323Activity;
    public MeetingController controller;
    public DeviceConfig roomInfo;
    public DeviceState contactList;
    public ConnectionProtocol callSettings;

    /**
     * Precondition: the activity must be a VcsActivity or an H323Activity, because any other type
     * fails the cast below with a ClassCastException.
     */
    public ConferenceEventHandler(Activity activity) {
        this.activity = activity;
        // At most one of the two typed references is non-null afterwards, and the UI helpers below
        // branch on that.
        if (activity instanceof VcsActivity) {
            vcsActivity = (VcsActivity) this.activity;
        } else {
            h323Activity = (H323Activity) this.activity;
        }
        controller = MeetingController.getInstance();
        session = controller.getCurrentCall();
        roomInfo = controller.getConfigFile();
        contactList = controller.getLayoutInfo();
        // The activity is attached before this object registers as a listener, so any callback
        // that arrives after registration can already reach the activity.
        controller.attachActivity(this.activity);
        controller.setMeetingListener(this);
        controller.setParticipantListener(this);
        callSettings = controller.getConferenceType();
    }

    /**
     * Vote pages open through whichever activity type was set; if neither is set, nothing happens.
     */
    public void notifyActivity(int mode, Object obj) {
        if (vcsActivity != null) {
            vcsActivity.showVotePage(mode, obj);
        } else if (h323Activity != null) {
            h323Activity.startVoteView(mode, obj);
        }
    }

    /**
     * Despite its name, this only hides the whiteboard or resets the auxiliary layout on the host
     * activity; it does not end the call.
     */
    public void hangUp() {
        if (vcsActivity != null) {
            vcsActivity.hideWhiteboard();
        } else if (h323Activity != null) {
            h323Activity.resetAuxLayout();
        }
    }

    public void refreshView() {
        if (vcsActivity != null) {
            vcsActivity.hideFloatLayout();
        } else if (h323Activity != null) {
            h323Activity.hideFloatPanel();
        }
    }

    @Override
    public OperationResult onSubmitResult(int mode) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onRemoveResult(int status) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onStopResult(int status) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onStatusResult(int pro) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onFileListUpdated(List<FileItem> items) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onShareListLoaded(int type, List<FileItem> items) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onRecordsLoaded(int mtId, List<RecordInfo> list) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onDownloadListLoaded(List<FileItem> list) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onFilesAdded(List<FileItem> files) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onFilesDeleted(List<FileItem> list) {
        return null;
    }

    @Override
    public OperationResult onSignReceived(int id, String name) {
        // The localized template gets the sender's name as its first format argument, and the
        // result is shown as a toast.
        String content = MessageFormat.format(activity.getResources().getString(
                R.string.sign_receive_add), name);
        ToastUtil.showToast(activity, content);
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onLicensesLoaded(int type, List<License> list) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onLicenseResult(int mode, License license) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onGroupsLoaded(int id, List<MediaGroup> list) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onVotesLoaded(int id, List<Vote> votes) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onGroupsRefreshed(int id, List<MediaGroup> list) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onPageChanged(int index) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onIndexChanged(int index) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onUploadResult(int id, String m) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onFilesRemoved(List<FileItem> list) {
        return null;
    }

    @Override
    public OperationResult onStateChanged(int state) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onModeChanged(int id) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onVoteResult(int id, Vote vote) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onVoteReceived(int id, String name, String contentList) {
        // The template gets the sender's name as the first argument and the vote content as the
        // second.
        String content = MessageFormat.format(activity.getResources().getString(
                R.string.vote_receive_add), name, contentList);
        ToastUtil.showToast(activity, content);
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onVoteStarted(String id, String cont) {
        // The toast appears only when the event's id matches the id of the call captured at
        // construction. For example, a session id of "12" with an event id of "12" shows a long
        // toast, while an event id of "7" is ignored. The event is reported as a success either
        // way.
        if (session.getMtId().equals(id)) {
            String content = MessageFormat.format(activity.getString(
                    R.string.vote_new_start), cont);
            Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
        }
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onMembersLoaded(int type, int id, List<MediaItem> mediaItems) {
        return OperationResult.SUCCESS;
    }
}
