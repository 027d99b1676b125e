/*
 * Plays 16-bit PCM through an AudioTrack on the voice-call stream in streaming mode. start()
 * builds a fresh track at the minimum buffer size and replaces any existing one; writeFrame()
 * pushes data into it, and stop() releases it.
 */
package app.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 音频的播放
 */
public class AudioPlayer2 {

    private AudioTrack track;
    private final int encoding = AudioFormat.ENCODING_PCM_16BIT;
    private final int sampleRate;
    private final int channelConfig;
    public AudioPlayer2(int sampleRate, int channelConfig) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
    }
    public int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(this.sampleRate, this.channelConfig, encoding);
    }
    public void writeFrame(byte[] data,int length) {
        if (data != null && data.length != 0) {
            try {
                // Writes length bytes from offset 4 of data. Any exception, including one from a
                // null track before start(), is discarded.
                this.track.write(data, 4, length);
            } catch (Exception e) {
            }
        }
    }
    public void start() {
        if (this.track != null) {
            this.stop();
        }
        int minBuffSize = this.getMinBufferSize();
        track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, this.sampleRate, this.channelConfig, encoding, minBuffSize, AudioTrack.MODE_STREAM);
        track.play();

    }
    public void stop() {
        if (this.track != null) {
            this.track.stop();
            this.track.release();
            this.track = null;
        }

    }

}
