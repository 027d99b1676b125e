/*
 * Callbacks for media and call events: resets, errors, remote source and layout changes, stream
 * updates and media notices. onCallEnded, onMediaNotice, onMediaInfoChanged and onLayoutChanged
 * return nothing; the rest return an OperationResult.
 */
package app.callback;

import app.model.CallEvent;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.ScreenSize;

import com.branevia.api.model.ITCMediaInfo;

/**
 * Media session control; onVideoReset and onLayoutChanged bracket the session, and onLayoutChanged returns nothing.
 */
public interface MediaCallback {
    MeetingTypes.OperationResult onVideoReset();

    MeetingTypes.OperationResult onError(int volume);

    MeetingTypes.OperationResult onAuxAction(MeetingTypes.ToggleAction toggleAction);

    MeetingTypes.OperationResult onRemoteSourceChanged(MeetingTypes.LayoutType layoutType, boolean enabled, ScreenSize screenSize);

    MeetingTypes.OperationResult onCallEvent(CallEvent callEvent);

    MeetingTypes.OperationResult onStreamUpdated(MeetingInfo meetingInfo);

    void onCallEnded(MeetingTypes.ConnectionProtocol connectionProtocol, int value);

    void onMediaNotice(MeetingTypes.CameraControl cameraControl);

    /**
     * Takes the same pair of ITCMediaInfo values as LiveService.onMediaInfo; both have one type,
     * so their order is kept only by convention.
     */
    void onMediaInfoChanged(ITCMediaInfo mediaInfo, ITCMediaInfo otherMediaInfo);

    MeetingTypes.OperationResult onCallStateChanged(MeetingTypes.ToggleAction toggleAction);

    void onLayoutChanged();
}
