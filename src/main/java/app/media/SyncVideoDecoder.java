/*
 * Decodes H.264 frames onto a Surface using synchronous MediaCodec calls on the caller's thread.
 * Each decode() call creates the codec on the first key frame if needed, queues one frame as
 * input, then drains every output that is ready to the Surface. After a failure, the codec is
 * released and the next key frame builds a new one.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class SyncVideoDecoder {
    private static final String MIME_AVC = "video/avc";

    private MediaCodec codec;
    /**
     * Reused across calls. The presentation time of the last output dequeued is passed as the
     * timestamp of the next input.
     */
    private MediaCodec.BufferInfo bufferInfo;

    private int width;
    private int height;

    private Surface surface;

    public SyncVideoDecoder(Surface surface) {
        this.surface = surface;
    }

    public SyncVideoDecoder(SurfaceView view) {
        this.surface = view.getHolder().getSurface();
    }

    /**
     * release() and clearing the field sit in finally, so a failing stop() still leaves codec null
     * for the next key frame to rebuild.
     */
    public void release() {
        if (codec == null) return;

        try {
            codec.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            codec.release();
            codec = null;
        }
    }

    /**
     * Same preconditions as the callback decoder: nothing is decoded until a key frame arrives
     * with a valid Surface and size.
     */
    public void decode(final byte[] data, int width, int height, int size, boolean key_frame) {
        if (surface == null || surface.isValid() == false) { return; }
        if (codec == null && !key_frame) { return; }
        if (data == null || size < 0 || size > data.length) { return; }

        try {
            if (codec == null) {
                // 创建解码器并配置
                codec = MediaCodec.createDecoderByType(MIME_AVC);
                MediaFormat format = MediaFormat.createVideoFormat(MIME_AVC, width, height);

                final byte[] header_sps = { 0, 0, 0, 1, 103, 100, 0, 40, -84, 52, -59, 1, -32, 17, 31, 120, 11, 80, 16, 16, 31, 0, 0, 3, 3, -23, 0, 0, -22, 96, -108 };
                final byte[] header_pps = { 0, 0, 0, 1, 104, -18, 60, -128 };
                format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));

                codec.configure(format, surface, null, 0);
                codec.start();
                bufferInfo = new MediaCodec.BufferInfo();
                this.width = width;
                this.height = height;
            }

            // 如果有分辨率变化，则释放解码器
            if (width != this.width || height != this.height) {
                release();
            }

            // send frame
            ByteBuffer[] buffers = codec.getInputBuffers();
            // A timeout of 0 returns at once. With no free input slot, flush() discards queued
            // input and pending output, and the current frame is lost.
            int index = codec.dequeueInputBuffer(0);
            if (index >= 0) {
                ByteBuffer input = buffers[index];
                input.clear();

                int loc = 0;
                // Backs up from the first byte equal to 1 so the frame starts at its four-byte
                // start code; the offset stays 0 if that 1 lies before index 3.
                for (int i = 0; i < size; ++i) {
                    if (data[i] == 1) {
                        loc = i;
                        break;
                    }
                }
                loc = (loc >= 3) ? (loc - 3) : 0;

                // A frame that overruns the input slot is replaced by an empty input, which still
                // hands the slot back to the codec.
                if (size - loc <= input.remaining()) {
                    input.put(data, loc, size - loc);
                    codec.queueInputBuffer(index, 0, size - loc, bufferInfo.presentationTimeUs, 0);
                } else {
                    codec.queueInputBuffer(index, 0, 0, bufferInfo.presentationTimeUs, 0);
                }
            }
            else {
                codec.flush();
            }
            // get frame
            for (; ; ) {
                // Waits at most 500 microseconds per output buffer. Any negative result, including
                // the codec's informational codes, ends the drain.
                index = codec.dequeueOutputBuffer(bufferInfo, 500);
                if (index >= 0) {
                    codec.releaseOutputBuffer(index, true);
                } else {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Releasing here makes the next key frame create a fresh codec.
            release();
        }
    }
}
