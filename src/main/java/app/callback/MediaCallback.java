package app.callback;

import app.model.CallEvent;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.ScreenSize;

import com.branevia.api.model.ITCMediaInfo;

/**
 * Media session control; start and stop bracket the session, and stop returns nothing.
 */
public interface MediaCallback {
    MeetingTypes.OperationResult start();

    MeetingTypes.OperationResult setVolume(int volume);

    MeetingTypes.OperationResult toggleAudio(MeetingTypes.ToggleAction toggleAction);

    MeetingTypes.OperationResult setLayout(MeetingTypes.LayoutType layoutType, boolean enabled, ScreenSize screenSize);

    MeetingTypes.OperationResult onCallEvent(CallEvent callEvent);

    MeetingTypes.OperationResult applyMeetingInfo(MeetingInfo meetingInfo);

    /**
     * Protocol changes and camera control are fire-and-forget and return no result.
     */
    void onProtocolChanged(MeetingTypes.ConnectionProtocol connectionProtocol, int value);

    void controlCamera(MeetingTypes.CameraControl cameraControl);

    /**
     * Delivered with two media info objects together in one call.
     */
    void onMediaStats(ITCMediaInfo mediaInfo, ITCMediaInfo otherMediaInfo);

    MeetingTypes.OperationResult toggleVideo(MeetingTypes.ToggleAction toggleAction);

    void stop();
}
