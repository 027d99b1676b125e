package app.callback;

import app.model.FileItem;
import app.model.License;
import app.model.MediaGroup;
import app.model.MediaItem;
import app.model.MeetingTypes;
import app.model.RecordInfo;
import app.model.Vote;

import java.util.List;

/**
 * Meeting-level operations keyed by an integer id; each call reports its outcome as an
 * OperationResult rather than throwing.
 */
public interface MeetingService {
    MeetingTypes.OperationResult selectItem(int id);

    MeetingTypes.OperationResult addItems(int id, int value, List<MediaItem> items);

    MeetingTypes.OperationResult saveLicense(int id, License license);

    MeetingTypes.OperationResult saveVote(int id, Vote vote);

    MeetingTypes.OperationResult renameItem(int id, String name);

    MeetingTypes.OperationResult updateItem(int id, String firstText, String secondText);

    MeetingTypes.OperationResult updateGroups(int id, List<MediaGroup> groups);

    MeetingTypes.OperationResult loginWith(String user, String password);

    MeetingTypes.OperationResult removeItem(int id);

    MeetingTypes.OperationResult removeGroups(int id, List<MediaGroup> groups);

    /**
     * Takes a list of files without an id, unlike the id-scoped group and record calls.
     */
    MeetingTypes.OperationResult removeFiles(List<FileItem> files);

    MeetingTypes.OperationResult cancelItem(int id);

    MeetingTypes.OperationResult setRecordInfos(int id, List<RecordInfo> records);

    MeetingTypes.OperationResult setVotes(int id, List<Vote> votes);

    /**
     * Separate from removeFiles; both take the same file list and return an OperationResult.
     */
    MeetingTypes.OperationResult deleteFiles(List<FileItem> files);

    MeetingTypes.OperationResult enableItem(int id);

    MeetingTypes.OperationResult setLicenses(int id, List<License> licenses);

    MeetingTypes.OperationResult getItem(int id);

    MeetingTypes.OperationResult ignoreItem(int id);

    MeetingTypes.OperationResult checkItem(int id);
}
