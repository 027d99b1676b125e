/*
 * Holds one frame of int samples tagged with a source kind, a count and a timestamp. kind and
 * values are public, and values holds the caller's array reference.
 */
package app.model;

import app.model.MeetingTypes.SourceType;

public class StreamFrame {
    public SourceType kind;
    /**
     * Set on its own and not derived from values.length.
     */
    private int count;
    private long timestamp;
    public int[] values;

    public void setKind(SourceType kind) {
        this.kind = kind;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SourceType getKind() {
        return kind;
    }
}
