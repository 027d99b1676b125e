/*
 * Decodes H.264 access units with a hardware MediaCodec and either renders them to a Surface or
 * copies them into a GLFrameSurface. The Surface constructor chooses, by device type, between an
 * asynchronous path and a synchronous one. On the asynchronous path, decode copies each frame into
 * a pooled FrameBuffer on a bounded queue, and the codec callback feeds queued frames to input
 * buffers and renders outputs. On the synchronous path, decode fills an input buffer and drains
 * output in the same call. decode opens the codec on demand and stop tears it down. A fair lock
 * guards the codec, queue and pool across decode, stop and the callbacks.
 */
package app.media;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.media.h263.H263Manager;
import app.model.MeetingTypes;

import com.branevia.api.media.opengles.GLFrameSurface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** Hardware AVC decoder with optional queued input and OpenGL render support. */
public class VideoDecoder {
    public static final String MIME_AVC = "video/avc";
    public static final String MIME_HEVC = "video/hevc";
    public static final String MIME_MJPEG = "video/mjpeg";

    /**
     * The pool holds one more buffer than this capacity, and decode empties the queue whenever it
     * reaches this size.
     */
    private static final int QUEUE_CAPACITY = 10;
    /**
     * Frames longer than this get their own array, which resetBuffer shrinks back to this size.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 10;

    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaFormat format;
    private Surface surface;
    private SurfaceView surfaceView;
    private byte[] frameData;
    private GLFrameSurface glSurface;
    private long lastTimestamp = 0;
    private long frameCount = 0;
    private int lastOutputSize = 0, outWidth, outHeight;
    /**
     * Recorded from decode arguments; on the GL path frameWidth is the width used to derive the
     * output frame height.
     */
    private int frameWidth = 2, frameHeight = 2;

    /**
     * Fair ordering keeps decode, stop and the codec callbacks waiting in arrival order.
     */
    private Lock lock = new ReentrantLock(true);

    /**
     * True selects the asynchronous callback path, false the synchronous dequeue path.
     */
    private boolean useBufferQueue;
    private ArrayBlockingQueue<FrameBuffer> frameQueue;
    private List<FrameBuffer> bufferPool;

    public VideoDecoder(Surface surface, android.view.SurfaceView surfaceView) {
        this.surface = surface;
        this.surfaceView = surfaceView;

        // Only phone devices use the queued path from construction; on other devices decode sets
        // it from its enq argument.
        useBufferQueue = AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE;

        frameQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
        bufferPool = new ArrayList<>();
        // 10 * 1 + 1 gives 11 pool entries, each starting with a 10240-byte array and length 0.
        for (int index = 0; index < QUEUE_CAPACITY * 1 + 1; index++) {
            FrameBuffer info = new FrameBuffer();
            info.setData(new byte[DEFAULT_BUFFER_SIZE]);
            info.setIndex(index);
            bufferPool.add(info);
        }
    }

    public VideoDecoder(GLFrameSurface glSurface) {
        this.glSurface = glSurface;

        // The GL path always decodes synchronously because output must be copied out of codec
        // buffers.
        useBufferQueue = false;

        frameQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
        bufferPool = new ArrayList<>();
        for (int index = 0; index < QUEUE_CAPACITY * 1 + 1; index++) {
            FrameBuffer info = new FrameBuffer();
            info.setData(new byte[DEFAULT_BUFFER_SIZE]);
            info.setIndex(index);
            bufferPool.add(info);
        }
    }

    //obtain buff.
    /** Finds an available queued-decoder frame buffer. */
    private FrameBuffer obtainBuffer(int len) {
        // A length of 0 marks a pool entry as free; the first free entry is claimed by setting its
        // length, and null is returned if none is free.
        if (!useBufferQueue) {
            return null;
        }

        try {
            for (FrameBuffer buffer : bufferPool) {
                if (buffer.getLength() == 0) {
                    // Example: a 15000-byte frame replaces the entry's array with a new 15000-byte
                    // one, while a 4000-byte frame reuses the existing 10240-byte array.
                    if (len > DEFAULT_BUFFER_SIZE) {
                        buffer.setData(new byte[len]);
                    }
                    buffer.setLength(len);
                    return buffer;
                }

            }
        } catch (Exception e) {
        }
        return null;
    }

    /** Resets all queued-decoder buffers before reuse. */
    private void resetBuffers() {
        if (!useBufferQueue) {
            return;
        }

        //clear
        try {
            for (FrameBuffer buffer : bufferPool) {
                if (buffer.getLength() == 0) {
                    continue;
                }
                buffer.setLength(0);
            }
        } catch (Exception e) {
        }
    }

    /** Resets one queued-decoder buffer after decode input is consumed. */
    private void resetBuffer(FrameBuffer buffer) {
        if (!useBufferQueue) {
            return;
        }
        try {
            // Shrinks an enlarged array back to the default size, so one large frame does not keep
            // extra memory in the pool.
            if (buffer.getLength() > DEFAULT_BUFFER_SIZE) {
                buffer.setData(new byte[DEFAULT_BUFFER_SIZE]);
            }
            buffer.setLength(0);
        } catch (Exception e) {
        }
    }

    /** Opens the hardware decoder if it is not open yet. */
    private boolean openDecoder(int width, int height) {
        // Returns at once when a codec already exists, so decode can call this on every frame.
        if (codec != null) {
            return true;
        }

        // Declines to open while the render surface is invalid; the GL constructor leaves surface
        // null and skips this check.
        if (surface != null && !surface.isValid()) {
            return false;
        }

        boolean ret = true;

        try {
            //format.
            String mime = MIME_AVC;
            // The codec is always configured at 1920x1080; width and height only update the stored
            // frame size.
            int frameWidth = 1920;
            int frameHeight = 1080;
            codec = MediaCodec.createDecoderByType(mime);
            format = MediaFormat.createVideoFormat(mime, frameWidth, frameHeight);

            //init format.
            byte[] sps = {0x00, 0x00, 0x00, 0x01, 0x67, 0x64, 0x00, 0x28, (byte) 0xAC, 0x34,
                    (byte) 0xC5, 0x01, (byte) 0xE0, 0x11, 0x1F, 0x78, 0x0B, 0x50, 0x10, 0x10, 0x1F,
                    0x00, 0x00, 0x03, 0x03, (byte) 0xE9, 0x00, 0x00, (byte) 0xEA, 0x60, (byte) 0x94};
            byte[] pps = {0x00, 0x00, 0x00, 0x01, 0x68, (byte) 0xEE, 0x3C, (byte) 0x80};
            // The fixed parameter sets are passed as codec-specific data csd-0 and csd-1, ahead of
            // any stream data.
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            // With a null surface, as from the GL constructor, decoded frames stay in output
            // buffers for decode to copy.
            codec.configure(format, surface, null, 0);

            // The callback puts the codec in asynchronous mode; otherwise a BufferInfo is created
            // for the synchronous dequeue calls in decode.
            if (useBufferQueue) {
                codec.setCallback(callback);
            } else {
                bufferInfo = new MediaCodec.BufferInfo();
            }

            codec.start();

            this.frameWidth = width;
            this.frameHeight = height;

        } catch (Exception e) {

            ret = false;
            SystemUtils.logDebug("createDecode..==>" + e.getMessage());
            if (codec != null) {
                try {
                    // Cleanup failures are ignored and the field is cleared, so the next decode
                    // with open set tries to create a codec again.
                    codec.reset();
                    codec.stop();
                    codec.release();
                } catch (Exception e1) {
                } finally {
                    codec = null;
                }
            }
        }
        return ret;
    }

    /** Releases the MediaCodec instance and clears queued data. */
    private void releaseCodec() {
        // Called from the codec callbacks, which already hold the lock; the reentrant lock lets
        // stop and the queue reset run inside them.
        if (codec == null) {
            return;
        }

        try {
            codec.stop();

            if (useBufferQueue) {
                frameQueue.clear();
                resetBuffers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            codec.release();
            codec = null;
        }
    }

    //frame val used for baseTime in microseconds.
    private final static long FRAME_RATE = 30;

    /** Decodes one AVC access unit and optionally renders it. */
    public boolean decode(byte[] data, int width, int height, int len, boolean open, boolean wait, boolean enq) {

        // On non-phone devices with a surface, the caller picks the path on every call, but the
        // callback is attached only when the codec is opened.
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.PHONE
                && this.surface != null) {
            this.useBufferQueue = enq;
        }

        // Without open set, frames are rejected until some earlier call has created the codec.
        if (codec == null && !open) {
            return false;
        }

        // Waits once for 500 ms for an invalid surface to become valid, and stops the decoder if
        // it is still invalid.
        if (surface != null && !surface.isValid()) {
            SystemClock.sleep(500);
            if (surface == null || !surface.isValid()) {

                if (codec != null) {
                    stop();
                }
                return false;
            }
        }

        try {
            lock.lock();
            // Checked again under the lock because stop may have released the codec since the
            // first check.
            if (codec == null && !open) {
                lock.unlock();
                return false;
            }

            if (!openDecoder(width, height)) {
                lock.unlock();
                return false;
            }

            //check size.
            if (width != frameWidth || height != frameHeight) {
                this.frameWidth = width;
                this.frameHeight = height;
            }

            boolean queued = true;

            if (useBufferQueue) {
                // queue size adapt.
                if (frameQueue.size() >= QUEUE_CAPACITY) {
                    frameQueue.clear();
                    resetBuffers();
                }

                FrameBuffer buffer = obtainBuffer(len);
                //find sps info.
                int begin = 0;
                // Finds the first 0x01 byte; starting three bytes before it keeps a start code's
                // leading zero bytes. Example: 00 00 00 01 gives begin 3 and offset 0, two extra
                // bytes before that give offset 2, and 00 00 01 at the start gives begin 2 and
                // offset 0.
                for (; begin < len; begin++) {
                    if (data[begin] == 0x01) {
                        break;
                    }
                }
                // no start code found: copy from the beginning
                if (begin >= len) {
                    begin = 0;
                }

                //copy.
                int offset = begin >= 3 ? (begin - 3) : 0;
                System.arraycopy(data, offset, buffer.getData(), 0, len - offset);
                buffer.setLength(len - offset);
                frameQueue.add(buffer);
            } else {

                //decode.
                final ByteBuffer[] inputBuffers = codec.getInputBuffers();
                int inputBufferIndex = -1;
                inputBufferIndex = codec.dequeueInputBuffer(
                        open ? 100 * 10000 : 10 * 10000);
                if (inputBufferIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inputBufferIndex];

                    // find real begin of sps.
                    int begin = 0;
                    for (; begin < len; begin++) {
                        if (data[begin] == 0x01) {
                            break;
                        }
                    }
                    // no start code found: copy from the beginning
                    if (begin >= len) {
                        begin = 0;
                    }
                    int offset = begin >= 3 ? (begin - 3) : 0;
                    buffer.put(data, offset, len - offset);

                    long timestamp = 1000 * 1000 * frameCount / FRAME_RATE + 0x84;

                    lastTimestamp = timestamp;

                    codec.queueInputBuffer(inputBufferIndex, 0, /* bufferSize */len - offset, timestamp, 0);
                    ++frameCount;
                } else {
                    // No input buffer freed up in time, so this frame is dropped and decode
                    // returns false.
                    queued = false;
                    SystemUtils.logDebug("inputBufferIndex==>" + inputBufferIndex);
                }

                // output is drained only when the input frame was queued
                if (queued) {
                    // Waits 500 ms when open is set or 50 ms otherwise for the first output, then
                    // only 500 microseconds for each further ready frame.
                    int outIndex = codec.dequeueOutputBuffer(bufferInfo, open ? 500 * 1000 : 50 * 1000);

                    while (outIndex >= 0) {
                        if (surface != null) {
                            codec.releaseOutputBuffer(outIndex, true);
                        } else {
                            ByteBuffer buffer = codec.getOutputBuffers()[outIndex];
                            buffer.position(0);
                            buffer.limit(bufferInfo.offset + bufferInfo.size);

                            int bufferSize = buffer.remaining();
                            // The frame array is reallocated only when the output size changes,
                            // and the height is derived assuming 1.5 bytes per pixel; example:
                            // 3110400 bytes at width 1920 gives 3110400 / 1.5 / 1920 = 1080.
                            if (lastOutputSize != bufferSize) {
                                lastOutputSize = bufferSize;
                                frameData = new byte[lastOutputSize];
                                outWidth = frameWidth;
                                outHeight = (int) ((double) lastOutputSize / 1.5f / (double) outWidth);
                            }

                            buffer.get(frameData);
                            glSurface.update(outWidth, outHeight, frameData, !H263Manager.auxRecvH264 ? 1 : 0);
                            codec.releaseOutputBuffer(outIndex, false);
                            buffer.clear();
                        }
                        outIndex = codec.dequeueOutputBuffer(bufferInfo, 500);
                    }
                }
            }
            lock.unlock();
            // On the queued path this is always true once the frame is in the queue; decoding
            // happens later in the callback.
            return queued;

        } catch (Exception ex) {

            SystemUtils.logDebug("update,,,AvcDecoder==>" + ex.getMessage());
            ex.printStackTrace();

            // The lock is released before stop, which takes it again, tears the codec down and
            // clears it.
            lock.unlock();
            stop();
        }
        return false;
    }

    /** Stops the decoder and clears any retained frame state. */
    public void stop() {
        SystemUtils.logDebug("1111111111111111111111,stop");
        if (codec == null) {
            return;
        }
        try {
            lock.lock();

            // Flush, reset and stop errors are only logged; release always runs, and the finally
            // block clears the field even when a later step throws.
            if (codec != null) {
                try {
                    codec.flush();
                    codec.reset();
                    codec.stop();
                } catch (Exception codecError) {
                    SystemUtils.logDebug("stop codec==>" + codecError.getMessage());
                } finally {
                    codec.release();
                }
            }

            if (useBufferQueue) {
                frameQueue.clear();
                resetBuffers();
            }

            try {
                // For VCS conferences the view's canvas is cleared and set transparent and below
                // other windows once decoding stops.
                if (MeetingController.getInstance().getConferenceType() == MeetingTypes.ConnectionProtocol.VCS) {

                    if (surfaceView != null) {
                        SurfaceHolder holder = surfaceView.getHolder();
                        Canvas canvas = holder.lockCanvas();

                        if (canvas != null) {
                            canvas.drawColor(android.R.color.black);
                            surfaceView.setZOrderOnTop(false);
                            holder.setFormat(PixelFormat.TRANSPARENT);
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            } catch (Exception ignored) {
                SystemUtils.logDebug("22222222222222==>" + ignored.getMessage());
            }
        } catch (Exception e) {
            SystemUtils.logDebug("1111111111111==>" + e.getMessage());
            e.printStackTrace();
        } finally {
            codec = null;
            lock.unlock();
        }
    }

    /** Input callback used only by the queued-buffer decoder path. */
    private MediaCodec.Callback callback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            try {
                lock.lock();
                ByteBuffer buffer = codec.getInputBuffer(index);
                buffer.clear();

                int length = 0;
                // With nothing queued, the input buffer is still handed back with length 0 and
                // timestamp 0 instead of being kept.
                if (!frameQueue.isEmpty()) {
                    FrameBuffer info = frameQueue.poll();
                    if (info != null) {
                        length = info.getLength();
                        buffer.put(info.getData(), 0, length);
                        // The pool entry is freed as soon as its bytes are copied into the codec
                        // buffer.
                        resetBuffer(info);
                    }
                }
                codec.queueInputBuffer(index, 0, length, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                releaseCodec();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            try {
                lock.lock();
                // Output goes straight to the configured surface, since this path is only used
                // with one.
                VideoDecoder.this.codec.releaseOutputBuffer(index, true);
            } catch (Exception e) {
                e.printStackTrace();
                releaseCodec();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            try {
                lock.lock();
                // Any codec error stops and releases the codec, leaving decode to reopen it when
                // called with open set.
                releaseCodec();
            } catch (Exception e1) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {

        }
    };

    /** Holds one queued input frame for the async MediaCodec callback path. */
    public class FrameBuffer {
        private byte[] data;

        private int index = 0;

        private int length = 0;

        /** Sets the pool entry index for the buffer. */
        public void setIndex(int index) {
            this.index = index;
        }

        /** Stores the buffered encoded frame data. */
        public void setData(byte[] data) {
            this.data = data;
        }

        /** Returns the buffered encoded frame data. */
        public byte[] getData() {
            return data;
        }

        /** Returns the pool entry index for the buffer. */
        public int getIndex() {
            return index;
        }

        /** Stores the valid data length for the buffer. */
        public void setLength(int length) {
            this.length = length;
        }

        /** Returns the valid data length for the buffer. */
        public int getLength() {
            return length;
        }
    }
}
