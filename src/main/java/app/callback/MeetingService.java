/*
 * Callbacks for in-meeting services: member and group lists, licenses, votes, sign-ins, records
 * and file removal, plus bare int notifications for page, index, state and mode. Every method
 * returns an OperationResult, and many pair an int id with the data they deliver.
 */
package app.callback;

import app.model.FileItem;
import app.model.License;
import app.model.MediaGroup;
import app.model.MediaItem;
import app.model.MeetingTypes;
import app.model.RecordInfo;
import app.model.Vote;

import java.util.List;

public interface MeetingService {
    MeetingTypes.OperationResult onSubmitResult(int id);

    MeetingTypes.OperationResult onMembersLoaded(int id, int value, List<MediaItem> items);

    MeetingTypes.OperationResult onLicenseResult(int id, License license);

    MeetingTypes.OperationResult onVoteResult(int id, Vote vote);

    MeetingTypes.OperationResult onSignReceived(int id, String name);

    MeetingTypes.OperationResult onVoteReceived(int id, String firstText, String secondText);

    /**
     * onGroupsLoaded and onGroupsRefreshed share one parameter list, so the compiler cannot catch
     * a call routed to the wrong one.
     */
    MeetingTypes.OperationResult onGroupsLoaded(int id, List<MediaGroup> groups);

    /**
     * Both arguments are Strings, so their order is kept only by convention.
     */
    MeetingTypes.OperationResult onVoteStarted(String user, String password);

    /**
     * Same signature as MeetingListener.onRemoveResult, so a class implementing both handles it
     * once.
     */
    MeetingTypes.OperationResult onRemoveResult(int id);

    MeetingTypes.OperationResult onGroupsRefreshed(int id, List<MediaGroup> groups);

    MeetingTypes.OperationResult onFilesRemoved(List<FileItem> files);

    MeetingTypes.OperationResult onStopResult(int id);

    MeetingTypes.OperationResult onRecordsLoaded(int id, List<RecordInfo> records);

    MeetingTypes.OperationResult onVotesLoaded(int id, List<Vote> votes);

    /**
     * Separate from onFilesRemoved; both take the same file list and return an OperationResult.
     */
    MeetingTypes.OperationResult onFilesDeleted(List<FileItem> files);

    MeetingTypes.OperationResult onPageChanged(int id);

    MeetingTypes.OperationResult onLicensesLoaded(int id, List<License> licenses);

    MeetingTypes.OperationResult onIndexChanged(int id);

    MeetingTypes.OperationResult onStateChanged(int id);

    MeetingTypes.OperationResult onModeChanged(int id);
}
