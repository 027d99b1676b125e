package app.callback;

import app.model.ContactInfo;
import app.model.LoginInfo;
import app.model.MeetingTypes;
import app.model.StreamStatus;

/**
 * Messaging and session calls; loadPage takes a page number, while loadAll takes none.
 */
public interface MessageService {
    MeetingTypes.OperationResult loadAll();

    MeetingTypes.OperationResult loadPage(int page);

    MeetingTypes.OperationResult saveContact(int id, ContactInfo contactInfo);

    MeetingTypes.OperationResult updateStream(int id, StreamStatus streamStatus);

    MeetingTypes.OperationResult sendMessage(int id, String firstText, String secondText, String thirdText);

    MeetingTypes.OperationResult login(LoginInfo loginInfo);

    /**
     * Same shape as MeetingListener.changeProtocol.
     */
    MeetingTypes.OperationResult switchProtocol(MeetingTypes.ConnectionProtocol connectionProtocol, MeetingTypes.ConnectionProtocol otherProtocol, int value);

    MeetingTypes.OperationResult sendText(String text);

    MeetingTypes.OperationResult clear();

    MeetingTypes.OperationResult reset();
}
