/*
 * Decodes H.264 frames with an Android MediaCodec decoder and passes each decoded picture on.
 * decodeFrame creates the decoder lazily, and only on a call with force set. It queues the frame
 * with a synthetic timestamp and drains the ready output. Each output is scaled through Absphone
 * to the static H263Manager.width/height and sent with sendYUV420VideoFrame. decodeFrame and
 * release share outputLock, so a teardown waits for an in-progress decode. Any exception during
 * decoding releases the codec, so the next frames are dropped until a forced call creates a new
 * one.
 */
package app.media.h263;

import app.util.Logger;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.branevia.api.jni.Absphone;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AvcDecoder {
    // H.264
    public static final String MIME_AVC = "video/avc";
    // H265
    public static final String MIME_HEVC = "video/hevc";
    // MJPEG
    public static final String MIME_MJPEG = "video/mjpeg";

    private final String tag = "AvcDecodeH263";

    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaFormat format;

    /**
     * Receives the raw decoded bytes of one output buffer; all four frame arrays are reallocated
     * together whenever the decoded output size changes.
     */
    private byte[] outFrame;
    private byte[] spareFrame;

    /**
     * Target of the I420 scale, sized width*height*3/2 from H263Manager; for example 352x288 gives
     * 152064 bytes.
     */
    private byte[] yuvFrame;
    private byte[] yuvScratch;

    /**
     * Fair lock held by decodeFrame for a whole decode and by release for teardown, so the two
     * never overlap on the codec.
     */
    private Lock outputLock = new ReentrantLock(true);
    private int decodeWidth;
    private int decodeHeight;
    /**
     * Size of the previous output buffer; it starts at 0, so the first decoded frame always
     * triggers buffer allocation.
     */
    private int lastOutputSize;
    private int frameWidth;
    private int frameHeight;
    private long lastPts = 0;
    /**
     * Number of frames queued so far, used only to derive presentation timestamps.
     */
    private long frameIndex = 0;

    public AvcDecoder() {
        frameIndex = 0;
        decodeWidth = decodeHeight = 2;
        lastOutputSize = 0;
    }

    /**
     * Builds, configures and starts the decoder once. When a codec already exists it returns true
     * without reconfiguring, so later size changes only update decodeWidth/decodeHeight. On
     * failure it tears down any half-built codec, leaves codec null and returns false.
     */
    private boolean initCodec(int width, int height) {
        if (codec != null)
            return true;
        try {
            codec = MediaCodec.createDecoderByType(MIME_AVC);
            format = MediaFormat.createVideoFormat(MIME_AVC, width, height);

            byte[] sps = {0, 0, 0, 1, 103, 100, 0, 40, -84, 52, -59, 1, -32, 17, 31, 120, 11, 80, 16, 16, 31, 0, 0, 3, 3, -23, 0, 0, -22, 96, -108};
            byte[] pps = {0, 0, 0, 1, 104, -18, 60, -128};

            // The two fixed byte arrays go in as codec-specific data csd-0 and csd-1 and must be
            // on the format before configure reads it.
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            
            codec.configure(format, null, null, 0);
            bufferInfo = new MediaCodec.BufferInfo();
            codec.start();

            // The dimensions are recorded only after start succeeds.
            decodeWidth = width;
            decodeHeight = height;
            Logger.error(tag, "解码器创建成功");
        } catch (Exception e) {
            Logger.error(tag, "createDecode..==>" + e.getMessage());
            // Each teardown step may throw on a half-configured codec, so the errors are swallowed
            // and codec is nulled in finally.
            if (codec != null) {
                try {
                    codec.reset();
                    codec.stop();
                    codec.release();
                } catch (Exception ex) {
                } finally {
                    codec = null;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Takes outputLock before tearing down, so an in-flight decodeFrame finishes first. codec is
     * released and nulled even if teardown throws.
     */
    public void release() {
        Logger.error(tag, "结束H263辅流解码");
        if (codec == null)
            return;

        try {
            outputLock.lock();
            // Checked again under the lock because another thread may have released the codec
            // between the first check and lock acquisition.
            if (codec != null) {
                codec.flush();
                codec.reset();
                codec.stop();
            }
        } catch (Exception e) {
            Logger.error(tag, "结束H263辅流解码,出错" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (codec != null) {
                codec.release();
            }
            codec = null;
            outputLock.unlock();
        }
    }

    /**
     * Queues one frame and drains whatever decoded output is ready. With no codec and force false,
     * the frame is dropped and true returned. Returns false if the decoder cannot be created, if
     * no input buffer frees up in time, or on any exception, which also releases the codec.
     */
    public boolean decodeFrame(byte[] frame, int width, int height, int length, boolean force, boolean lost, boolean iframe) {
        boolean result = false;
        try {
            if (codec == null && !force)
                return true;

            outputLock.lock();
            // Repeats the check under the lock, because release may have nulled the codec while
            // this call waited.
            if (codec == null && !force) {
                outputLock.unlock();
                return true;
            }
            if (!initCodec(width, height)) {
                Logger.error(tag, "错误2");
                outputLock.unlock();
                return false;
            }
            if (width != decodeWidth || height != decodeHeight) {
                decodeWidth = width;
                decodeHeight = height;
            }
            //得到输入输出缓存数据
            ByteBuffer[] inputBuffers = codec.getInputBuffers();

            // Timeouts are in microseconds, 1 s when forced and 100 ms otherwise; on a negative
            // index the frame is skipped and the result stays false.
            int inputBufferIndex = codec.dequeueInputBuffer(force ? 1000000L : 100000L);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                // 查找起始码 00 00 00 01 的位置，找不到时从头开始
                int offset = 0;
                // Finds the first byte equal to 0x01 and backs up three bytes so that a 00 00 00
                // 01 start code is included. For example, 0x01 at index 5 gives offset 2, and 0x01
                // at index 3 gives offset 0. If no 0x01 is found, or it lies before index 3,
                // copying starts at 0.
                for (; offset < length; offset++) {
                    if (frame[offset] == 0x01) {
                        break;
                    }
                }
                if (offset >= length) {
                    offset = 0;
                }
                if (offset >= 3) {
                    offset -= 3;
                } else {
                    offset = 0;
                }
                // Copies the bytes from offset up to length, so frame must hold at least length
                // bytes.
                inputBuffer.put(frame, offset, length - offset);
                int flags = 0;

                // Timestamps are spaced for 30 frames per second from a base of 132 µs; for
                // example frameIndex 3 gives 132 + 3000000/30 = 100132.
                lastPts = 132 + frameIndex * 1000000L / 30;
                long pts = lastPts;
                codec.queueInputBuffer(inputBufferIndex, 0, length - offset, pts, flags);
                //说明数据已经填充满了，可以交由底层解码
                frameIndex += 1;
                // outputBufferIndex表示从第几个缓存数据开始输出
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, force ? 500000L : 50000L);
                //处理所有的返回数据
                while (true) {

                    // Any negative index, including try-again and format or buffer change signals,
                    // ends the drain with result true.
                    if (outputBufferIndex < 0) {
                        Logger.error(tag, "路程9");
                        result = true;
                        break;
                    }

                    ByteBuffer outputBuffer = codec.getOutputBuffers()[outputBufferIndex];
                    //设置解码数据的起始位置和结束位置
                    outputBuffer.position(0);
                    // Position 0 and limit offset+size make outSize count the bufferInfo.offset
                    // bytes as well as the payload.
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    int outSize = outputBuffer.remaining();
                    if (lastOutputSize != outSize) {
                        lastOutputSize = outSize;
                        outFrame = new byte[outSize];
                        spareFrame = new byte[outSize];

                        yuvFrame = new byte[H263Manager.width * H263Manager.height * 3 / 2];
                        yuvScratch = new byte[H263Manager.width * H263Manager.height * 3 / 2];

                        //以下两个尺寸，根据采集的尺寸决定
                        frameWidth = decodeWidth;
                        // Assumes I420, where output is 1.5 bytes per pixel; for example outSize
                        // 460800 with width 640 gives 460800/1.5/640 = 480.
                        frameHeight = (int) ((double) outSize / 1.5 / (double) frameWidth);
                        Logger.error(tag, "onOutputBufferAvailable==>" + outFrame.length + ";;" + outSize + ";;" + frameWidth + ";;" + frameHeight);
                    }
                    //根据缓存索引从codec获取解码完成的数据
                    outputBuffer.get(outFrame);
                    // The decoded frame is rescaled from the decoded size to the H263Manager size,
                    // then the scaled buffer is sent.
                    Absphone.getInstance().i420Scale(outFrame, yuvFrame, frameWidth, frameHeight, H263Manager.width, H263Manager.height);
                    Absphone.getInstance().sendYUV420VideoFrame(yuvFrame, H263Manager.width, H263Manager.height, 1);

                    //上面处理完成后，就可以释放这个缓存数据了
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                    outputBuffer.clear();
                    // Later polls wait only 500 µs, so the loop takes frames that are already
                    // ready without blocking long.
                    outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 500L);
                }
            } else {
                Logger.error(tag, "inputBufferIndex==>" + inputBufferIndex);
            }
            outputLock.unlock();
        } catch (Exception e) {
            Logger.error(tag, "update,,,AvcDecoder==>" + e.getMessage());
            e.printStackTrace();
            outputLock.unlock();
            // After the lock is dropped, release tears the codec down, so frames are ignored until
            // a forced call builds a new decoder.
            release();
            return false;
        }
        return result;
    }

}
