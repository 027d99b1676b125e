package app.callback;

/**
 * Raw media sink; in the calls with a length, that length goes with the byte array alongside it.
 */
public interface VideoFrameSink {
    void onVideoData(int value1, int value2, int value3, int value4, byte[] data);

    void onVideoFrame(int value1, int value2, int value3, int value4, byte[] data, int length, boolean flag1, boolean flag2);

    void onLiveVideoFrame(int value1, int value2, byte[] data, int length, boolean flag1, boolean flag2);

    void onAudioFrame(byte[] data, int length);

    void onLiveAudioFrame(byte[] data, int length, int value1, int value2);
}
