/*
 * Feeds raw YUV frames to an Android MediaCodec H.264 encoder and sends the encoded packets
 * through Absphone. Callers push byte arrays with enqueueFrame, which copies each into a pooled
 * Frame and puts it on a bounded queue. The codec's asynchronous callback takes one queued frame
 * per input buffer, copies it in and frees the frame. On the output side it keeps the codec config
 * data, puts it in front of each key frame, and sends every other packet unless the connection
 * mode is IDLE. configure sizes the buffers, reads the meeting settings and builds the codec,
 * while applyResolution maps a resolution code to a frame size and rebuilds the codec when size or
 * bitrate change.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.branevia.api.jni.Absphone;
import com.branevia.api.media.opengles.GLFrameSurface;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.model.DeviceConfig;
import app.model.MeetingTypes.CameraFacing;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.DeviceModel;
import app.model.MeetingTypes.Rotation;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class H264Encoder implements Runnable {

    /**
     * Used both to pick the encoder and to build its MediaFormat.
     */
    private static final String MIME_TYPE = "video/avc";
    /**
     * configure builds one more pooled frame than the queue can hold, so 11 frames for 10 queue
     * slots.
     */
    private static final int QUEUE_CAPACITY = 10;
    /**
     * Standard size of each pooled frame's array; obtainFrame gives a larger frame its own array,
     * and returnToPool swaps that back for a standard one.
     */
    private static final int MAX_FRAME_BYTES = 4608000;

    private MeetingController session;

    private MediaCodec codec;
    private GLFrameSurface surface;
    private Absphone phone;

    private Thread thread;

    /**
     * -1 is not one of the codes applyResolution knows, so until setResolution is called
     * applyResolution returns without change.
     */
    private int resolution = -1;
    private int frameWidth;
    private int frameHeight;
    private int bitrate;

    /**
     * A frame whose length is 0 is free. configure replaces this list, so the lock object in
     * returnToPool and obtainFrame changes with it.
     */
    private List<Frame> framePool;
    /**
     * Holds the codec config bytes followed by a key frame, so both go out in one send.
     */
    private byte[] packetBuffer;
    private byte[] outputBuffer;
    private byte[] rotateBuffer;
    private byte[] mirrorBuffer;
    private byte[] fhdBuffer;

    private int ySize;
    private int chromaSize;
    private int frameSize;
    private int fhdYSize;
    private int fhdChromaSize;
    private int fhdFrameSize;

    /**
     * Stays true only when the YUV420 planar setup in createEncoder succeeded; setRotation reads
     * it to pick 270 or 90 for the front camera.
     */
    private Frame lastFrame;
    private int rotation = 0;
    /**
     * Byte count of the config data in codecConfig, needed because codecConfig is allocated larger
     * than the data.
     */
    private int csdSize;
    private boolean encoderReady;
    private boolean running = false;
    private boolean fullScreen = false;
    private boolean rotate180 = false;
    private boolean mirror = false;
    private boolean frontCamera;
    private byte[] codecConfig;
    private CameraFacing cameraFacing;
    private ConnectionProtocol connectionMode;
    private ArrayBlockingQueue<Frame> frameQueue;

    /**
     * Drives the encoder in asynchronous mode: input buffers are filled from frameQueue and output
     * buffers are sent out.
     */
    private MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(final MediaCodec mc, final int inputBufferId) {
            try {
                final ByteBuffer inputBuffer = mc.getInputBuffer(inputBufferId);
                inputBuffer.clear();

                Frame frame = null;
                // poll returns null when the queue is empty, which leaves frame null and gives an
                // empty input buffer.
                if (!frameQueue.isEmpty()) frame = frameQueue.poll();

                int frameBytes = 0;
                if (frame != null) {
                    final int length = frame.getLength();

                    // A frame too large for the codec buffer is dropped: frameBytes stays 0 but
                    // the frame is still freed below.
                    if (length <= inputBuffer.remaining()) {
                        inputBuffer.put(frame.getData(), 0, length);
                        frameBytes = length;
                    }

                    // The bytes are copied into the codec buffer when they fit, so the frame can
                    // be freed right away.
                    returnToPool(frame);
                }

                // Every input buffer is handed back, even with 0 bytes, so the codec keeps asking
                // for input; timestamp and flags are both 0.
                mc.queueInputBuffer(inputBufferId, 0, frameBytes,  0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOutputBufferAvailable(final MediaCodec mc, final int outputBufferId, final MediaCodec.BufferInfo info) {
            final ByteBuffer outputBuffer = mc.getOutputBuffer(outputBufferId);

            // Copies the packet out of the codec buffer so the buffer can be released below.
            final byte[] data = new byte[info.size];
            outputBuffer.get(data);

            // Flags are compared with ==, so a buffer counts as config or key frame only when that
            // is its single flag; anything else goes to the last branch.
            if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                // Kept and not sent now; it goes out with every later key frame.
                csdSize = info.size;
                codecConfig = data;

            } else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                // Key frames are sent with the codec config data in front of them
                System.arraycopy(codecConfig, 0, packetBuffer, 0, csdSize);
                // Example: with 30 bytes of config and a 5000 byte key frame, config fills
                // packetBuffer 0 to 29 and the frame starts at 30, giving 5030 bytes.
                System.arraycopy(data, 0, packetBuffer, csdSize, data.length);

                final int keyFrameLength = data.length + csdSize;

                // In IDLE mode nothing is sent, but the output buffer is still released below.
                if (connectionMode != ConnectionProtocol.IDLE)
                    phone.sendH264VideoFrame(packetBuffer, keyFrameLength, 0);

            } else {
                if (connectionMode != ConnectionProtocol.IDLE)
                    phone.sendH264VideoFrame(data, data.length, 0);
            }

            // Returns the buffer to the codec; without this it runs out of output buffers and
            // stops producing packets.
            mc.releaseOutputBuffer(outputBufferId, false);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {

        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {

        }
    };

    /**
     * Builds the pool, queue and codec right away through configure; frontCamera must be set first
     * because configure and createEncoder read it.
     */
    public H264Encoder(final int x, final int y, final int bitrate, final boolean frontCamera) {

        this.phone = Absphone.getInstance();

        this.frontCamera = frontCamera;

        configure(x, y, bitrate);
    }


    private void returnToPool(final Frame frame) {
        // The pool is guarded by the current pool list. A frame whose length is 0 is free, so
        // setting the length to 0 is what returns it to the pool.
        synchronized (framePool) {
            // An oversized array is replaced by a standard one, so the pool does not keep large
            // arrays. Example: a 5,000,000 byte frame gets a new 4,608,000 byte array.
            if (frame.getLength() > MAX_FRAME_BYTES)
                frame.setData(new byte[MAX_FRAME_BYTES]);

            frame.setLength(0);
        }
    }

    /**
     * Claims the first free frame by setting its length to size, and returns null when every
     * pooled frame is in use.
     */
    private Frame obtainFrame(final int size) {
        synchronized (framePool) {
            for (final Frame frame : framePool) {
                if (frame.getLength() == 0) {
                    // Example: size 5,000,000 exceeds the standard size, so the frame gets a new
                    // 5,000,000 byte array before use.
                    if (size > MAX_FRAME_BYTES)
                        frame.setData(new byte[size]);

                    frame.setLength(size);
                    return frame;
                }
            }
        }

        return null;
    }

    /**
     * On most devices this asks the running codec for a sync frame soon; with no codec it does
     * nothing. TELEMEDICINE and MT06 ask Absphone instead.
     */
    public void requestKeyFrame() {
        if (AppConstants.ServerConfig.deviceType != DeviceModel.TELEMEDICINE && AppConstants.ServerConfig.deviceType != DeviceModel.MT06) {
            if (codec == null)
                return;

            try {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                codec.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            phone.rkRequestFrameIDR(0);
        }
    }

    /**
     * Example: resolution 1024 gives 1280x720 at 1024 * 1024 = 1048576 bit/s; if the encoder
     * already has those values nothing happens, otherwise it is rebuilt.
     */
    private void applyResolution() {
        int width;
        int height;

        // Codes not listed in any branch, including -1, leave the encoder as it is.
        if (resolution == 64 || resolution == 128 || resolution == 256 || resolution == 256 + 128) {
            width = 352;
            height = 288;
        } else if (resolution == 512 || resolution == 512 + 256) {
            width = 704;
            height = 576;
        } else if (resolution == 1024 || resolution == 1024 + 256 || resolution == 1024 + 512 || resolution == 1024 + 768) {
            width = 1280;
            height = 720;
        } else if (resolution == 2048 || resolution == 2048 + 512 || resolution == 2048 + 1024 || resolution == 2048 + 1024 + 512
                || resolution == 4096 || resolution == 4096 + 1024 || resolution == 4096 + 2048 || resolution == 4096 + 2048 + 1024
                || resolution == 8192) {
            width = 1920;
            height = 1080;
        } else {
            return;
        }
        // Bitrate is always the code times 1024, so code 512 means 524288 bit/s.
        if (width == frameWidth && height == frameHeight && bitrate == (resolution * 1024))
            return;

        // The old codec is stopped before configure replaces it, and the key frame is requested
        // after, so the new codec is the one asked. configure also builds a new pool and queue, so
        // frames queued before are dropped.
        releaseCodec();
        configure(width, height, resolution * 1024);
        requestKeyFrame();
    }

    /**
     * Sets 30 frames per second and a key frame every 3 seconds; front camera encoders also get
     * High profile at level 4.
     */
    private synchronized void createEncoder() {
        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, frameWidth, frameHeight);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
            if (frontCamera) {
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);
            }
            // H323 calls use constant bitrate; every other mode uses variable bitrate.
            if (connectionMode == ConnectionProtocol.H323) {
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            } else {
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            }

            // Set before configure, as MediaCodec requires for asynchronous mode.
            codec.setCallback(codecCallback);

            // MT03 and MT03B use the surface color format, while others try YUV420 planar first
            // and fall back to semi-planar.
            if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == DeviceModel.MT03B) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
            } else {
                try {
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // Set before start, so if start throws the catch resets it to false and the
                    // semi-planar setup is tried.
                    encoderReady = true;
                    codec.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        encoderReady = false;
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        codec.start();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also clears the full screen, rotate and mirror flags; codec is set to null in finally, so
     * later calls see no codec even if stop or release throws.
     */
    private void releaseCodec() {
        fullScreen = false;
        rotate180 = false;
        mirror = false;

        if (codec == null)
            return;

        try {
            codec.stop();
            codec.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            codec = null;
        }
    }

    /**
     * Maps the device rotation to an encode angle: ROTATION0 gives 270 for a front camera with
     * planar input, else 90; ROTATION90 gives 0, ROTATION180 gives 270, any other gives 180.
     * session is set here because configure reaches that step for every device that gets past the
     * first check.
     */
    public void setRotation(Rotation rotation) {
        if (AppConstants.ServerConfig.deviceType == DeviceModel.TELEMEDICINE || AppConstants.ServerConfig.deviceType == DeviceModel.MT06) return;

        // Only encoders built with frontCamera true follow rotation.
        if (!frontCamera) return;

        if (rotation == Rotation.ROTATION0) {
            if (session.getConfigFile().getCameraDir() == CameraFacing.FRONT) {
                if (encoderReady) {
                    this.rotation = 270;
                } else {
                    this.rotation = 90;
                }
            } else {
                this.rotation = 90;
            }
        } else if (rotation == Rotation.ROTATION90) {
            this.rotation = 0;
        } else if (rotation == Rotation.ROTATION180) {
            this.rotation = 270;
        } else {
            this.rotation = 180;
        }
    }

    /**
     * Marks every pooled frame free by setting its length to 0.
     */
    private void clearFrames() {
        synchronized (framePool) {
            for (Frame frame : framePool) {
                if (frame.getLength() == 0) continue;
                frame.setLength(0);
            }
        }
    }

    /**
     * Only stores the code; applyResolution reads it later.
     */
    public void setResolution(int res) {
        this.resolution = res;
    }

    /**
     * Shrinks the preview to 1x1 pixel instead of removing it. The cast needs the surface to sit
     * in a RelativeLayout.
     */
    public void minimizePreview() {
        fullScreen = false;
        if (surface != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surface.getLayoutParams();
            params.width = 1;
            params.height = 1;
            surface.setLayoutParams(params);
            surface.invalidate();
        }
    }

    /**
     * A key frame is asked for first, so the full screen view starts from a complete picture.
     */
    public void showFullScreen() {
        requestKeyFrame();
        fullScreen = true;
        if (surface != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surface.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(params);
            surface.invalidate();
        }
    }

    /**
     * Must run before any frame is queued, since it builds the queue and the pool.
     */
    private void configure(int width, int height, int bitrate) {
        frameWidth = width;
        frameHeight = height;

        frameQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
        framePool = new ArrayList<>();
        for (int i = 0; i < QUEUE_CAPACITY + 1; i++) {
            Frame frame = new Frame();
            frame.setData(new byte[MAX_FRAME_BYTES]);
            frame.setIndex(i);

            framePool.add(frame);
        }

        // TELEMEDICINE and MT06 stop here: they get a pool and queue but no bitrate, buffers or
        // codec.
        if (AppConstants.ServerConfig.deviceType == DeviceModel.TELEMEDICINE || AppConstants.ServerConfig.deviceType == DeviceModel.MT06) {
            return;
        }

        this.bitrate = bitrate;

        // I420 sizes: a full Y plane plus two quarter size chroma planes. Example: 1280x720 gives
        // 921600, 230400 and 1382400 bytes.
        ySize = frameWidth * frameHeight;
        chromaSize = ySize / 4;
        frameSize = ySize * 3 / 2;

        outputBuffer = new byte[frameSize];

        rotateBuffer = new byte[frameSize];
        mirrorBuffer = new byte[frameSize];

        // Only MT03 and MT03B get the 1920x1080 buffer used to scale full size frames down.
        if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == DeviceModel.MT03B) {
            fhdYSize = 1920 * 1080;
            fhdChromaSize = fhdYSize / 4;

            fhdFrameSize = fhdYSize * 3 / 2;

            fhdBuffer = new byte[fhdFrameSize];
        }
        // Both buffers are 1920 * 1080 bytes whatever the frame size.
        codecConfig = new byte[1920 * 1080];
        packetBuffer = new byte[1920 * 1080];

        session = MeetingController.getInstance();

        DeviceConfig config = session.getConfigFile();
        // An encoder built for the back camera always records BACK, ignoring the config.
        cameraFacing = frontCamera ? config.getCameraDir() : CameraFacing.BACK;
        rotate180 = config.getInversion();
        mirror = config.getMirror();
        // Read before createEncoder on the next line, which uses it to choose the bitrate mode.
        connectionMode = session.getConferenceType();

        createEncoder();
    }

    public void setCameraFacing(CameraFacing cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void setSurface(GLFrameSurface surface) {
        this.surface = surface;
    }

    /**
     * When the queue is full the oldest frame is dropped, so the newest frames are kept.
     */
    public void enqueueFrame(byte buffer[]) {
        if (buffer == null)
            return;

        if (frameQueue.size() >= QUEUE_CAPACITY) {
            // The dropped frame goes back to the pool so it can be reused
            Frame dropped = frameQueue.poll();
            if (dropped != null) returnToPool(dropped);
        }

        Frame frame = obtainFrame(buffer.length);
        // obtainFrame made the frame's array at least buffer.length long, so the copy fits.
        System.arraycopy(buffer, 0, frame.getData(), 0, buffer.length);

        frameQueue.add(frame);
    }

    /**
     * Turns a camera frame into I420 in outputBuffer, swapping the two chroma planes and applying
     * rotation and mirroring when set.
     */
    private void convertFrame(final byte buffer[]) {
        if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == DeviceModel.MT03B) {
            // This branch runs only when neither dimension matches 1080p; the input is read as a
            // 1920x1080 frame.
            if (frameWidth != 1920 && frameHeight != 1080) {
                // Copy the 1080p frame with the U and V planes swapped, then scale it down
                System.arraycopy(buffer,0, fhdBuffer,0,fhdYSize);
                System.arraycopy(buffer, fhdYSize + fhdChromaSize, fhdBuffer, fhdYSize, fhdChromaSize);
                System.arraycopy(buffer, fhdYSize, fhdBuffer, fhdYSize + fhdChromaSize, fhdChromaSize);

                if (rotate180 || mirror) {
                    // Scaling goes first, so rotation and mirroring work at the encoder's frame
                    // size.
                    phone.i420Scale(fhdBuffer, rotateBuffer, 1920, 1080, frameWidth, frameHeight);

                    if (rotate180) {
                        if (mirror) {
                            // With both flags the frame goes rotateBuffer to mirrorBuffer to
                            // outputBuffer, one step per buffer, so no step reads and writes the
                            // same array.
                            phone.rotateI420(rotateBuffer, mirrorBuffer, frameWidth, frameHeight, 180, false);
                            phone.mirrorI420(mirrorBuffer, outputBuffer, frameWidth, frameHeight);
                        } else {
                            phone.rotateI420(rotateBuffer, outputBuffer, frameWidth, frameHeight, 180, false);
                        }
                    } else if (mirror) {
                        phone.mirrorI420(rotateBuffer, outputBuffer, frameWidth, frameHeight);
                    }
                } else {
                    phone.i420Scale(fhdBuffer, outputBuffer, 1920, 1080, frameWidth, frameHeight);
                }

                return;
            }
        }

        // With rotate180 or mirror set, the swapped copy goes to rotateBuffer first, so the next
        // steps read from there and write to outputBuffer.
        if (rotate180 || mirror) {
            // Copy with the U and V planes swapped
            System.arraycopy(buffer, 0, rotateBuffer, 0, ySize);
            System.arraycopy(buffer, ySize + chromaSize, rotateBuffer, ySize, chromaSize);
            System.arraycopy(buffer, ySize, rotateBuffer, ySize + chromaSize, chromaSize);

            if (rotate180) {
                if (mirror) {
                    phone.rotateI420(rotateBuffer, mirrorBuffer, frameWidth, frameHeight, 180, false);
                    phone.mirrorI420(mirrorBuffer, outputBuffer, frameWidth, frameHeight);
                } else {
                    phone.rotateI420(rotateBuffer, outputBuffer, frameWidth, frameHeight, 180, false);
                }
            } else if (mirror) {
                phone.mirrorI420(rotateBuffer, outputBuffer, frameWidth, frameHeight);
            }

            return;
        }

        // Without rotate180 or mirror set, the plane swap alone writes outputBuffer.
        System.arraycopy(buffer, 0, outputBuffer, 0, ySize);
        System.arraycopy(buffer, ySize +  chromaSize, outputBuffer, ySize, chromaSize);
        System.arraycopy(buffer, ySize, outputBuffer, ySize +  chromaSize, chromaSize);
    }

    /**
     * A new thread is made each call; run only sets running, so frame work happens in
     * codecCallback.
     */
    public void start() {
        running = true;

        thread = new Thread(this);
        thread.start();
    }

    /**
     * Releases the codec before interrupting the thread; the pool and queue stay.
     */
    public void stop() {
        running = false;
        fullScreen = false;

        releaseCodec();
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public void run() {
        running = true;
    }

    /**
     * Pooled holder for one frame: data may be longer than the frame, length is the byte count in
     * use, and 0 means free. index is the frame's position in the pool, set by configure.
     */
    public class Frame {

        private byte[] data;
        private int index = 0;
        private int length = 0;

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

        public void setLength(int length) {
            this.length = length;
        }

        public int getLength() {
            return length;
        }
    }
}
