/*
 * Mutable record of one stream's status: its URL, retry count, error code, timestamp and connected
 * flag. The empty constructor leaves the numbers at 0, the flag false and the URL null.
 */
package app.model;

public class StreamStatus {
    private String streamUrl;
    private int retryCount;
    private int errorCode;

    /**
     * Stored as a raw long; no unit or clock is enforced here.
     */
    private long timestamp;
    private boolean connected;

    public StreamStatus(){

    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isConnected() {
        return connected;
    }

}
