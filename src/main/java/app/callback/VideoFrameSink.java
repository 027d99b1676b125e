/*
 * Sink for raw video and audio frames as byte arrays; most methods also take an explicit length,
 * and none returns a value.
 */
package app.callback;

public interface VideoFrameSink {
    void onVideoData(int mode, int index, int width, int height, byte[] data);

    void onVideoFrame(int sourceType, int senderId, int width, int height, byte[] data, int length, boolean playTogether, boolean isSendData);

    void onLiveVideoFrame(int width, int height, byte[] data, int length, boolean playTogether, boolean drop);

    void onAudioFrame(byte[] data, int length);

    void onLiveAudioFrame(byte[] data, int length, int sampleRate, int channelCount);
}
