/*
 * Single callback reporting a TaskStatus with texts and a long, returning an OperationResult.
 */
package app.callback;

import app.model.MeetingTypes;

public interface RecordCallback {
    MeetingTypes.OperationResult onDownloadProgress(MeetingTypes.TaskStatus taskStatus, String text, long value, String detail, String extra);
}
