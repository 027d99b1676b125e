/*
 * Holds one transfer's source group, target item and integer status, plus two kind codes for a
 * single or a batch transfer.
 */
package app.model2;

import app.model.MediaGroup;
import app.model.MediaItem;

public class TransferState {
    public static final int KIND_SINGLE = 0;
    public static final int KIND_BATCH = 1;

    private MediaGroup source;
    /**
     * This is the app.model item type, not the MediaItem in this package.
     */
    private MediaItem target;
    private int status;

    public MediaGroup getSource() {
        return source;
    }

    public void setSource(MediaGroup source) {
        this.source = source;
    }

    public void setTarget(MediaItem target) {
        this.target = target;
    }

    public MediaItem getTarget() {
        return target;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
