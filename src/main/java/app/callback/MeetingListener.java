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

/**
 * Meeting lifecycle listener covering connection, joining, meeting create and update, and cleanup.
 */
public interface MeetingListener {
    MeetingTypes.OperationResult connect();

    MeetingTypes.OperationResult joinById(int id);

    MeetingTypes.OperationResult addItems(int id, int value, List<MediaItem> items);

    MeetingTypes.OperationResult setVersion(int id, AppVersion appVersion);

    MeetingTypes.OperationResult updateUser(int id, VcsUser vcsUser, boolean enabled);

    MeetingTypes.OperationResult updateMember(int id, String firstText, String secondText);

    MeetingTypes.OperationResult sendInvite(int id, String firstText, String secondText, String thirdText);

    MeetingTypes.OperationResult createMeeting(int id, String firstText, String secondText, String thirdText, MeetingTypes.AccessType accessType);

    /**
     * Same as createMeeting but with one more text field.
     */
    MeetingTypes.OperationResult updateMeeting(int id, String firstText, String secondText, String thirdText, String fourthText, MeetingTypes.AccessType accessType);

    MeetingTypes.OperationResult setOption(int id, String key, String value, boolean enabled);

    MeetingTypes.OperationResult setGroups(int id, List<MediaGroup> groups);

    MeetingTypes.OperationResult setProtocol(MeetingTypes.ConnectionProtocol connectionProtocol);

    /**
     * Carries both protocols and an integer, so an implementation sees both sides of the switch.
     */
    MeetingTypes.OperationResult changeProtocol(MeetingTypes.ConnectionProtocol connectionProtocol, MeetingTypes.ConnectionProtocol otherProtocol, int value);

    MeetingTypes.OperationResult handleCallEvent(CallEvent callEvent);

    MeetingTypes.OperationResult setNetwork(NetworkConfig networkConfig);

    MeetingTypes.OperationResult findByName(String name);

    /**
     * Receives the meeting list from the ITC API model.
     */
    MeetingTypes.OperationResult syncMeetings(List<ITCMeeting> meetings);

    MeetingTypes.OperationResult setEnabled(boolean enabled);

    void control(MeetingTypes.CameraControl cameraControl);

    MeetingTypes.OperationResult removeById(int id);

    MeetingTypes.OperationResult removeGroups(int id, List<MediaGroup> groups);

    MeetingTypes.OperationResult removeTargets(List<DialTarget> targets);

    /**
     * release, control and removeName return nothing, so their failures cannot reach the caller.
     */
    void release();

    void removeName(String name);

    MeetingTypes.OperationResult refresh();

    MeetingTypes.OperationResult close(int id);

    MeetingTypes.OperationResult setItems(int id, List<MediaItem> items);

    MeetingTypes.OperationResult delete(int id);
}
