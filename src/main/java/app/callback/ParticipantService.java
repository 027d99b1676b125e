/*
 * File-related callbacks: uploads, download and share lists, added files and list updates, plus an
 * int status result; all return an OperationResult.
 */
package app.callback;

import app.model.FileItem;
import app.model.MeetingTypes;

import java.util.List;

public interface ParticipantService {
    MeetingTypes.OperationResult onUploadResult(int id, String name);

    MeetingTypes.OperationResult onDownloadListLoaded(List<FileItem> files);

    MeetingTypes.OperationResult onFilesAdded(List<FileItem> files);

    MeetingTypes.OperationResult onShareListLoaded(int id, List<FileItem> files);

    MeetingTypes.OperationResult onFileListUpdated(List<FileItem> files);

    MeetingTypes.OperationResult onStatusResult(int id);
}
