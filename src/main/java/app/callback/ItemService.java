package app.callback;

import app.model.MeetingTypes;
import app.model.VcsUser;

/**
 * Per-item calls keyed by id, some taking a VcsUser.
 */
public interface ItemService {
    MeetingTypes.OperationResult setItemOrder(int id, int first, int second);

    MeetingTypes.OperationResult updateUser(int id, VcsUser vcsUser);

    MeetingTypes.OperationResult removeUser(int id, VcsUser vcsUser);
}
