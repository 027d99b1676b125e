package app.callback;

/**
 * Raw media sink; in the calls with a length, that length goes with the byte array alongside it.
 */
public interface VideoFrameSink {
    void onFrame(int value1, int value2, int value3, int value4, byte[] data);

    void onFrameEx(int value1, int value2, int value3, int value4, byte[] data, int length, boolean flag1, boolean flag2);

    void onFrameData(int value1, int value2, byte[] data, int length, boolean flag1, boolean flag2);

    void onPacket(byte[] data, int length);

    void onSample(byte[] data, int length, int value1, int value2);
}
