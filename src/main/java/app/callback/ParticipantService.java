package app.callback;

import app.model.FileItem;
import app.model.MeetingTypes;

import java.util.List;

/**
 * Participant and file operations; file calls act on a list and carry no participant id.
 */
public interface ParticipantService {
    MeetingTypes.OperationResult renameParticipant(int id, String name);

    MeetingTypes.OperationResult downloadFiles(List<FileItem> files);

    MeetingTypes.OperationResult uploadFiles(List<FileItem> files);

    /**
     * Only this file call takes an id alongside the file list.
     */
    MeetingTypes.OperationResult moveFiles(int id, List<FileItem> files);

    MeetingTypes.OperationResult discardFiles(List<FileItem> files);

    MeetingTypes.OperationResult removeParticipant(int id);
}
