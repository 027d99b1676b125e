/*
 * Callbacks for a live meeting session: members, pages, streams, layout, speech, banner and scroll
 * text, and call state. Most methods return an OperationResult. onConferenceStateChanged,
 * onCameraControl, onMediaInfo and checkForceExit return nothing, so their outcome cannot go back
 * to the caller. Members arrive as ITCMember objects.
 */
package app.callback;

import app.model.CallEvent;
import app.model.LoginInfo;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.StreamFrame;
import app.model.VideoWindow;

import com.branevia.api.model.ITCLiveMemberInfo;
import com.branevia.api.model.ITCMediaInfo;
import com.branevia.api.model.ITCMember;

import java.util.List;

public interface LiveService {
    MeetingTypes.OperationResult refreshMenus();

    /**
     * Same signature as MeetingListener.onErrorCode, so one method serves both interfaces in a
     * class that implements both.
     */
    MeetingTypes.OperationResult onErrorCode(int id);

    MeetingTypes.OperationResult onPagesChanged(int id, int mode);

    MeetingTypes.OperationResult onPageRequest(int id, int first, int second);

    MeetingTypes.OperationResult onMemberEvent(int id, ITCMember member);

    MeetingTypes.OperationResult onLoginInfo(LoginInfo loginInfo);

    MeetingTypes.OperationResult onStreamFrame(StreamFrame streamFrame);

    MeetingTypes.OperationResult onToggleAction(MeetingTypes.ToggleAction toggleAction);

    MeetingTypes.OperationResult onChairControlChanged(MeetingTypes.ChairControlMode chairControlMode);

    /**
     * Shared with MediaCallback and MeetingListener, so a class implementing several of them
     * handles every onCallEvent in one method.
     */
    MeetingTypes.OperationResult onCallEvent(CallEvent callEvent);

    MeetingTypes.OperationResult onMeetingInfoChanged(MeetingInfo meetingInfo);

    MeetingTypes.OperationResult onLiveMemberInfo(ITCLiveMemberInfo liveMemberInfo);

    MeetingTypes.OperationResult onSpeechApply(ITCMember member);

    MeetingTypes.OperationResult onBannerText(String name);

    MeetingTypes.OperationResult onVideoWindows(List<VideoWindow> windows, MeetingTypes.VcsLayout vcsLayout);

    /**
     * All three lists have the same type, so the compiler cannot catch arguments passed in the
     * wrong order; callers and implementers must agree on which list is which.
     */
    MeetingTypes.OperationResult onMemberChanges(List<ITCMember> firstMembers, List<ITCMember> secondMembers, List<ITCMember> thirdMembers);

    MeetingTypes.OperationResult onSpeechEnabled(boolean active);

    void onConferenceStateChanged(MeetingTypes.ConnectionProtocol connectionProtocol, int level);

    void onCameraControl(MeetingTypes.CameraControl cameraControl);

    void onMediaInfo(ITCMediaInfo mediaInfo, ITCMediaInfo otherMediaInfo);

    MeetingTypes.OperationResult onOperationFailed(int id);

    MeetingTypes.OperationResult onMessageRequest(int id, int first, int second);

    MeetingTypes.OperationResult onMemberUpdate(int id, ITCMember member);

    MeetingTypes.OperationResult onScrollText(String name);

    void checkForceExit();

    MeetingTypes.OperationResult onScreenEvent(int id, int first, int second);
}
