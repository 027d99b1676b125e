/*
 * Callbacks for account and meeting-list flows: login and sign-in, version checks, group and
 * member lookups, booking, starting or joining a live meeting, call protocol changes and dial
 * targets. Many results pair an int id with their payload. All but three methods return an
 * OperationResult.
 */
package app.callback;

import app.model.AppVersion;
import app.model.CallEvent;
import app.model.DialTarget;
import app.model.MediaGroup;
import app.model.MediaItem;
import app.model.MeetingTypes;
import app.model.NetworkConfig;
import app.model.VcsUser;

import com.branevia.api.model.ITCMeeting;

import java.util.List;

public interface MeetingListener {
    MeetingTypes.OperationResult onSuccess();

    MeetingTypes.OperationResult onErrorCode(int id);

    /**
     * Same parameter list as MeetingService.onMembersLoaded, which differs from this interface's
     * own two-argument onMembersLoaded.
     */
    MeetingTypes.OperationResult onGroupMembersResult(int id, int value, List<MediaItem> items);

    MeetingTypes.OperationResult onVersionChecked(int id, AppVersion appVersion);

    MeetingTypes.OperationResult onLoginResult(int id, VcsUser vcsUser, boolean enabled);

    MeetingTypes.OperationResult onInfo(int id, String firstText, String secondText);

    MeetingTypes.OperationResult onMeetingAuthResult(int id, String firstText, String secondText, String thirdText);

    MeetingTypes.OperationResult onLiveStarted(int id, String firstText, String secondText, String thirdText, MeetingTypes.AccessType accessType);

    /**
     * Same as onLiveStarted but with one more text field.
     */
    MeetingTypes.OperationResult onLiveJoinResult(int id, String firstText, String secondText, String thirdText, String fourthText, MeetingTypes.AccessType accessType);

    MeetingTypes.OperationResult onBookMeetingResult(int id, String key, String value, boolean enabled);

    /**
     * onGroupListResult and onGroupSearchResult take identical arguments, so only the method
     * invoked separates the two.
     */
    MeetingTypes.OperationResult onGroupListResult(int id, List<MediaGroup> groups);

    MeetingTypes.OperationResult onProtocolChanged(MeetingTypes.ConnectionProtocol connectionProtocol);

    /**
     * Both protocol arguments share one enum type, so swapping them still compiles.
     */
    MeetingTypes.OperationResult onCallStateChanged(MeetingTypes.ConnectionProtocol connectionProtocol, MeetingTypes.ConnectionProtocol otherProtocol, int value);

    /**
     * Shared by name and signature with LiveService and MediaCallback.
     */
    MeetingTypes.OperationResult onCallEvent(CallEvent callEvent);

    MeetingTypes.OperationResult onNetworkConfig(NetworkConfig networkConfig);

    MeetingTypes.OperationResult onIncomingCall(String name);

    MeetingTypes.OperationResult onMeetingListLoaded(List<ITCMeeting> meetings);

    MeetingTypes.OperationResult onFlagChanged(boolean enabled);

    void onCameraControl(MeetingTypes.CameraControl cameraControl);

    MeetingTypes.OperationResult onLogout(int id);

    MeetingTypes.OperationResult onGroupSearchResult(int id, List<MediaGroup> groups);

    MeetingTypes.OperationResult onDialTargets(List<DialTarget> targets);

    /**
     * onDisconnect, onCameraControl and onMessage return nothing, so their failures cannot reach the caller.
     */
    void onDisconnect();

    void onMessage(String name);

    MeetingTypes.OperationResult onReady();

    /**
     * Same signature as MeetingService.onRemoveResult, so one method implements both.
     */
    MeetingTypes.OperationResult onRemoveResult(int id);

    /**
     * Overloads the three-argument onMembersLoaded in MeetingService; a class implementing both
     * interfaces needs both methods.
     */
    MeetingTypes.OperationResult onMembersLoaded(int id, List<MediaItem> items);

    MeetingTypes.OperationResult onSignInResult(int id);
}
