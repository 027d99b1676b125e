/*
 * Encodes camera frames to H.264 with an Android MediaCodec encoder and hands the output to the
 * Absphone native layer for sending. Producers call enqueueFrame, which fills a bounded queue that
 * drops its oldest frame when full. A worker thread started by startAsync runs run(), which takes
 * at most one frame about every 33 ms and reorders the chroma planes. It then scales, rotates or
 * mirrors the frame through scaleFrame, convertFrame or prepareFrame, chosen by device type and
 * useYuvPath, and drainEncoder queues the result and sends the encoded NAL units. TELEMEDICINE and
 * MT06 devices skip MediaCodec and pass raw frames to rkCodeOneI420Frame. Pending resolution
 * changes, camera facing, rotation and stream state are plain fields written by callers and read
 * by the worker, which does its work while holding this object's lock.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.DeviceConfig;
import app.model.MeetingTypes;
import app.model.MeetingTypes.CameraFacing;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.ToggleAction;
import app.util.Logger;

import com.branevia.api.jni.Absphone;
import com.branevia.api.media.opengles.GLFrameSurface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 视频硬编码
 */
public class VideoEncoder implements Runnable{
    /**
     * Shared by every instance and read in allocateBuffers, initEncoder, drainEncoder,
     * updateResolution and run. True selects the scaled path: target buffers, startEncoderChecked
     * at target size, scaleFrame and encodeBuffer. False selects startEncoder at source size with
     * convertFrame and rotatedI420. It has to keep one value from construction until the encoder
     * is released, since buffers and encoder size are set up for one path only.
     */
    public static boolean useYuvPath = true;

    /**
     * Native helper singleton used for all pixel operations (rotate, mirror, scale), for sending
     * encoded frames and for the TELEMEDICINE/MT06 encoding path.
     */
    private final Absphone phone;
    private final String label = "本地编码器";
    private final Boolean debugFlag = false;

    // == FIELDS ===========================================================================================================

    private boolean running = false;
    /**
     * Set by setFullScreen and cleared by shrinkPreview, stopAsync and releaseEncoder; run only
     * pushes frames to previewSurface while it is true.
     */
    private boolean fullScreen = false;
    /**
     * Loaded together with mirror from the DeviceConfig in initEncoder and used only by
     * prepareFrame; releaseEncoder clears both, and they stay false until initEncoder runs again.
     */
    private boolean rotate180 = false;
    private boolean mirror = false;

    /* 编码器是否以I420平面格式(COLOR_FormatYUV420Planar)配置成功，
    为true时采集数据需交换U、V平面后再编码。
     */
    private boolean nv12Active;
    /**
     * Rotation in degrees (0, 90, 180 or 270) applied by convertFrame and scaleFrame; setRotation
     * maps the display rotation to this value.
     */
    private int rotation = 0;
    /**
     * Pending bitrate level from setResolutionLevel, where -1 means nothing is pending. run
     * applies it through updateResolution after the next encoded frame and then resets it to -1.
     */
    private int resolutionLevel = -1;

    /**
     * Null before startEncoder or startEncoderChecked create it and after releaseEncoder;
     * requestKeyFrame and releaseEncoder check for null.
     */
    private MediaCodec encoder;
    public long presentationTimeUs = 0;
    /**
     * Counts frames queued to the encoder and is never reset, so timestamps keep rising across
     * encoder rebuilds in updateResolution.
     */
    public long frameCount = 0;
    /**
     * Passed unchanged as KEY_BIT_RATE. updateResolution stores resolutionLevel * 1024 here and
     * compares against that product to decide whether a rebuild is needed.
     */
    private int bitrate;

    /**
     * Size of the frames handed to convertFrame and prepareFrame, and the encoder size when
     * useYuvPath is false; on the scaled path updateResolution fixes it at 1920x1080.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Encoder size on the scaled path; scaleFrame resizes each frame from frameWidth x frameHeight
     * to this size.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Target I420 sizes from allocateBuffers: for example, 640x360 gives luma 230400, chroma 57600
     * per plane and a frame of 345600 bytes.
     */
    private int targetFrameSize;
    private int targetLumaSize;
    private int targetChromaSize;
    /**
     * Source I420 sizes from initEncoder: for example, 1280x720 gives luma 921600, chroma 230400
     * per plane and i420Size 1382400.
     */
    private int lumaSize;
    private int chromaSize;
    private int i420Size;
    private int sourceLumaSize;

    private int sourceChromaSize;

    /**
     * Holds the codec config bytes followed by a key frame so both go out in one send; its fixed
     * 1920*1080 bytes bound the combined size.
     */
    private byte[] frameBuffer;
    /**
     * Replaced by the output array whenever the encoder emits a codec-config buffer; configSize
     * gives the valid length.
     */
    private byte[] configBuffer;
    /**
     * Source-size work buffers: rotatedI420 holds the final frame that drainEncoder queues when
     * useYuvPath is false, while inputI420 and mirroredI420 hold intermediate steps.
     */
    private byte[] rotatedI420;
    private byte[] inputI420;
    private byte[] mirroredI420;
    private byte[] sourceBuffer;
    /**
     * Target-size work buffers for scaleFrame; encodeBuffer holds the final frame that
     * drainEncoder queues when useYuvPath is true.
     */
    private byte[] scaledBuffer;
    private byte[] mirroredBuffer;
    private byte[] encodeBuffer;
    private byte[] rotatedBuffer;

    /**
     * Length of the stored codec config; it stays 0 until a config arrives, so a key frame before
     * that is sent without a prefix.
     */
    private int configSize;
    private Thread worker;
    private CameraFacing cameraFacing;
    private GLFrameSurface previewSurface;
    /**
     * Bounded to QUEUE_CAPACITY frames and recreated by every initEncoder call, so a resolution
     * change discards frames still waiting.
     */
    private ArrayBlockingQueue<byte[]> frameQueue;

    private static final String MIME_TYPE = "video/avc";
    private static final int QUEUE_CAPACITY = 10;

    private MeetingController settings;

    /*
     高配为true     低配为false
      */
    private final boolean highProfile;
    /**
     * Counts frames dropped while streamState is STOP; run drops three and encodes the fourth.
     */
    private int skipCounter;
    private ToggleAction streamState = ToggleAction.START;
    /**
     * Read from MeetingController in initEncoder. H323 selects constant bitrate and other modes
     * variable bitrate; IDLE stops run from encoding and drainEncoder from sending.
     */
    private MeetingTypes.ConnectionProtocol callMode;


    // == CONSTRUCTORS =====================================================================================================

    public VideoEncoder(int width, int height, int bitrateKbps,boolean highProfile) {
        // The target size equals the source size here, so i420Scale keeps the size.
        // allocateBuffers must run before initEncoder because startEncoderChecked builds its
        // format from the target fields.
        phone = Absphone.getInstance();
        this.highProfile = highProfile;
        allocateBuffers(width, height);
        initEncoder(width, height, bitrateKbps);
    }

    /**
     * On the scaled path, frames of width x height are scaled to targetWidth x targetHeight; when
     * useYuvPath is false the target is not stored and the encoder uses width x height.
     */
    public VideoEncoder(int width, int height, int bitrateKbps,boolean highProfile, int targetWidth, int targetHeight) {
        phone = Absphone.getInstance();
        this.highProfile = highProfile;
        allocateBuffers(targetWidth, targetHeight);
        initEncoder(width, height, bitrateKbps);
    }

    // == METHODS ==========================================================================================================
    private void allocateBuffers(final int targetWidth, final int targetHeight) {
        // Nothing is allocated when useYuvPath is false, leaving the target fields and buffers
        // unset; only the scaled path reads them.
        if (useYuvPath) {
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;

            // I420 layout is a full-resolution Y plane followed by U and V planes of a quarter of
            // that size each, so a frame is 1.5 times the pixel count.
            targetLumaSize = targetWidth * targetHeight;
            targetChromaSize = targetLumaSize /4;
            targetFrameSize = targetLumaSize * 3 /2;
            scaledBuffer = new byte[targetFrameSize];
            mirroredBuffer = new byte[targetFrameSize];
            encodeBuffer = new byte[targetFrameSize];
            rotatedBuffer = new byte[targetFrameSize];
        }
    }
    /**
     * Stores the source size and a fresh queue. On devices other than TELEMEDICINE and MT06 it
     * then sizes the source buffers, loads camera settings and starts a MediaCodec encoder. It is
     * called from the constructors and again by updateResolution after releaseEncoder.
     */
    private void initEncoder(final int width, final int height, final int bitrateKbps) {
        frameWidth = width;
        frameHeight = height;

        frameQueue = new ArrayBlockingQueue<>( QUEUE_CAPACITY );

        // TELEMEDICINE and MT06 stop here: no encoder, buffers or settings are set up, and run
        // sends their frames to rkCodeOneI420Frame instead.
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.TELEMEDICINE && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06){
            bitrate = bitrateKbps;

            lumaSize = frameWidth * frameHeight;
            chromaSize = lumaSize / 4;
            i420Size = lumaSize * 3 / 2;
            rotatedI420 = new byte[i420Size];


            //不同编码器/版本编码时所需的缓冲区工具
            inputI420 = new byte[i420Size];
            mirroredI420 = new byte[i420Size];



            //需要全盘缩放  如MT03类
            if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03||AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
                // sourceLumaSize is the 1080p luma size. sourceBuffer holds the
                // full 1.5x I420 frame, 3110400 bytes.
                sourceLumaSize =1920 * 1080;
                sourceChromaSize = sourceLumaSize / 4;
                sourceBuffer = new byte[sourceLumaSize * 3 / 2];
            }

            // 1920 * 1080
            frameBuffer = new byte[1920 * 1080];
            configBuffer = new byte[1920 * 1080];

            settings = MeetingController.getInstance();
            DeviceConfig deviceConfig = settings.getConfigFile();
            // Low-profile instances start with BACK, so the converters apply no mirroring until
            // setCameraFacing changes it.
            cameraFacing = highProfile ? deviceConfig.getCameraDir() : CameraFacing.BACK;
            rotate180 = deviceConfig.getInversion();
            mirror = deviceConfig.getMirror();
            // callMode is read only here, so a change in conference type takes effect only when
            // the encoder is rebuilt.
            callMode = settings.getConferenceType();

            if (useYuvPath) {
                startEncoderChecked();
            } else {
                startEncoder();
            }
        }
    }

    //local encoder
    private synchronized void startEncoder() {
        // Creates the encoder at the source size with 30 fps and a key frame every 3 seconds.
        // MT03/MT03B are configured for surface input. Other devices try planar YUV first and fall
        // back to semi-planar, and nv12Active records which one was used so the converters pick
        // the matching plane handling.
        Logger.errorIf(label, debugFlag, "启动中");

        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);

            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, frameWidth, frameHeight );

            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);

            if(highProfile){
                //for high profiles
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);
            }

            //update codec mode
            if(callMode == MeetingTypes.ConnectionProtocol.H323) {
                // H.323 calls use constant bitrate.
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            }
            else{
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            }

            if(AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03||AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B){
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                encoder.start();
            }else{
                try {
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                    // Set before start, so if start throws, the fallback below resets it to false.
                    nv12Active = true;
                    encoder.start();

                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        // Fallback to semi-planar input; errors here are only printed.
                        nv12Active = false;
                        format.setInteger(
                                MediaFormat.KEY_COLOR_FORMAT,
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

                        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        encoder.start();
                    }
                    catch (Exception e0) {
                        e0.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorIf(label, debugFlag, "启动中失败" + e.toString() );
        }
    }

    //local encoder
    private synchronized void startEncoderChecked(){
        // Same setup as startEncoder, but at the target size and without the MT03 surface branch,
        // so every device tries planar input with the semi-planar fallback.
        try {
            Logger.errorIf(label, debugFlag, "启动中2");

            encoder = MediaCodec.createEncoderByType(MIME_TYPE);

            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, targetWidth, targetHeight);

            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);

            if(highProfile){
                //for high profiles
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);
            }

            //update codec mode
            if(callMode == MeetingTypes.ConnectionProtocol.H323) {
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            }
            else{
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            }

            try {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                nv12Active = true;
                encoder.start();

                Logger.errorIf(Boolean.FALSE, "启动编码器1", "成功");

            } catch (Exception e) {
                e.printStackTrace();

                try {
                    nv12Active = false;
                    format.setInteger(
                            MediaFormat.KEY_COLOR_FORMAT,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

                    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    encoder.start();

                    Logger.errorIf(Boolean.FALSE, "启动编码器2", "成功");

                }
                catch (Exception e0) {
                }
            }

            Logger.errorIf(label, debugFlag, "启动中成功，一些参数:" + targetWidth + "   "+ targetHeight+"  "+bitrate +" "+nv12Active);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.errorIf(label, debugFlag, "启动中失败2"+e.toString() );
        }
    }

    /**
     * Used for PHONE devices when useYuvPath is false, and produces rotatedI420 at the source
     * size. The planar branch swaps the two chroma planes, rotates unless rotation is 0 or the
     * stream is stopped, then mirrors front-camera frames while the stream is START. The other
     * branches keep the input's plane order and pass the final flag true to rotateI420.
     */
    private void convertFrame(final byte[] data) {
        if (nv12Active) {
            System.arraycopy(data, 0, inputI420, 0, lumaSize);
            System.arraycopy(data, lumaSize + chromaSize, inputI420, lumaSize, chromaSize);
            System.arraycopy(data, lumaSize, inputI420, lumaSize + chromaSize, chromaSize);

            // A STOP state skips rotation; any other state that is not START still rotates, but is
            // not mirrored below.
            if (rotation != 0 && streamState != ToggleAction.STOP) {
                phone.rotateI420(inputI420, rotatedI420, frameWidth, frameHeight, rotation, false);
            } else {
                System.arraycopy(inputI420, 0,  rotatedI420, 0,  i420Size);
            }

            if (cameraFacing == CameraFacing.FRONT && streamState == ToggleAction.START) {
                phone.mirrorI420(rotatedI420, inputI420, frameWidth, frameHeight);
                // The mirrored frame is written to inputI420 and copied back, so rotatedI420 stays
                // the output buffer.
                System.arraycopy(inputI420, 0,  rotatedI420, 0,  i420Size);
            }
        }
        else if (streamState == ToggleAction.START) {
            if (cameraFacing == CameraFacing.FRONT){
                System.arraycopy(data, 0, inputI420, 0, lumaSize);
                System.arraycopy(data, lumaSize + chromaSize, inputI420, lumaSize, chromaSize);
                System.arraycopy(data, lumaSize, inputI420, lumaSize + chromaSize, chromaSize);

                //执行图像镜像反转
                phone.mirrorI420(inputI420, mirroredI420, frameWidth, frameHeight);
                // Swapping the chroma planes again restores the input's plane order after
                // mirroring in I420 order.
                System.arraycopy(mirroredI420, 0, inputI420, 0, lumaSize); // Y
                System.arraycopy(mirroredI420, lumaSize + chromaSize, inputI420, lumaSize, chromaSize); // U
                System.arraycopy(mirroredI420, lumaSize, inputI420, lumaSize + chromaSize, chromaSize); // V
            }
            else{
                System.arraycopy(data, 0, inputI420, 0, i420Size);
            }

            phone.rotateI420(inputI420, rotatedI420, frameWidth, frameHeight, rotation, true);
        }
        else {
            // Any state other than START gets no mirroring and rotation 0, read straight from the
            // caller's array.
            phone.rotateI420(data, rotatedI420, frameWidth, frameHeight, 0, true);
        }
    }

    /**
     * Used for PHONE devices when useYuvPath is true, and produces encodeBuffer at the target
     * size. In START it swaps the chroma planes, scales from frameWidth x frameHeight to
     * targetWidth x targetHeight, then rotates (copying when rotation is 0) and mirrors
     * front-camera frames. The planar branch mirrors after rotating; the other branch mirrors
     * before rotating and swaps the planes back first.
     */
    private void scaleFrame(final byte[] data) {

        if (nv12Active) {
            if (streamState == ToggleAction.START) {
                System.arraycopy(data, 0, inputI420, 0, lumaSize);
                System.arraycopy(data, lumaSize + chromaSize, inputI420, lumaSize, chromaSize);
                System.arraycopy(data, lumaSize, inputI420, lumaSize + chromaSize, chromaSize);

                phone.i420Scale(inputI420, scaledBuffer, frameWidth, frameHeight, targetWidth, targetHeight);
                if (cameraFacing == CameraFacing.FRONT) {
                    if (rotation == 0) {
                        System.arraycopy(scaledBuffer, 0, mirroredBuffer, 0, targetFrameSize);
                    } else {
                        phone.rotateI420(scaledBuffer, mirroredBuffer, targetWidth, targetHeight, rotation, false);
                    }

                    phone.mirrorI420(mirroredBuffer, encodeBuffer, targetWidth, targetHeight);
                }
                else {
                    if (rotation == 0) {
                        System.arraycopy(scaledBuffer, 0, encodeBuffer, 0, targetFrameSize);
                    } else {
                        phone.rotateI420(scaledBuffer, encodeBuffer, targetWidth, targetHeight, rotation, false);
                    }
                }
            } else {
                // Outside START the input is neither scaled nor rotated: only its chroma planes
                // are swapped, with plane offsets taken from the target size.
                System.arraycopy(data, 0, encodeBuffer, 0, targetLumaSize);
                System.arraycopy(data, targetLumaSize + targetChromaSize, encodeBuffer, targetLumaSize, targetChromaSize);
                System.arraycopy(data, targetLumaSize, encodeBuffer, targetLumaSize + targetChromaSize, targetChromaSize);
            }
        }
        else if (streamState == ToggleAction.START){
            System.arraycopy(data, 0, inputI420, 0, lumaSize);
            System.arraycopy(data, lumaSize + chromaSize, inputI420, lumaSize, chromaSize);
            System.arraycopy(data, lumaSize, inputI420, lumaSize + chromaSize, chromaSize);

            phone.i420Scale(inputI420, scaledBuffer, frameWidth, frameHeight, targetWidth, targetHeight);

            if (cameraFacing == CameraFacing.FRONT ) {
                phone.mirrorI420(scaledBuffer, mirroredBuffer, targetWidth, targetHeight);
            } else {
                System.arraycopy(scaledBuffer, 0, mirroredBuffer, 0,  targetFrameSize);
            }

            // Swaps the chroma planes back before the final rotateI420 with the flag true,
            // matching convertFrame's non-planar branch.
            System.arraycopy(mirroredBuffer, 0, rotatedBuffer, 0, targetLumaSize);
            System.arraycopy(mirroredBuffer, targetLumaSize + targetChromaSize, rotatedBuffer, targetLumaSize, targetChromaSize);
            System.arraycopy(mirroredBuffer, targetLumaSize, rotatedBuffer, targetLumaSize + targetChromaSize, targetChromaSize);

            phone.rotateI420(rotatedBuffer, encodeBuffer, targetWidth, targetHeight, rotation, true);
        }
        // 其他情况
        else {
            // Outside START the frame gets rotation 0 from the caller's array, read with the
            // target dimensions.
            phone.rotateI420(data, encodeBuffer, targetWidth, targetHeight, 0, true);
        }
    }

    /**
     * Queues one converted frame (encodeBuffer or rotatedI420, by useYuvPath) if an input buffer
     * frees within 10 ms. It then drains every output buffer that is ready within 10 ms each and
     * sends it through phone. When no input buffer is free the frame is dropped, but output is
     * still drained.
     */
    private void drainEncoder() {
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        int inIndex = encoder.dequeueInputBuffer( 10000 );

        if( inIndex >= 0 ) {
            // Timestamps assume a steady 30 fps plus a 132 us offset: frame 0 gets 132, frame 1
            // gets 33465 (33333 + 132), frame 30 gets 1000132.
            presentationTimeUs = ((frameCount) * 1000000 / 30) + 132;  // Encoder默认帧率30
            ByteBuffer buffer = inputBuffers[inIndex];
            buffer.clear();

            if (useYuvPath) {
                buffer.put(encodeBuffer);
                encoder.queueInputBuffer(inIndex, 0, targetFrameSize, presentationTimeUs, 0);
            } else {
                buffer.put(rotatedI420);
                encoder.queueInputBuffer( inIndex, 0, i420Size, presentationTimeUs, 0 );
            }

            frameCount++;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outIndex = encoder.dequeueOutputBuffer( bufferInfo, 10000 );
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();

        // The loop ends on any negative return, which includes the try-again timeout and the
        // format or buffer change notices; outputBuffers is fetched once, after the first dequeue.
        while( outIndex >= 0 ) {
            ByteBuffer outBuffer = outputBuffers[outIndex];
            int nalSize = bufferInfo.size;
            byte[] outData = new byte[nalSize];
            outBuffer.get( outData );

            // Flags are compared for equality, so an output carrying several flags at once takes
            // the plain send branch below.
            if( bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG ) {
                configSize = nalSize;
                configBuffer = outData;
            }
            else if( bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ) {
                // Key frames go out with the stored codec config in front: a 30-byte config and a
                // 50000-byte frame are sent as one 50030-byte unit. A sum over frameBuffer's
                // 2073600 bytes throws, which run catches and logs.
                System.arraycopy( configBuffer, 0, frameBuffer, 0, configSize );
                System.arraycopy( outData, 0, frameBuffer, configSize, nalSize );

                if (callMode != ConnectionProtocol.IDLE) {
                    int totalSize =  nalSize + configSize;
                    phone.sendH264VideoFrame(frameBuffer, totalSize, 0 );
                }

            }
            else {
                if (callMode != ConnectionProtocol.IDLE)
                    phone.sendH264VideoFrame(outData, nalSize, 0);
            }

            // Each output buffer is returned to the codec before the next dequeue so it can be
            // reused.
            encoder.releaseOutputBuffer( outIndex, false );
            outIndex = encoder.dequeueOutputBuffer( bufferInfo, 10000 );
        }
    }

    /**
     * Maps the pending level to a frame size and rebuilds the encoder only when the size or
     * bitrate changes. Levels 64 to 384 give 352x288, 512 and 768 give 704x576, 1024 to 1792 give
     * 1280x720, and the listed values from 2048 to 8192 give 1920x1080. Any other level returns
     * with nothing changed. For example, level 768 yields 704x576 at 786432 bits per second.
     */
    private void updateResolution() {
        // These locals shadow the frameWidth and frameHeight fields, which change only through
        // allocateBuffers or initEncoder below.
        int frameWidth = 1280;
        int frameHeight = 720;

        if (resolutionLevel == 64 || resolutionLevel == 128 ||
                resolutionLevel == 256 || resolutionLevel == 384) {
            frameWidth = 352;
            frameHeight = 288;
        }
        else if (resolutionLevel == 512 || resolutionLevel == 768) {
            frameWidth = 704;
            frameHeight = 576;
        }
        //1024 1280 1536 1792
        else if (resolutionLevel == 1024 || resolutionLevel == 1280 ||
                resolutionLevel == 1536 || resolutionLevel == 1792) {
            frameWidth = 1280;
            frameHeight = 720;
        }
        // >= 2048
        else {
            if (resolutionLevel != 2048 && resolutionLevel != 2560 &&
                    resolutionLevel != 3072 && resolutionLevel != 3584 &&
                    resolutionLevel != 4096 && resolutionLevel != 5120 &&
                    resolutionLevel != 6144 && resolutionLevel != 7168 &&
                    resolutionLevel != 8192) {
                return;
            }
            frameWidth = 1920;
            frameHeight = 1080;
        }

        if (useYuvPath) {
            // On the scaled path the new size becomes the target while the source stays 1920x1080,
            // so only the scaler output and the encoder size change.
            if (frameWidth == targetWidth && frameHeight == targetHeight && bitrate == resolutionLevel * 1024)
                return;

            // releaseEncoder clears rotate180 and mirror, and initEncoder reads them back from the
            // config. A key frame is then requested because the rebuilt encoder starts a new
            // stream with new parameters.
            releaseEncoder();
            allocateBuffers(frameWidth, frameHeight);
            initEncoder(1920, 1080, resolutionLevel*1024);
            requestKeyFrame();
        } else {
            if (frameWidth == this.frameWidth && frameHeight == this.frameHeight && bitrate == resolutionLevel * 1024)
                return;

            releaseEncoder();

            initEncoder(frameWidth, frameHeight, resolutionLevel*1024);
            requestKeyFrame();
        }
    }

    /**
     * Used for every device other than PHONE, TELEMEDICINE and MT06, and writes rotatedI420 at
     * frameWidth x frameHeight with the configured 180-degree rotation and mirroring. MT03/MT03B
     * whose encoder size differs from 1080p first swap the chroma planes of a 1920x1080 input and
     * scale it down. All other devices swap the planes at the source size.
     */
    private void prepareFrame(final byte[] data) {
        // MT03 image preparation
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03||AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) && frameWidth != 1920 && frameHeight != 1080 ){
            System.arraycopy(data, 0, sourceBuffer, 0, sourceLumaSize);
            System.arraycopy(data, sourceLumaSize + sourceChromaSize, sourceBuffer, sourceLumaSize, sourceChromaSize);
            System.arraycopy(data, sourceLumaSize, sourceBuffer, sourceLumaSize + sourceChromaSize, sourceChromaSize);

            if (rotate180 || mirror) {
                phone.i420Scale(sourceBuffer, inputI420, 1920, 1080, frameWidth, frameHeight);

                if (rotate180) {
                    if (mirror) {
                        // With both settings on, the frame is rotated first and the rotated frame
                        // is mirrored, with mirroredI420 as the intermediate.
                        phone.rotateI420(inputI420, mirroredI420, frameWidth, frameHeight, 180, false);
                        phone.mirrorI420(mirroredI420, rotatedI420, frameWidth, frameHeight);
                    } else {
                        phone.rotateI420(inputI420, rotatedI420, frameWidth, frameHeight, 180, false);
                    }
                } else if (mirror) {
                    phone.mirrorI420(inputI420, rotatedI420, frameWidth, frameHeight);
                }
            }
            else {
                // With neither setting on, scaling writes straight into the output buffer.
                phone.i420Scale(sourceBuffer, rotatedI420, 1920, 1080, frameWidth, frameHeight);
            }
        }
        else {
            if (rotate180 || mirror) {
                System.arraycopy(data, 0, inputI420, 0, lumaSize);
                System.arraycopy(data, lumaSize + chromaSize, inputI420, lumaSize, chromaSize);
                System.arraycopy(data, lumaSize, inputI420, lumaSize + chromaSize, chromaSize);

                if (rotate180) {
                    if (mirror) {
                        phone.rotateI420(inputI420, mirroredI420, frameWidth, frameHeight, 180, false);
                        phone.mirrorI420(mirroredI420, rotatedI420, frameWidth, frameHeight);
                    }//图像旋转180度
                    else {
                        phone.rotateI420(inputI420, rotatedI420, frameWidth, frameHeight, 180, false);
                    }
                } else if (mirror) {
                    phone.mirrorI420(inputI420, rotatedI420, frameWidth, frameHeight);
                }
            }
            else {
                System.arraycopy(data, 0, rotatedI420, 0, lumaSize);
                System.arraycopy(data, lumaSize + chromaSize, rotatedI420, lumaSize, chromaSize);
                System.arraycopy(data, lumaSize, rotatedI420, lumaSize + chromaSize, chromaSize);
            }
        }
    }


    /**
     * Stops and releases the codec and clears the encoder field even if stop or release throws, so
     * a later call or requestKeyFrame sees null and does nothing. The display flags are reset
     * first, whether or not an encoder exists.
     */
    private void releaseEncoder() {
        fullScreen = false;
        rotate180 = false;
        mirror = false;

        if(encoder == null)
            return;

        try {
            encoder.stop();
            encoder.release();
        }
        catch (Exception e){
            e.printStackTrace();
            Logger.errorIf(label, debugFlag, "编码器关闭失败" + e.toString());
        }
        finally {
            encoder = null;
        }

        Logger.errorIf(label, debugFlag, "编码器关闭了");
    }

    // == GETTERS/SETTERS ==================================================================================================

    public void setResolutionLevel(int level) { resolutionLevel = level; }

    /**
     * Does nothing on TELEMEDICINE, MT06 and low-profile encoders, where rotation stays 0.
     * ROTATION0 maps to 90, except that a front camera in the config with planar input gets 270.
     * ROTATION90 maps to 0, ROTATION180 to 270, and any other value to 180. The front-camera test
     * reads the DeviceConfig, not the cameraFacing field, and depends on nv12Active, so it is only
     * meaningful once the encoder is configured.
     */
    public void setRotation(MeetingTypes.Rotation rotation) {
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06){
            return;
        }

        if(!highProfile){
            return;
        }

        if (rotation == MeetingTypes.Rotation.ROTATION0) {
            this.rotation = (settings.getConfigFile().getCameraDir() == CameraFacing.FRONT) ?
                    (!nv12Active ? 90 : 270) : 90;
        } else if (rotation == MeetingTypes.Rotation.ROTATION90) {
            this.rotation = 0;
        } else if (rotation == MeetingTypes.Rotation.ROTATION180) {
            this.rotation = 270;
        } else {
            this.rotation = 180;
        }
    }

    /**
     * START enables mirroring and rotation in the converters. STOP makes run encode only every
     * fourth frame and makes the converters skip mirroring.
     */
    public void setStreamState(ToggleAction isStream) {
        streamState = isStream;
    }

    /**
     * Overrides the facing chosen in initEncoder; only FRONT triggers mirroring in convertFrame
     * and scaleFrame.
     */
    public void setCameraFacing(CameraFacing cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    /**
     * Resized by setFullScreen and shrinkPreview; run draws frames on it only while fullScreen is
     * true.
     */
    public void setPreviewSurface(GLFrameSurface previewSurface) {
        this.previewSurface = previewSurface;
    }

    /**
     * The queue keeps the caller's array itself, so the caller must not reuse it until the worker
     * has taken it. When ten frames are waiting, the oldest is discarded. With a single producer
     * that poll always leaves room, since the worker only removes, and add would throw
     * IllegalStateException on a full queue.
     */
    public void enqueueFrame(final byte[] data) {
        if (data == null){
            return;
        }

        if( frameQueue.size() >= QUEUE_CAPACITY ) {
            frameQueue.poll();
        }

        frameQueue.add( data );
    }

    // == ACTION METHODS ===================================================================================================

    public void requestKeyFrame() {
        // TELEMEDICINE and MT06 request the IDR from the native encoder. Other devices ask the
        // running MediaCodec for a sync frame; they do nothing when no encoder exists and only
        // print errors the call raises.
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06){
            phone.rkRequestFrameIDR( 0 );
        }
        else {
            if (encoder == null) {
                return;
            }

            try {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                encoder.setParameters(params);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets running before the thread starts so that run's loop is entered; each call creates a new
     * worker thread.
     */
    public void startAsync() {
        running = true;
        worker = new Thread( this );
        worker.start();
        Logger.errorIf(label, debugFlag,"启动异步");
    }

    /**
     * Requests a key frame, then enables preview updates in run and stretches the preview to fill
     * its parent.
     */
    public void setFullScreen() {
        requestKeyFrame();

        fullScreen = true;
        if( previewSurface != null ) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)previewSurface.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            previewSurface.setLayoutParams( params );
            previewSurface.invalidate();
        }
    }

    /**
     * Clearing running makes the worker return at its next check; SystemClock.sleep ignores
     * interrupts, so the interrupt does not cut a sleep short. If the worker then hits an
     * exception in drainEncoder from the released encoder, run catches it and returns because
     * running is false.
     */
    public void stopAsync() {
        running = false;
        fullScreen = false;
        releaseEncoder();

        if( worker != null ) {
            worker.interrupt();
            worker = null;
            Logger.errorIf(label, debugFlag,"关闭异步");
        }
    }

    /**
     * Shrinks the preview to 1x1 and stops run from drawing frames into it.
     */
    public void shrinkPreview() {
        fullScreen = false;
        if( previewSurface != null ) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)previewSurface.getLayoutParams();
            params.width = 1;
            params.height = 1;
            previewSurface.setLayoutParams( params );
            previewSurface.invalidate();
        }
    }

    // Camera Capturing Thread =============================================================================================

    // 出错后记录日志并继续循环，直到running为false
    @Override
    public void run() {
        // running is set again here so a direct call to run also loops. All frame work happens
        // inside synchronized(this), so the sleeps below also hold the lock and block the
        // synchronized encoder-start methods.
        running = true;
        long captureTime = System.currentTimeMillis();
        while (true) {
            try{
                while( running ) {
                    synchronized ( this ) {
                        if (!running) {
                            return;
                        }

                        if (frameQueue.size() == 0) {
                            SystemClock.sleep(10);
                            continue;
                        }
                        long captureInterval = System.currentTimeMillis() - captureTime;
                        // Pacing: if 20 ms have passed since the last frame, it sleeps 13 ms,
                        // which caps throughput near 30 fps. Frames arriving faster pile up in the
                        // queue, where the oldest are dropped.
                        if (captureInterval <= 33) {
                            //敲重点 frameRate  30
                            SystemClock.sleep(33 - captureInterval);
                        }
                        captureTime = System.currentTimeMillis();
                        byte[] data = frameQueue.poll();


                        if (null != data) {
                            // While stopped, three frames are skipped for each one encoded, so
                            // about 7.5 of 30 fps go through; each skipped frame still costs one
                            // pacing interval.
                            if (streamState == ToggleAction.STOP) {
                                if (skipCounter < 3) {
                                    skipCounter++;
                                    continue;
                                }
                                skipCounter = 0;
                            }

                            if (previewSurface != null && fullScreen) {
                                // The preview is always given 1920x1080, whatever the source size.
                                previewSurface.update(1920, 1080, data, 0);
                            }
                            if (callMode != ConnectionProtocol.IDLE) {
                                if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06){
                                    // The raw frame goes straight to the native encoder at the
                                    // source size, with no MediaCodec conversion.
                                    phone.rkCodeOneI420Frame(data, frameWidth, frameHeight, 0, false);
                                }
                                else{
                                    // PHONE devices use scaleFrame or convertFrame depending on
                                    // useYuvPath; every other device uses prepareFrame.
                                    if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE ) {
                                        if (useYuvPath) {
                                            scaleFrame(data);
                                        } else {
                                            convertFrame(data);
                                        }
                                    } else {
                                        prepareFrame(data);
                                    }
                                    drainEncoder();

                                    if (resolutionLevel != -1) {
                                        // A new level is applied only after a frame has been
                                        // encoded, so it takes effect from the next frame.
                                        updateResolution();
                                        resolutionLevel = -1;  // 恢复
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }catch( Throwable e ) {
                SystemUtils.logDebug("ttt==>" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
