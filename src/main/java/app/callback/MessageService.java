/*
 * Callbacks for a chairman refusal, member and stream status, join keys, messages, call redirects,
 * speech text and meeting start and end; each returns an OperationResult.
 */
package app.callback;

import app.model.ContactInfo;
import app.model.LoginInfo;
import app.model.MeetingTypes;
import app.model.StreamStatus;

/**
 * Messaging and session calls; onApplyResult takes a result code, while onChairmanRefused takes none.
 */
public interface MessageService {
    MeetingTypes.OperationResult onChairmanRefused();

    MeetingTypes.OperationResult onApplyResult(int page);

    MeetingTypes.OperationResult onMemberInfo(int id, ContactInfo contactInfo);

    MeetingTypes.OperationResult onStreamStatus(int id, StreamStatus streamStatus);

    /**
     * Three String parameters of one type follow the id, so their order is kept only by
     * convention.
     */
    MeetingTypes.OperationResult onJoinKeyResult(int id, String firstText, String secondText, String thirdText);

    MeetingTypes.OperationResult onMessageReceived(LoginInfo loginInfo);

    /**
     * Same shape as MeetingListener.onCallStateChanged.
     */
    MeetingTypes.OperationResult onCallRedirect(MeetingTypes.ConnectionProtocol connectionProtocol, MeetingTypes.ConnectionProtocol otherProtocol, int value);

    MeetingTypes.OperationResult onSpeechText(String text);

    /**
     * onMeetingEnded and onMeetingJoined take no arguments, so an implementation must find any
     * meeting details itself.
     */
    MeetingTypes.OperationResult onMeetingEnded();

    MeetingTypes.OperationResult onMeetingJoined();
}
