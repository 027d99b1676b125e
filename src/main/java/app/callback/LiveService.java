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

/**
 * Live session control covering layout, members, camera and protocol level.
 */
public interface LiveService {
    MeetingTypes.OperationResult refreshLive();

    MeetingTypes.OperationResult selectLive(int id);

    MeetingTypes.OperationResult setLiveMode(int id, int mode);

    MeetingTypes.OperationResult setLiveSlot(int id, int first, int second);

    MeetingTypes.OperationResult setLiveMember(int id, ITCMember member);

    MeetingTypes.OperationResult login(LoginInfo loginInfo);

    MeetingTypes.OperationResult pushFrame(StreamFrame streamFrame);

    MeetingTypes.OperationResult setToggle(MeetingTypes.ToggleAction toggleAction);

    MeetingTypes.OperationResult setChairMode(MeetingTypes.ChairControlMode chairControlMode);

    MeetingTypes.OperationResult onCallEvent(CallEvent callEvent);

    MeetingTypes.OperationResult applyInfo(MeetingInfo meetingInfo);

    MeetingTypes.OperationResult addLiveMember(ITCLiveMemberInfo liveMemberInfo);

    MeetingTypes.OperationResult addMember(ITCMember member);

    MeetingTypes.OperationResult setName(String name);

    /**
     * Window list and layout are passed together so both apply in one call.
     */
    MeetingTypes.OperationResult setLayoutWindows(List<VideoWindow> windows, MeetingTypes.VcsLayout vcsLayout);

    /**
     * Takes three separate member lists.
     */
    MeetingTypes.OperationResult updateMembers(List<ITCMember> firstMembers, List<ITCMember> secondMembers, List<ITCMember> thirdMembers);

    MeetingTypes.OperationResult setActive(boolean active);

    /**
     * Returns nothing, unlike most calls here.
     */
    void setProtocolLevel(MeetingTypes.ConnectionProtocol connectionProtocol, int level);

    void controlCamera(MeetingTypes.CameraControl cameraControl);

    void onMediaChanged(ITCMediaInfo mediaInfo, ITCMediaInfo otherMediaInfo);

    MeetingTypes.OperationResult removeLive(int id);

    MeetingTypes.OperationResult swapLive(int id, int first, int second);

    MeetingTypes.OperationResult removeLiveMember(int id, ITCMember member);

    MeetingTypes.OperationResult removeLiveName(String name);

    void clearLive();

    MeetingTypes.OperationResult setLiveRegion(int id, int first, int second);
}
