/*
 * Keeps the display state of one file upload: the file, bytes sent, a ready-made percent label,
 * and independent flags for selection, uploading, paused, failed, cancelled, completed and
 * visibility. The label is recomputed on every setProgress call from the task's size, so setTask
 * has to come first. setProgressText can overwrite the label until the next progress update.
 */
package app.model2;

import app.constants.SystemUtils;
import app.model.FileItem;

public class UploadProgress {
    private FileItem task;
    private long progress;

    /**
     * The flags are separate fields and nothing here keeps them mutually exclusive; completed also
     * starts false, by default.
     */
    private boolean selected = false;
    private boolean uploading = false;
    private boolean paused = false;
    private boolean failed = false;
    private boolean cancelled = false;
    private boolean completed;
    private boolean visible = false;

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        // Integer division truncates: 1023 of 2048 gives 102300 / 2048 = 49, not 50.
        this.progress = progress;

        // The task must be set first; a zero-byte task counts as fully done.
        // Example: 512 of 2048 gives 25 before formatting.
        progressText = SystemUtils.formatNumber( task.getSize() == 0 ? 100L : progress * 100L / task.getSize() ) + " %";

    }

    public void setTask(FileItem task) {
        this.task = task;
    }

    /**
     * Holds the last value written by either setProgress or setProgressText.
     */
    private String progressText;

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public FileItem getTask() {
        return task;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isPaused() {
        return paused;
    }
}
