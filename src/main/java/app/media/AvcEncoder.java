/*
 * Encodes raw I420 frames to H.264 with a MediaCodec fed through its input buffers, and sends each
 * output unit to Absphone.sendH264VideoFrame. encodeFrame() rebuilds the codec when the frame size
 * changes and lets initCodec() pick a color format. It then lays the frame out in yuvBuffer to
 * suit that format, queues one input and drains every ready output. Codec-config output is saved
 * and put in front of each key frame before sending. release() frees the codec, and the next
 * encodeFrame() creates a new one.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import com.branevia.api.jni.Absphone;

import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.MeetingTypes;

import java.nio.ByteBuffer;

public class AvcEncoder {

    private MediaCodec codec;
    private int width;
    private int height;
    private int frameSize;
    private int chromaSize;

    private byte[] yuvBuffer;
    private byte[] rotatedBuffer;
    private byte[] h264Buffer;
    private byte[] sps;
    private int spsLength;

    private int frameIndex = 0;
    private boolean swapChromaPlanes;

    private static final String MIME_TYPE = "video/avc";
    private final Absphone absphone = Absphone.getInstance();

    /**
     * Presentation time in microseconds at 15 frames a second plus a fixed offset: frame 30 gives
     * 30 × 1,000,000 / 15 + 132 = 2,000,132.
     */
    private long computePts(long frameIndex) {
        return frameIndex * 1000000L / 15L + 132L;
    }

    /**
     * Does nothing while a codec exists. Buffers are sized for I420; for example, 640×480 gives a
     * 307,200-byte Y plane, 76,800 bytes per chroma plane and 460,800 bytes in all.
     */
    private void initCodec() {
        if (this.codec != null) {
            return;
        }
        int pixels = this.width * this.height;
        this.sps = new byte[pixels];
        this.h264Buffer = new byte[pixels];
        this.yuvBuffer = new byte[(int) ((double) pixels * 1.5D)];
        this.rotatedBuffer = new byte[(int) ((double) pixels * 1.5D)];
        this.frameSize = pixels;
        this.chromaSize = pixels / 4;

        try {
            this.codec = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, this.width, this.height);
            // For these device models the codec uses the surface color format, and
            // swapChromaPlanes is set with no fallback.
            if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
                this.swapChromaPlanes = true;
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1572864);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                this.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                this.codec.start();
            } else {
                try {
                    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1572864);
                    mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
                    mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                    mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                    mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);
                    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    this.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // Set only after configure has succeeded with planar input.
                    this.swapChromaPlanes = true;
                    this.codec.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fallback when the first color format is rejected. It switches swapChromaPlanes to
                    // false, which sends frames through rotateI420 instead.
                    try {
                        this.swapChromaPlanes = false;
                        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                        this.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        this.codec.start();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            SystemUtils.logDebug("werwerer==>" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 编码一帧I420数据并发送H264帧，尺寸变化时重建编码器
     */
    public void encodeFrame(byte[] i420, int videoWidth, int videoHeight) {
        int rows;
        int k;
        // The fields start at 0, so the first call stores the size. A later size change releases
        // the codec so that initCodec() builds one for the new size.
        if (this.width != videoWidth || this.height != videoHeight) {
            if (this.codec != null) {
                this.release();
            }
            this.width = videoWidth;
            this.height = videoHeight;
        }

        this.initCodec();
        // Copies Y as it is and swaps the two chroma planes. For 640×480 the plane at 384,000
        // moves to 307,200, and the plane at 307,200 moves to 384,000.
        if (this.swapChromaPlanes) {
            System.arraycopy(i420, 0, this.yuvBuffer, 0, this.frameSize);
            k = this.frameSize;
            rows = this.chromaSize;
            System.arraycopy(i420, k + rows, this.yuvBuffer, k, rows);
            k = this.frameSize;
            System.arraycopy(i420, k, this.yuvBuffer, k + this.chromaSize, this.chromaSize);
        } else {
            // The non-swap path passes the frame to rotateI420 with these arguments and copies the
            // whole result buffer.
            this.absphone.rotateI420(i420, this.rotatedBuffer, this.width, this.height, 0, true);
            System.arraycopy(this.rotatedBuffer, 0, this.yuvBuffer, 0, this.rotatedBuffer.length);
        }

        try {
            ByteBuffer[] inputBuffers = this.codec.getInputBuffers();
            //队列
            int inputIndex = this.codec.dequeueInputBuffer(14000L);
            int bufferIndex;
            if (inputIndex >= 0) {
                long pts = this.computePts(this.frameIndex);
                ByteBuffer buffer = inputBuffers[inputIndex];
                buffer.clear();
                buffer.put(this.yuvBuffer);
                this.codec.queueInputBuffer(inputIndex, 0, i420.length, pts, 0);
                // frameIndex advances only for queued frames, so timestamps stay evenly spaced.
                ++this.frameIndex;
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            bufferIndex = this.codec.dequeueOutputBuffer(info, 14000L);
            ByteBuffer[] outputBuffers = this.codec.getOutputBuffers();
            // Keeps draining until dequeueOutputBuffer returns a negative code, such as
            // try-again-later.
            for (; bufferIndex >= 0; bufferIndex = this.codec.dequeueOutputBuffer(info, 14000L)) {
                ByteBuffer outByteBuffer = outputBuffers[bufferIndex];
                if (info.size != 0) {
                    outByteBuffer.position(info.offset);
                    outByteBuffer.limit(info.offset + info.size);
                }

                byte[] outData = new byte[info.size];
                outByteBuffer.get(outData);
                // Flags are compared for equality, so only buffers whose flags are exactly one of
                // these values take the first two branches.
                if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    this.spsLength = info.size;
                    this.sps = outData;
                } else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    // A key frame is sent as the stored config bytes followed by the frame. For
                    // example, 30 config bytes and a 40,000-byte frame go out as 40,030 bytes;
                    // totals of 500,000 or more are not sent.
                    System.arraycopy(this.sps, 0, this.h264Buffer, 0, this.spsLength);
                    System.arraycopy(outData, 0, this.h264Buffer, this.spsLength, outData.length);
                    k = outData.length + this.spsLength;
                    if (k < 500000) {
                        this.absphone.sendH264VideoFrame(this.h264Buffer, k, 1);
                    }


                } else {
                    this.absphone.sendH264VideoFrame(outData, outData.length, 1);
                }

                // Each buffer goes back to the codec once its data has been copied out.
                this.codec.releaseOutputBuffer(bufferIndex, false);
            }

        } catch (Exception e) {
            SystemUtils.logDebug("eerer==>" + e.getMessage());
            e.printStackTrace();
            // Any failure releases the codec, so the next encodeFrame() rebuilds it through
            // initCodec().
            this.release();
        }

    }

    /**
     * request-sync is the MediaCodec parameter that asks for a sync frame soon; with no codec the
     * call does nothing.
     */
    public void requestKeyFrame() {
        if (this.codec == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putInt("request-sync", 0);
            this.codec.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The release in finally runs even when stop() throws, and the null field lets initCodec()
     * create a new codec; the byte buffers are kept until then.
     */
    public void release() {
        if (this.codec == null) {
            return;
        }
        try {
            this.codec.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.codec.release();
            this.codec = null;
        }

    }
}
