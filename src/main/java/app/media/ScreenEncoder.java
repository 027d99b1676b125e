/*
 * Encodes whatever is drawn on a codec input surface into 1920×1080 H.264 and sends each unit to
 * Absphone.sendH264VideoFrame. start() configures the codec for surface input, creates the
 * surface, starts the codec and launches a thread that drains output while running is true.
 * Codec-config output is saved and put in front of each key frame. stop() clears running and
 * releases the codec, which ends the drain thread.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.branevia.api.jni.Absphone;

import app.constants.SystemUtils;

import java.nio.ByteBuffer;

public class ScreenEncoder {
    private MediaCodec codec;
    private Surface inputSurface;
    private int width = 1920;
    private int height = 1080;
    private byte[] sps;
    private byte[] outBuffer;
    private int spsLength;
    /**
     * Wait in microseconds for each output dequeue, so an idle drain loop checks running again
     * about every 14 ms.
     */
    private int timeoutUs = 14000;
    private boolean running = false;
    private static final String MIME_TYPE = "video/avc";
    private Absphone absphone = Absphone.getInstance();
    private static void drainOutputOf(ScreenEncoder encoder) {
        encoder.drainOutput();
    }

    private void drainOutput() {
        try {
            // The outer loop keeps polling while running; the inner loop empties every buffer that
            // is ready at that moment.
            while (this.running) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int bufferIndex = this.codec.dequeueOutputBuffer(info, timeoutUs);
                ByteBuffer[] outputBuffers = this.codec.getOutputBuffers();
                while (bufferIndex >= 0) {
                    ByteBuffer outByteBuffer = outputBuffers[bufferIndex];
                    if (info.size != 0) {
                        outByteBuffer.position(info.offset);
                        outByteBuffer.limit(info.offset + info.size);
                    }

                    byte[] outData = new byte[info.size];
                    outByteBuffer.get(outData);
                    // Config output replaces the stored sps; flags are matched by equality.
                    if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                        this.spsLength = info.size;
                        this.sps = outData;
                    } else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                        // Key frames go out as config bytes plus frame in outBuffer, and are
                        // skipped at 500,000 bytes or more.
                        System.arraycopy(this.sps, 0, this.outBuffer, 0, this.spsLength);
                        System.arraycopy(outData, 0, this.outBuffer, this.spsLength, outData.length);
                        int len = outData.length + this.spsLength;
                        if (len < 500000) {
                            this.absphone.sendH264VideoFrame(this.outBuffer, len, 1);
                        }

                    } else {
                        this.absphone.sendH264VideoFrame(outData, outData.length, 1);
                    }

                    this.codec.releaseOutputBuffer(bufferIndex, false);
                    bufferIndex = this.codec.dequeueOutputBuffer(info, timeoutUs);
                }
            }
        } catch (Exception e) {
            // Any exception ends the thread, including one from a codec call after stop() has
            // released the codec.
            SystemUtils.logDebug("recordVirtualDisplay,,==>" + e.getMessage());
        }
    }

    /**
     * Holds a surface only after start() has succeeded; frames drawn on it feed the encoder.
     */
    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Does nothing while a codec exists. Here frameSize is 1920 × 1080 = 2,073,600 bytes, the size
     * of both sps and outBuffer.
     */
    public void start() {
        if (codec != null) {
            return;
        }
        running=true;
        int frameSize = width * height;
        sps = new byte[frameSize];
        outBuffer = new byte[frameSize];
        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1572864);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec needs the input surface to be created after configure and before start.
            inputSurface = codec.createInputSurface();
            codec.start();
            // The drain thread starts only after the codec is running.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ScreenEncoder.drainOutputOf(ScreenEncoder.this);
                }
            }).start();
        } catch (Exception e) {
            SystemUtils.logDebug("wewewerwerwerwer34r34ger==>" + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Asks the encoder for a sync frame soon; with no codec the call does nothing.
     */
    public void requestKeyFrame() {
        if (codec == null) {
            return;
        }
        try {
           Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The flag is cleared before release so the drain thread stops looping. A failed start()
     * leaves running true with no codec.
     */
    public void stop() {
        running = false;
        if (codec == null) {
            return;
        }
        try {
            codec.stop();
            codec.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so start() can build a new codec even if stopping or releasing
            // threw.
            codec = null;
        }
    }
}
