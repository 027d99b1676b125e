/*
 * Plays incoming PCM through one shared AudioTrack. startPlayback tries 16-bit and then 8-bit PCM,
 * pairing each with the voice-call stream and then the music stream, and keeps the first track
 * that initializes, starting it in streaming mode. writeSamples sends caller buffers to that track
 * and drops them while no track exists. release stops the track and clears it so that playback can
 * be started again.
 */
package app.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** Controls AudioTrack playback for incoming PCM audio samples. */
public class AudioPlayer {
    private static final int[] FORMATS = new int[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};
    private static final int[] STREAM_TYPES = new int[]{AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_MUSIC};

    private static AudioPlayer instance;

    private AudioTrack track;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Starts playback using the first supported AudioTrack configuration. */
    public void startPlayback(int sampleRate, int channelConfig) {
        // Format is the outer loop, so 16-bit on the music stream is tried before 8-bit on the
        // voice-call stream.
        for (final int format : FORMATS) {
            for (final int streamType : STREAM_TYPES) {
                try {

                    int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, format);
                    // A negative minimum size is an error code for an unsupported combination, and
                    // that combination is skipped without building a track.
                    if (bufferSize < 0) continue;

                    track = new AudioTrack(streamType, sampleRate, channelConfig, format, bufferSize, AudioTrack.MODE_STREAM);

                    if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                        track.play();
                        return;
                    } else {
                        // Clears the field, so if every combination fails no track is left and
                        // writeSamples drops data.
                        release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
    }

    /** Writes one PCM sample batch to the active AudioTrack. */
    public void writeSamples(byte[] samples, int sizeInBytes) {
        // Data sent before startPlayback succeeds, or after release, is dropped silently.
        if (track == null) {
            return;
        }
        int start = 0;
        // Requires at least four bytes in samples; when the first four are all zero, the write
        // starts at offset 4 while the byte count stays sizeInBytes.
        if (samples[0] == 0 && samples[1] == 0 && samples[2] == 0 && samples[3] == 0) {
            start = 4;
        }
        track.write(samples, start, sizeInBytes);
    }

    /** Stops and releases the AudioTrack resources. */
    public void release() {
        // Safe to call twice; the second call finds the field null and returns.
        if (track == null) {
            return;
        }

        track.stop();
        track.release();
        track = null;
    }
}
