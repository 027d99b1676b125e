/*
 * Captures mono 16-bit PCM audio from the first microphone source that initializes and streams it
 * to the native SDK from a background thread. startCapture tries VOICE_COMMUNICATION, then MIC,
 * then DEFAULT, starting the first AudioRecord that reaches STATE_INITIALIZED, and hands it to a
 * CaptureLoop. The loop reads buffers and sends a right-sized copy of each through
 * sendPCMAudioFrame. stopCapture and the loop share the volatile stopRequested and the capturing
 * flag. The last sample rate and channel config are kept so that restartCapture can reopen capture
 * after the loop ends on a failed read.
 */
package app.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import app.constants.SystemUtils;
import app.model.MeetingTypes;

import com.branevia.api.jni.Absphone;

import java.util.Arrays;

/** Captures microphone audio and forwards PCM frames to the native SDK. */
public class AudioCapture {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    /**
     * Sources are tried in this order, so a voice-processed source is preferred over the plain
     * microphone when it initializes.
     */
    private static final int[] AUDIO_SOURCES = new int[]{MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT};
    private static final int[] AUDIO_FORMATS = new int[]{AudioFormat.ENCODING_PCM_16BIT};

    /**
     * Created lazily on the first getInstance call and shared by every caller.
     */
    private static AudioCapture instance;

    private AudioRecord recorder;
    private AudioRecord backupRecorder;
    private int bufferSize = 0;
    private boolean capturing = false;
    /**
     * Volatile because stopCapture sets it on the caller's thread while CaptureLoop polls it on
     * its own thread.
     */
    private volatile boolean stopRequested = false;
    /**
     * -1 means no configuration is stored; restartCapture does nothing until startCapture stores
     * real values.
     */
    private int sampleRate = -1;
    private int channelConfig = -1;
    private int audioFormat;

    private final Absphone phone = Absphone.getInstance();

    private AudioCapture() {
    }

    public static AudioCapture getInstance() {
        if (instance == null) {
            instance = new AudioCapture();
        }
        return instance;
    }

    /** Starts audio capture with the supplied sample rate and channel config. */
    private boolean startCapture(int sampleRate, int channelConfig) {

        //set baseSampleRate
        this.sampleRate = sampleRate;
        // The values are stored even when the call then returns false because capture is already
        // running, so a later restartCapture uses the most recently requested values.
        this.channelConfig = channelConfig;

        if (capturing) {
            return false;
        }

        for (final int format : AUDIO_FORMATS) {
            for (final int source : AUDIO_SOURCES) {
                // The minimum size depends only on rate, channels and format, so every source
                // tried with one format gets the same value; a negative result is an error code
                // and that combination is skipped.
                bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format);
                if (bufferSize < 0) continue;

                try {
                    audioFormat = format;
                    recorder = new AudioRecord(source, sampleRate, channelConfig, format, bufferSize);

                    // A recorder that fails to initialize is released at once, so only the started
                    // recorder stays in the field.
                    if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                        recorder.startRecording();
                        // Reset before the thread starts, so a loop left stopped by an earlier
                        // stopCapture does not exit immediately.
                        stopRequested = false;

                        new Thread(new CaptureLoop(recorder)).start();
                        capturing = true;
                        return true;
                    } else {
                        recorder.release();
                        recorder = null;
                    }
                } catch (Exception e) {
                    // A constructor failure, such as a missing record permission, is logged and
                    // the next source is tried.
                    SystemUtils.logDebug("startCapture,,==>" + e.getMessage());
                    continue;
                }
            }
        }

        return false;
    }

    /** Restarts the last successful capture configuration if needed. */
    public void restartCapture() {
        // Example: the loop ends on a read of 0 bytes, setting capturing to false while keeping
        // 44100 and mono, so this call restarts with them; after stopCapture both are -1 and
        // nothing happens.
        if (sampleRate != -1 && channelConfig != -1 && !isCapturing()) {
            startCapture(sampleRate, channelConfig);
        }
    }

    /** Does nothing with the projection; only reads the SDK level. */
    public void attachProjection(MediaProjection projection) {
        int sdkInt = Build.VERSION.SDK_INT;
    }

    /** Does nothing. */
    public void attachProjectionListener(MediaProjection projection, MeetingTypes.ToggleAction listener) {
    }

    /** Starts microphone capture with explicit sample rate and channel config. */
    public boolean requestCapture(int sampleRate, int channelConfig) {
        return startCapture(sampleRate, channelConfig);
    }

    /** Returns whether capture is currently active. */
    public boolean isCapturing() {
        return capturing;
    }

    /** Starts microphone capture with the default sample rate and channel config. */
    public boolean startDefaultCapture() {
        return startCapture(SAMPLE_RATE, CHANNEL_CONFIG);
    }

    /** Stops capture and releases the active recorder instances. */
    public void stopCapture() {
        if (!capturing) {
            return;
        }

        // Set before stop and release, so the loop exits on its next check rather than reading
        // again.
        stopRequested = true;

        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }

        if (backupRecorder != null) {
            backupRecorder.stop();
            backupRecorder.release();
            backupRecorder = null;
        }

        // Resetting the stored config keeps an explicit stop from being undone by restartCapture.
        capturing = false;
        //restore baseSampleRate
        this.sampleRate = -1;
        this.channelConfig = -1;
    }

    /**
     * Holds its own reference to the recorder, so a loop can tell whether its recorder is still
     * the one AudioCapture is using.
     */
    public class CaptureLoop implements Runnable {
        private AudioRecord recorder;

        public CaptureLoop(AudioRecord recorder) {
            this.recorder = recorder;
        }

        @Override
        public void run() {
            try {
                // One buffer of the minimum size is reused, and only the bytes read are sent.
                byte[] audioBuffer = new byte[bufferSize];

                while (!stopRequested) {
                    if (recorder == null) {
                        return;
                    }
                    int readBytes = recorder.read(audioBuffer, 0, bufferSize);
                    if (readBytes > 0) {
                        // The copy trims the frame to the bytes actually read, because the shared
                        // buffer is reused on the next read.
                        phone.sendPCMAudioFrame(Arrays.copyOf(audioBuffer, readBytes));
                    } else if (recorder == AudioCapture.this.recorder) {
                        if (recorder != null) {
                            recorder.stop();
                            recorder.release();
                            recorder = null;
                        }
                        // Clearing both flags lets a later startCapture or restartCapture begin a
                        // fresh loop.
                        capturing = false;
                        stopRequested = false;
                        return;
                    } else {
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
