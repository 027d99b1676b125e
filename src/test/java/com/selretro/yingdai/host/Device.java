package com.selretro.yingdai.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Parts of a device that Robolectric does not play, for the test host: its H.264 encoder (jcodec's), its camera
 * recorder, which writes real clips, its virtual displays, which the host draws the screen into, and its image
 * readers, which take those frames. Use the shadows with @Config(shadows = {Device.Recorder.class, Device.Displays.class,
 * Device.Readers.class, Device.Images.class}) and @GraphicsMode(NATIVE).
 */
public final class Device {
    private Device() {
    }

    /** The device's H.264 encoder: I420 frames in, Annex B NAL units out (each key frame with its SPS and PPS). */
    public static final class Avc {
        private final H264Encoder encoder = H264Encoder.createH264Encoder();
        private final Picture picture;
        private final ByteBuffer scratch;

        public Avc(int width, int height) {
            picture = Picture.create(width, height, ColorSpace.YUV420J);
            // One encoded frame must fit in width * height * 2 bytes, which is 614400 for 640x480.
            scratch = ByteBuffer.allocate(width * height * 2);
        }

        /** Encodes the I420 frame (Y, then U, then V) at the buffer's position into out. */
        public void encode(ByteBuffer i420, ByteBuffer out) {
            for (int p = 0; p < 3; p++) {
                byte[] plane = picture.getPlaneData(p);
                // jcodec's YUV420J planes hold signed samples, so each byte is shifted down by
                // 128: 128 becomes 0 and 255 becomes 127. The buffer must hold the three planes of
                // a full frame.
                for (int i = 0; i < plane.length; i++) plane[i] = (byte) ((i420.get() & 0xff) - 128);
            }
            scratch.clear();
            out.put(encoder.encodeFrame(picture, scratch).getData());
        }
    }

    /**
     * The camera recorder: Robolectric's keeps the settings and writes nothing; as a device's, stop() writes what was
     * recorded since start() to the output file that the app gave: an MP4 with an H.264 track of the video size and
     * frame rate set, a frame for each frame time that passed (the camera here sees a plain grey picture).
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.elapsedRealtime();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // The clip is as long as the time since start(), with at least one frame; multiplying
            // before dividing keeps precision. For example, 2500 ms at 30 fps gives 75 frames, and
            // anything under 34 ms still gives 1.
            long frames = Math.max(1, (SystemClock.elapsedRealtime() - started) * getVideoFrameRate() / 1000);
            int w = getVideoWidth(), h = getVideoHeight();
            Avc avc = new Avc(w, h);
            avc.encoder.setKeyInterval(1); // every frame a key frame: isoparser's MP4 builder needs two to write a track
            // An I420 frame is w * h * 3 / 2 bytes, 460800 for 640x480. Every sample at 128 gives
            // the grey picture.
            ByteBuffer grey = ByteBuffer.allocate(w * h * 3 / 2);
            while (grey.hasRemaining()) grey.put((byte) 128);
            ByteBuffer frame = ByteBuffer.allocate(w * h * 2);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (int i = 0; i < frames; i++) {
                // Each frame encodes the same grey buffer again from its start.
                grey.rewind();
                frame.clear();
                avc.encode(grey, frame);
                stream.write(frame.array(), 0, frame.position());
            }
            Movie movie = new Movie();
            try (FileChannel out = new FileOutputStream(getOutputPath()).getChannel()) {
                // The timescale is the frame rate and each sample lasts 1 tick, so each frame
                // lasts 1/fps of a second.
                movie.addTrack(new H264TrackImpl(new MemoryDataSourceImpl(stream.toByteArray()), "eng", getVideoFrameRate(), 1));
                Container mp4 = new DefaultMp4Builder().build(movie);
                mp4.writeContainer(out);
            } catch (IOException e) {
                // stop() declares no checked exception, so a write failure is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The virtual displays: each one made (a screen capture's, through MediaProjection) is kept until the host releases it. */
    @Implements(value = VirtualDisplay.class, isInAndroidSdk = false)
    public static class Displays {
        /**
         * The list is static, so it lasts across tests until reset() empties it.
         */
        static final List<VirtualDisplay> made = new CopyOnWriteArrayList<>();
        @RealObject
        private VirtualDisplay real;

        @Implementation
        protected void __constructor__(DisplayManagerGlobal global, Display display, IVirtualDisplayCallback token, Surface surface) {
            // The real constructor runs first, so the display is fully built before the host can
            // see it.
            Shadow.invokeConstructor(VirtualDisplay.class, real, ClassParameter.from(DisplayManagerGlobal.class, global),
                    ClassParameter.from(Display.class, display), ClassParameter.from(IVirtualDisplayCallback.class, token),
                    ClassParameter.from(Surface.class, surface));
            made.add(real);
        }

        @Resetter
        public static void reset() {
            made.clear();
        }
    }

    /**
     * The image readers: Robolectric's native ones at this SDK hand out an image on every acquire, without the pixels
     * drawn. As a device's, the reader's surface takes frames drawn on its canvas, keeps the newest up to the reader's
     * maximum, and each acquire takes the oldest, its RGBA pixels as the image's plane.
     */
    @Implements(value = ImageReader.class, isInAndroidSdk = false)
    public static class Readers {
        private final Deque<byte[]> frames = new ArrayDeque<>();
        private Surface surface;
        @RealObject
        private ImageReader real;

        /**
         * The native calls are stubbed out, so no native reader exists and frames come only from
         * the deque.
         */
        @Implementation
        protected static void nativeClassInit() {
        }

        @Implementation
        protected void nativeInit(Object self, int w, int h, int maxImages, long usage, int format, int dataSpace) {
        }

        @Implementation
        protected Surface nativeGetSurface() {
            // The surface is made on first use, and every later call returns the same one.
            if (surface == null) surface = new Surface() {
                private Bitmap screen;

                @Override
                public Canvas lockCanvas(Rect dirty) {
                    // The bitmap is made on the first lock and kept, so parts not redrawn still
                    // show the previous frame.
                    if (screen == null) screen = Bitmap.createBitmap(real.getWidth(), real.getHeight(), Bitmap.Config.ARGB_8888);
                    return new Canvas(screen);
                }

                @Override
                public void unlockCanvasAndPost(Canvas canvas) {
                    // Each post stores its own copy, so later drawing does not change a queued
                    // frame.
                    ByteBuffer pixels = ByteBuffer.allocate(screen.getByteCount());
                    screen.copyPixelsToBuffer(pixels);
                    // Posting and acquiring share the deque, and both take its lock.
                    synchronized (frames) {
                        // When the queue is full, the oldest frame is dropped: with a maximum of 2
                        // and A and B queued, posting C leaves B and C.
                        if (frames.size() == real.getMaxImages()) frames.poll();
                        frames.add(pixels.array());
                    }
                }

                @Override
                public boolean isValid() {
                    // Validity follows the reader's own mIsReaderValid field.
                    return ReflectionHelpers.getField(real, "mIsReaderValid");
                }
            };
            return surface;
        }

        @Implementation
        protected int nativeImageSetup(Image image) {
            synchronized (frames) {
                if (frames.isEmpty()) return 1; // no buffer
                ((Images) Shadow.extract(image)).pixels = frames.poll();
                return 0;
            }
        }
    }

    /** The images of those readers: one RGBA plane of the frame's pixels. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Images {
        private byte[] pixels;
        @RealObject
        private Image real;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // this$0 is the ImageReader that encloses this SurfaceImage.
            ImageReader reader = ReflectionHelpers.getField(real, "this$0");
            Class<?> plane = ReflectionHelpers.loadClass(Image.class.getClassLoader(), "android.media.ImageReader$SurfaceImage$SurfacePlane");
            // The plane is RGBA, so the pixel stride is 4 and the row stride is width * 4, which
            // is 2880 for width 720. The frame's array is wrapped, not copied.
            return new Image.Plane[]{(Image.Plane) ReflectionHelpers.callConstructor(plane, ClassParameter.from(real.getClass(), real),
                    ClassParameter.from(int.class, reader.getWidth() * 4), ClassParameter.from(int.class, 4),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(pixels)))};
        }
    }
}
