/*
 * Captures the device screen through a MediaProjection and turns it into encoded video or a
 * one-off screenshot. Callers get the singleton, call attachContext and attachProjection, then
 * startCapture, since sizes are computed only once a context exists and capture will not start
 * without a projection. In handset mode an ImageReader receives RGBA frames; a background loop
 * converts them to I420 through the phone API and feeds AvcEncoder, or on telemedicine devices a
 * listener reads them. Otherwise the virtual display renders straight into a ScreenEncoder
 * surface. A pending-screenshot flag diverts the next acquired image into a bitmap posted on
 * MeetingMsgQueue.
 */
package app.audio;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.media.AvcEncoder;
import app.media.ScreenEncoder;
import app.model.MeetingTypes;
import app.model.ScreenSize;
import app.model.ServerStatus;
import app.util.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.SystemClock;

import com.branevia.api.jni.Absphone;

import java.nio.ByteBuffer;
import java.util.UUID;

public class ScreenRecorder {
    private static ScreenRecorder instance;
    private Context context;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private AvcEncoder encoder;
    private ScreenEncoder surfaceEncoder;
    /**
     * Last RGBA frame copied from the ImageReader plane; it is reallocated whenever a frame's byte
     * count differs, so its length matches the most recent frame.
     */
    private byte[] rawBuffer;
    private byte[] i420Buffer;
    /**
     * I420 frame handed to the encoder, sized by setupCapture at 1.5 bytes per pixel of the encode
     * size.
     */
    private byte[] frameBuffer;
    /**
     * Row length in pixels including the ImageReader's row padding; 0 means it is recomputed from
     * the next frame, which is how setupCapture forces a refresh after a resolution change.
     */
    private int strideWidth;
    private int captureWidth;
    private int captureHeight;
    private int encodeWidth;
    private int encodeHeight;
    private final Absphone phoneApi;
    /**
     * Set by requestScreenshot and cleared by whichever frame reader consumes it, so one image is
     * diverted per request.
     */
    private boolean screenshotPending = false;
    private boolean running = true;
    /**
     * Read once in the constructor and never reassigned, so the capture path startCapture chooses
     * is fixed for the life of the singleton.
     */
    private final boolean handsetMode;
    private final String TAG = "ScreenRecordEngine";
    private boolean logEnabled = true;

    /**
     * The bitmap width comes from the row stride rather than captureWidth so copyPixelsFromBuffer
     * consumes the padded rows exactly; the extra right-hand columns hold the padding bytes. The
     * bitmap is posted to the message queue with mode 0x8c.
     */
    private void sendScreenshot(Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowPadding = planes[0].getRowStride() - (pixelStride * captureWidth);
        int width = captureWidth + (rowPadding / pixelStride);
        Bitmap screenshotBitmap = Bitmap.createBitmap(width, captureHeight, Bitmap.Config.ARGB_8888);
        screenshotBitmap.copyPixelsFromBuffer(buffer);

        ServerStatus msg = new ServerStatus();
        msg.setMode(0x8c);
        msg.setData(screenshotBitmap);

        MeetingMsgQueue queue = MeetingMsgQueue.getInstance();
        queue.enqueue(msg);
    }

    /**
     * Listener callback used on telemedicine devices; it reads from the imageReader field rather
     * than the reader argument. A pending screenshot takes the image; otherwise the plane's bytes
     * are copied into rawBuffer and this method passes them no further. Exceptions are swallowed.
     */
    private void readLatestImage(ImageReader reader) {
        Image image;

        try {
            image = imageReader.acquireLatestImage();
            if (image == null) {
                return;
            } else if (screenshotPending) {
                screenshotPending = false;

                sendScreenshot(image);
                // Closed here because this branch returns before the close at the end; the reader
                // holds at most 15 images, and acquireLatestImage fails once all of them are held.
                image.close();
                return;
            } else {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                int bufferSize = buffer.remaining();
                if (rawBuffer.length != bufferSize) {
                    rawBuffer = new byte[bufferSize];
                }

                buffer.get(rawBuffer);
            }
            image.close();
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked lazy creation; the first call fixes handsetMode, because the constructor
     * reads it from MeetingController.
     */
    public static ScreenRecorder getInstance() {
        if (instance == null){
            synchronized (ScreenRecorder.class){
                if (instance == null){
                    instance = new ScreenRecorder();
                }
            }
        }

        return instance;
    }

    /**
     * The context is still null here, so setupCapture and updateCaptureSize return at once; only
     * the fixed 1280x720 telemedicine size takes effect, and other sizes come later from
     * attachContext.
     */
    private ScreenRecorder() {
        phoneApi = Absphone.getInstance();
        this.handsetMode = MeetingController.getInstance().isRecordingActive();

        if(AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            this.captureWidth = 1280;
            this.captureHeight = 720;
        } else if (this.handsetMode) {
            this.setupCapture();
        } else {
            this.updateCaptureSize();
        }

        // One-byte placeholder so the length comparison in the frame readers reallocates on the
        // first real frame.
        this.rawBuffer = new byte[1];
    }

    /**
     * Runs on its own thread for handset mode on non-telemedicine devices. Each pass takes the
     * newest image, copies its RGBA bytes, waits so frames are at least 66 ms apart (about 15 per
     * second), converts to I420 scaled to the encode size and encodes. An exception skips to the
     * next pass.
     */
    private void runCaptureLoop() {
        Image image = null;
        ByteBuffer buffer;
        long lastFrameTime = System.currentTimeMillis();

        while (running) {
            try {
                if (imageReader == null) {
                    continue;
                }

                image = imageReader.acquireLatestImage();
                if (image == null) {
                    // Short sleep so an idle reader is polled about every 10 ms.
                    SystemClock.sleep(10);
                    continue;
                } else if (screenshotPending) {
                    screenshotPending = false;
                    sendScreenshot(image);
                    image.close();
                    continue;
                } else {
                    Image.Plane[] planes = image.getPlanes();
                    buffer = planes[0].getBuffer();

                    // Calculate stride width on first frame
                    if (strideWidth == 0) {
                        // Example: captureWidth 720, pixelStride 4 and rowStride 2944 give
                        // rowPadding 64 bytes, which is 16 pixels, so strideWidth becomes 736 and
                        // the converter steps over the padding at each row's end.
                        int pixelStride = planes[0].getPixelStride();
                        int rowPadding = planes[0].getRowStride() - (pixelStride * captureWidth);
                        strideWidth = captureWidth + (rowPadding / pixelStride);
                        // frameBuffer is created by setupCapture, so its length already reflects
                        // the current encode size.
                        i420Buffer = new byte[frameBuffer.length];
                    }
                }

                // Copy buffer data
                int bufferSize = buffer.remaining();
                if (rawBuffer.length != bufferSize) {
                    rawBuffer = new byte[bufferSize];
                }
                buffer.get(rawBuffer);

                // Frame rate control
                long timeSinceLastFrame = System.currentTimeMillis() - lastFrameTime;
                // If 20 ms have passed since the previous frame, the loop sleeps 46 ms; after 66
                // ms or more it proceeds at once.
                if (timeSinceLastFrame <= 66) {
                    SystemClock.sleep(66 - timeSinceLastFrame);
                }
                // Taken after the sleep so the next interval is measured from when this frame was
                // actually processed.
                lastFrameTime = System.currentTimeMillis();

                // Convert RGBA to I420
                phoneApi.rgbaToI420(rawBuffer, i420Buffer, strideWidth, captureHeight, encodeWidth, encodeHeight);
                System.arraycopy(i420Buffer, 0, frameBuffer, 0, frameBuffer.length);

                // Encode frame
                encoder.encodeFrame(frameBuffer, encodeWidth, encodeHeight);
            } catch (Exception e) {
                continue;
            }

            try {
                image.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks for a key frame, then sets the flag read by runCaptureLoop and readLatestImage; in
     * non-handset mode no ImageReader is created, so the flag stays set.
     */
    public void requestScreenshot() {
        resetEncoders();
        screenshotPending = true;
    }

    /**
     * Must precede startCapture: in handset mode it computes capture and encode sizes and
     * allocates frameBuffer, while other modes only record the display size.
     */
    public void attachContext(Context context) {
        Logger.errorIf(logEnabled, TAG, "辅屏截图逻辑1");

        this.context = context;

        if(this.handsetMode) {
            this.setupCapture();
        } else {
            this.updateCaptureSize();
        }

    }

    public void attachProjection(MediaProjection mp) {
        Logger.errorIf(logEnabled, TAG, "辅屏截图逻辑2");

        this.mediaProjection = mp;
    }

    /**
     * Reads the display size and derives the encode size. If a capture width was already known and
     * the new width differs, the virtual display and reader are rebuilt at the new size through
     * mediaProjection, and strideWidth is reset so the loop recomputes it.
     */
    public void setupCapture() {
        if (null == this.context) {
            return;
        }
        ScreenSize screenSize = SystemUtils.getDisplayInfo(this.context);
        int captureWidth = screenSize.getWidth();
        int captureHeight = screenSize.getHeight();
        if (this.captureWidth != 0 && captureWidth != this.captureWidth) {
            //  分辨率改变了 重新初始化相关参数
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if(imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            this.captureWidth = captureWidth;
            this.captureHeight = captureHeight;
            this.strideWidth = 0;

            this.imageReader = ImageReader.newInstance(captureWidth, captureHeight, PixelFormat.RGBA_8888, 15);
            // A random suffix gives the rebuilt display a name distinct from the one created in
            // startCapture.
            String virtualFlag = "-display" + UUID.randomUUID().toString();
            this.virtualDisplay = this.mediaProjection.createVirtualDisplay(
                    virtualFlag,
                    this.captureWidth,
                    this.captureHeight,
                    1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        }

        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;

        // Integer division picks the shape: 2400x1080 gives 2, so encoding uses 1920x960, while
        // 1920x1080 gives 1 and keeps 1920x1080; portrait sizes mirror this.
        if (captureWidth > captureHeight) {
            //  横版屏幕
            if ((captureWidth / captureHeight) >= 2) {
                //  长条形屏幕（1080 * 540），编码格式改为 1920x960
                this.encodeWidth = 1920;
                this.encodeHeight = 960;
            } else {
                //  编码格式改为 1920x1080
                this.encodeWidth = 1920;
                this.encodeHeight = 1080;
            }
        } else {
            //  竖版屏幕
            if ((captureHeight / captureWidth) >= 2) {
                //  长条形屏幕（540 * 1080），编码格式改为 960x1920
                this.encodeWidth = 960;
                this.encodeHeight = 1920;
            } else {
                //  编码格式改为 1080x1920
                this.encodeWidth = 1080;
                this.encodeHeight = 1920;
            }
        }

        // I420 holds a full-size Y plane plus quarter-size U and V planes, so 1920x1080 needs
        // 3,110,400 bytes.
        this.frameBuffer = new byte[(int) (1.5 * (encodeWidth * encodeHeight))];
    }

    /**
     * Records only the display size, leaving encode size and frameBuffer untouched; non-handset
     * capture mirrors into ScreenEncoder at this size.
     */
    public void updateCaptureSize() {
        if (null == this.context) {
            return;
        }

        ScreenSize screenSize = SystemUtils.getDisplayInfo(this.context);
        int captureWidth = screenSize.getWidth();
        int captureHeight = screenSize.getHeight();

        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;
    }

    /**
     * Telemedicine and MT06 devices ask the phone API for an IDR frame; other devices ask each
     * encoder that currently exists for a key frame, so before startCapture or after stopCapture
     * nothing happens there.
     */
    public void resetEncoders() {
        if(AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) {
            phoneApi.rkRequestFrameIDR(1);
        } else {
            if (null != this.encoder) {
                this.encoder.requestKeyFrame();
            }

            if (null != this.surfaceEncoder) {
                this.surfaceEncoder.requestKeyFrame();
            }
        }
    }

    /**
     * Without a projection, running is cleared and nothing is created. Handset mode captures
     * through an ImageReader holding up to 15 images; other modes mirror the screen straight into
     * ScreenEncoder's input surface.
     */
    public void startCapture() {
        if (null == mediaProjection) {
            Logger.errorIf(logEnabled, TAG, "辅屏截图逻辑停止了1");

            this.running = false;
            return;
        }
        if (this.handsetMode) {
            Logger.errorIf(logEnabled, TAG, "辅屏截图手机逻辑3");

            if(AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
                phoneApi.rkCreateEncoder(captureWidth, captureHeight, 2048 * 1024, 1, false);

                // Setting strideWidth here means no first-frame stride calculation is needed for
                // this path.
                strideWidth = captureWidth;
            } else {
                this.encoder = new AvcEncoder();
            }

            // Set before the loop thread starts so runCaptureLoop does not exit on its first check
            // after an earlier stopCapture.
            this.running = true;

            imageReader = ImageReader.newInstance(captureWidth, captureHeight, PixelFormat.RGBA_8888, 15);
            String virtualFlag = "-display";
            virtualDisplay = mediaProjection.createVirtualDisplay(
                    virtualFlag,
                    captureWidth,
                    captureHeight,
                    1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
            if(AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
                Logger.errorIf(logEnabled, TAG, "辅屏截图逻辑4");

                imageReader.setOnImageAvailableListener(reader -> {
                    this.readLatestImage(reader);
                }, null);
            } else {
                Logger.errorIf(logEnabled, TAG, "辅屏截图逻辑5");

                new Thread(this::runCaptureLoop).start();
            }

        } else {
            Logger.errorIf(logEnabled, TAG, "辅屏截图非手机逻辑3");

            this.surfaceEncoder = new ScreenEncoder();
            this.surfaceEncoder.start();
            mediaProjection.createVirtualDisplay(
                    "-display",
                    captureWidth,
                    captureHeight,
                    1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    this.surfaceEncoder.getInputSurface(), null, null);
        }
    }

    /**
     * Clearing running ends runCaptureLoop at its next check; the projection is stopped and
     * dropped, so a later startCapture needs a new attachProjection.
     */
    public void stopCapture() {
        Logger.errorIf(logEnabled, TAG, "辅屏截图逻辑6");

        this.running = false;

        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }
        if (null != mediaProjection) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (null != encoder) {
            encoder.release();
            encoder = null;
        }
        if (null != surfaceEncoder) {
            surfaceEncoder.stop();
            surfaceEncoder = null;
        }
    }
}
