/*
 * Decodes H.264 frames onto a Surface using MediaCodec in asynchronous callback mode. decode()
 * runs on the caller's thread: it copies each frame into a pooled SampleBuffer and adds it to
 * pendingBuffers. onInputBufferAvailable runs on the codec's thread, takes from that queue and
 * feeds the codec. Both threads share the pool, and they lock on the codec object to mark buffers
 * used or free. When the queue overflows, queued frames are dropped until the next key frame.
 */
package app.media;

import app.audio.MeetingMsgQueue;
import app.model.ServerStatus;
import app.model.VideoWindow;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class CallbackVideoDecoder {
    public static final String MIME_AVC = "video/avc";
    public static final String MIME_HEVC = "video/hevc";
    public static final String MIME_MJPEG = "video/mjpeg";
    private static final int DEFAULT_BUFFER_SIZE = 10240;
    /**
     * The pool has 11 buffers, one more than this capacity, so a buffer that has been polled but
     * not yet copied into the codec still leaves one free for decode().
     */
    private static final int QUEUE_CAPACITY = 10;

    private int height;
    private int width;
    /**
     * Set when the queue overflows; while true, decode() ignores every frame that is not a key
     * frame.
     */
    private boolean droppingFrames = false;

    private MediaCodec codec;
    private MediaFormat format;
    private Surface surface;
    private List<SampleBuffer> buffers;
    private ArrayBlockingQueue<SampleBuffer> pendingBuffers;

    /**
     * These methods run on the codec's thread, not the thread that calls decode().
     */
    private MediaCodec.Callback callback = new MediaCodec.Callback() {
        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            releaseCodec();
        }

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            try {
                ByteBuffer buffer = codec.getInputBuffer(index);
                buffer.clear();

                SampleBuffer sb = null;
                if (!pendingBuffers.isEmpty()) {
                    sb = pendingBuffers.poll();
                }
                int size = 0;
                if (sb != null) {
                    byte[] data = sb.getData();
                    size = sb.getSize();
                    buffer.put(data, 0, size);
                    releaseBuffer(sb);
                }
                // When nothing is pending, size stays 0 and an empty input is queued anyway, which
                // hands the slot back to the codec.
                codec.queueInputBuffer(index, 0, size, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            try {
                // Passing true renders the decoded frame to the configured Surface.
                CallbackVideoDecoder.this.codec.releaseOutputBuffer(index, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            CallbackVideoDecoder.this.format = format;
        }
    };

    public CallbackVideoDecoder(Surface surface) {
        this.surface = surface;

        pendingBuffers = new ArrayBlockingQueue<>(QUEUE_CAPACITY);

        buffers = new ArrayList<>();
        // Each buffer starts with a 10240-byte array. A size of 0 marks a buffer as free.
        for (int i = 0; i < (QUEUE_CAPACITY + 1); ++i) {
            SampleBuffer sb = new SampleBuffer();
            sb.setData(new byte[DEFAULT_BUFFER_SIZE]);
            sb.setIndex(i);
            buffers.add(sb);
        }
    }

    /**
     * Returns the first buffer whose size is 0, or null when all 11 are in use. A 15000-byte
     * request swaps in a 15000-byte array, and releaseBuffer later shrinks it back to 10240.
     */
    private SampleBuffer acquireBuffer(final int size) {
        SampleBuffer result = null;
        // Requires codec to be non-null; the codec object is the lock shared with the callback
        // thread.
        synchronized (codec) {
            for (SampleBuffer sb : buffers) {
                if (sb.getSize() == 0) {
                    if (size > DEFAULT_BUFFER_SIZE) {
                        sb.setData(new byte[size]);
                    }
                    sb.setSize(size);
                    result = sb;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Marks every buffer free. Unlike releaseBuffer, it keeps any oversized arrays.
     */
    private void reclaimAll() {
        synchronized (codec) {
            for (SampleBuffer sb : buffers) {
                if (SampleBuffer.sizeOf(sb) == 0) continue;
                sb.setSize(0);
            }
        }
    }

    private void releaseBuffer(SampleBuffer buffer) {
        synchronized (codec) {
            if (buffer.getSize() > DEFAULT_BUFFER_SIZE) {
                buffer.setData(new byte[DEFAULT_BUFFER_SIZE]);
            }
            buffer.setSize(0);
        }
    }

    /**
     * The first frame accepted must be a key frame, because that is what creates the codec. The
     * size must lie within data.
     */
    public void decode(final byte[] data, int width, int height, int size, boolean key_frame, VideoWindow window) {
        if (surface == null || surface.isValid() == false) { return; }
        if (codec == null && !key_frame) { return; }
        if (data == null || size < 0 || size > data.length) { return; }

        try {
            // 初始化及配置
            if (codec == null) {
                // The codec is created lazily and takes its dimensions from this first key frame.
                codec = MediaCodec.createDecoderByType(MIME_AVC);
                format = MediaFormat.createVideoFormat(MIME_AVC, width, height);

                final byte[] header_sps = { 0, 0, 0, 1, 103, 100, 0, 40, -84, 52, -59, 1, -32, 17, 31, 120, 11, 80, 16, 16, 31, 0, 0, 3, 3, -23, 0, 0, -22, 96, -108 };
                final byte[] header_pps = { 0, 0, 0, 1, 104, -18, 60, -128 };
                format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));

                codec.setCallback(callback);
                codec.configure(format, surface, null, 0);
                codec.start();
                this.width = width;
                this.height = height;

                droppingFrames = false;
            }

            // 丢帧处理
            if (width != this.width || height != this.height) { releaseCodec(); return; }
            if (droppingFrames == true && key_frame == false) { return; }
            // Ten queued frames means the codec is falling behind. Everything queued is discarded
            // and decoding resumes at the next key frame.
            if (pendingBuffers.size() >= 10) {
                pendingBuffers.clear();
                reclaimAll();
                droppingFrames = true;
                return;
            }
            droppingFrames = false;

            // 送入解码队列
            int offset = 0;
            // Finds the first byte equal to 1 and backs up three bytes to include a four-byte
            // start code. Example: 5 leading bytes then 0,0,0,1 puts the 1 at index 8, giving
            // offset 5. Without such a byte, the offset stays 0.
            for (int i = 0; i < size; ++i) { if (data[i] == 1) { offset = i; break; } }
            offset = (offset >= 3) ? (offset - 3) : 0;
            int length = size - offset;
            SampleBuffer sb = acquireBuffer(length);
            // Pool exhausted: the frame is dropped.
            if (sb == null) { return; }
            System.arraycopy(data, offset, sb.getData(), 0, length);
            // decode() is the only thread that adds, and the check above keeps at most nine
            // entries here, so add cannot fail on a full queue.
            pendingBuffers.add(sb);

            // 标记窗口可见并发送通知
            if (key_frame && window != null && !window.isVisible())
            {
                // On the first key frame for a hidden window, this marks it visible and posts a
                // ServerStatus message carrying the window handle and state ordinal. The posting
                // happens after a 100 ms sleep on this thread.
                window.setVisible(true);

                ServerStatus ss = new ServerStatus();
                ss.setMode(112);
                ss.setCount((int)window.getHandle());
                ss.setIndex(window.getState().ordinal());
                MeetingMsgQueue mmq = MeetingMsgQueue.getInstance();
                SystemClock.sleep(100);
                mmq.enqueue(ss);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure tears down the codec, so decoding restarts at the next key frame.
            releaseCodec();
        }
    }

    /**
     * Also called from onError. release() and nulling the field sit in finally so they happen even
     * if stop() throws, which lets decode() recreate the codec.
     */
    public void releaseCodec() {
        if (codec == null) return;

        try {
            codec.stop();
            pendingBuffers.clear();
            reclaimAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            codec.release();
            codec = null;
        }
    }

    /**
     * A pooled byte array plus the count of valid bytes in it; a size of 0 means the buffer is
     * free.
     */
    public static class SampleBuffer {
        private byte[] data;
        private int index = 0;
        private int size = 0;

        public static int sizeOf(SampleBuffer buf) {
            return buf.size;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public int getIndex() {
            return index;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }
}
