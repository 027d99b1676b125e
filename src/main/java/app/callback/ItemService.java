/*
 * Per-user callbacks keyed by an int id, each returning an OperationResult; user data arrives as
 * VcsUser.
 */
package app.callback;

import app.model.MeetingTypes;
import app.model.VcsUser;

public interface ItemService {
    MeetingTypes.OperationResult onUserStatus(int id, int first, int second);

    MeetingTypes.OperationResult onUserModified(int id, VcsUser vcsUser);

    MeetingTypes.OperationResult onUserLoaded(int id, VcsUser vcsUser);
}
