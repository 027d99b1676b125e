/*
 * Captures single screen frames through a MediaProjection: setProjection must be called before
 * start, which mirrors the screen into a 1920 by 1080 ImageReader and starts a polling thread.
 * That thread takes the latest image every 100 ms and, once requestFrame has set the flag, turns
 * one image into a Bitmap posted to MeetingMsgQueue. stop only clears running; the thread then
 * releases the reader and the projection and exits.
 */
package app.audio;

import app.model.ServerStatus;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.SystemClock;

import java.nio.ByteBuffer;

public class ScreenCapture {
    private static ScreenCapture instance;
    private boolean captureRequested = false;
    private boolean running = true;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private final int width = 1920;
    private final int height = 1080;

    private ScreenCapture()
    {
    }

    private void saveFrame(Image image)
    {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride   = planes[0].getRowStride();
        // Rows may carry padding, so the bitmap is widened to fit it: with rowStride 7808 and
        // pixelStride 4, padding is 7808 - 7680 = 128 bytes and the bitmap is 1952 pixels wide.
        int rowPadding  = rowStride - pixelStride * width;
        Bitmap bmp = Bitmap.createBitmap(width +rowPadding / pixelStride, height,Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        ServerStatus m = new ServerStatus();
        m.setMode(140);
        m.setData(bmp);
        MeetingMsgQueue.getInstance().enqueue(m);
    }

    public static ScreenCapture getInstance() {
        if(instance == null) {
            instance = new ScreenCapture();
        }
        return instance;
    }

    private void captureLoop()
    {
        while (true) {
            try {
                SystemClock.sleep(100);
                if (!running) {
                    SystemClock.sleep(500);
                    if(imageReader != null) {
                        imageReader.close();
                        imageReader = null;
                    }
                    if(mediaProjection != null) {
                        mediaProjection.stop();
                        mediaProjection = null;
                    }
                    return;
                }

                // Each image is closed after its pass so the reader's queue of up to 15 buffers
                // does not fill.
                Image img = imageReader.acquireLatestImage();
                if (img == null) {
                    continue;
                }
                if (captureRequested) {
                    captureRequested = false;
                    SystemClock.sleep(100);
                    saveFrame(img);
                }
                img.close();
            } catch (Exception ex) {
            }
        }
    }

    public void requestFrame()
    {
        // Several calls before the loop sees the flag still yield one frame.
        this.captureRequested = true;
    }

    public void setProjection(MediaProjection projection)
    {
        this.mediaProjection = projection;
    }

    public void start()
    {
        // Without a projection, start only leaves running false; a stop also clears the
        // projection, so it must be set again before the next start.
        if (mediaProjection == null) {
            running = false;
            return;
        }
        // 开启子线程
        running = true;
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 15);
        mediaProjection.createVirtualDisplay("-display",width, height,1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            imageReader.getSurface(), null, null);
        new Thread(this::captureLoop).start();
    }

    public void stop()
    {
        running = false;
    }
}
