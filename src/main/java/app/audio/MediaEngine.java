/*
 * A singleton that ties the Android camera to a local video encoder and routes incoming audio and
 * video to decoders or to a grid of VCS video windows. Setup calls choose the mode: startNoVcs for
 * H323, startVcs or startTelemedicine for VCS, setLocalPreview for LIVE, and initPreview or
 * initTexturePreview for preview only. Each one stores views, creates decoders and, through
 * bindSurfaces, opens the camera. The frame callbacks then dispatch on videoMode. The prepared
 * flag stops video delivery while openWindow, closeWindow, swapWindows and the layout changers
 * move window handles in the static videoWindows list. release() tears the engine down and
 * restores the default field values.
 */
package app.audio;

import app.conference.MeetingController;
import app.callback.VideoFrameSink;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.media.AudioCapture;
import app.media.AudioCapture2;
import app.media.AudioPlayer;
import app.media.AudioPlayer2;
import app.media.VideoDecoder;
import app.media.VideoEncoder;
import app.model.CaptionConfig;
import app.model.ImageSettings;
import app.model.DeviceConfig;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.MeetingTypes.AudioSource;
import app.model.MeetingTypes.CameraControl;
import app.model.MeetingTypes.CameraFacing;
import app.model.MeetingTypes.ColorName;
import app.model.MeetingTypes.CornerPosition;
import app.model.MeetingTypes.InputSource;
import app.model.MeetingTypes.LayoutType;
import app.model.MeetingTypes.OperationResult;
import app.model.MeetingTypes.Platform;
import app.model.MeetingTypes.Resolution;
import app.model.MeetingTypes.Rotation;
import app.model.MeetingTypes.SourceType;
import app.model.MeetingTypes.SplitMode;
import app.model.MeetingTypes.ToggleAction;
import app.model.MeetingTypes.VcsLayout;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.ScreenSize;
import app.model.ServerStatus;
import app.model.VideoViewHolder;
import app.model.VideoWindow;
import app.model.WindowParams;
import app.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.api.engine.AudioEngine;
import com.branevia.api.jni.Absphone;
import com.branevia.api.media.opengles.GLFrameSurface;
import com.branevia.api.model.ITCMember;
import com.branevia.components.NoVideoMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The engine is registered as the SurfaceHolder callback and the TextureView listener of the local
 * preview, so creating or resizing the preview surface reopens the camera. It is also the
 * VideoFrameSink that receives decoded audio and video, and, on PHONE devices, the orientation
 * sensor listener. Many methods choose a per-device path from
 * AppConstants.ServerConfig.deviceType.
 */
public class MediaEngine implements SurfaceHolder.Callback, VideoFrameSink,
        SensorEventListener, TextureView.SurfaceTextureListener {

    /**
     * Offset used for LAYOUT1 when searching for a free window. openWindow and fillAutoLayout then
     * start at index mainWindowCount + 1 instead of 1. That is index 7 on most devices (6 + 1) and
     * index 5 on TELEMEDICINE (4 + 1). The value is fixed when the class loads.
     */
    private static final int mainWindowCount = AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE ? 4 : 6;

    /**
     * Size of the last auxiliary frame that was tracked. onVideoFrame compares each tracked aux
     * frame with it and enqueues a mode 147 status message when width or height changes. release()
     * replaces it with a fresh ScreenSize, so the first aux frame after a restart always counts as
     * a change.
     */
    private ScreenSize videoSize = new ScreenSize();

    public ToggleAction getPreviewState() {
        return this.previewState;
    }

    /**
     * Window count per VcsLayout, indexed by the layout ordinal. The enum order must match this
     * table, and ordinals must stay below 8. Slot 0 holds the local main stream, so a value of 4
     * leaves indices 1 to 3 for remote streams. getWindowCount overrides LAYOUT1 to 2, but
     * openWindow and changeLayout read the table directly.
     */
    private final static int[] layoutWindowCounts = new int[]{2, 8, 3, 4, 5, 6, 4, 3};

    /**
     * H323 main-stream decoder (sourceType 0) drawing onto the preview surface. Only the
     * surfaceCreated callback registered in startNoVcs creates it, so it is null until that
     * surface exists. Frames that arrive earlier are skipped by the null checks in onVideoFrame.
     */
    private VideoDecoder mainRenderer;

    /**
     * H323 auxiliary decoder for the local sender (senderId -1) in aux layouts LAYOUT4 and
     * LAYOUT6. startNoVcs creates it only when it is given a local SurfaceView.
     */
    private VideoDecoder localRenderer;

    /**
     * H323 auxiliary decoder for remote content. On PHONE and MT06 every aux frame goes here. On
     * other devices it gets only senderId 1 frames in aux layouts LAYOUT3 and LAYOUT5.
     */
    private VideoDecoder remoteRenderer;

    /**
     * Decoder for LIVE mode only, bound to the SurfaceView given to setLocalPreview.
     */
    private VideoDecoder liveRenderer;

    /**
     * Overlay decoder that receives auxiliary content. setVideoSource collapses its view to 1x1
     * pixels or stretches it to MATCH_PARENT to hide or show it.
     */
    private VideoDecoder overlayRenderer;

    /**
     * Preview view given to startNoVcs, whose surface backs mainRenderer. In startTelemedicine it
     * holds the view whose surface is passed to rkSetRenderSurface.
     */
    private SurfaceView encodeSurfaceView;

    /**
     * Surface read from encodeSurfaceView's holder in startNoVcs. It is reused when mainRenderer
     * is built in surfaceCreated.
     */
    private Surface encodeSurface;

    /**
     * Lazily created by getInstance. The constructor is private, so getInstance is the only way to
     * obtain the engine.
     */
    private static MediaEngine instance;

    private MeetingController conference;

    private Absphone absphone;

    private MeetingMsgQueue msgQueue;

    private Activity activity;

    private SurfaceView surfaceView;

    /**
     * Local preview target. When it is set, the camera renders into its SurfaceTexture and,
     * outside H323, orientation is applied by rotating this view. When it is null, surfaceView's
     * holder receives the preview instead.
     */
    private TextureView textureView;

    /**
     * Encoder fed by the preview callback. startCamera creates it once and keeps it when the
     * camera is reopened. Only closeLocalEncoder, called from releaseViews and release, discards
     * it.
     */
    private VideoEncoder localEncoder;

    /**
     * Scratch buffer of 1800 * 1920 = 3,456,000 bytes. onLiveVideoFrame copies outgoing H.264 data
     * into it outside LIVE mode, so a frame length must never exceed this size.
     */
    private final byte[] h264Buffer = new byte[1800 * 1920];

    /**
     * Capture size chosen by chooseResolution from the configured bandwidth and the camera's
     * supported sizes. It sizes the encoder, the no-video frame and the hardware encoder, and
     * getPreviewSize exposes it.
     */
    private int previewWidth;

    private int previewHeight;

    private final String tag = "MediaEngine";

    /**
     * Switch for the conditional log calls made through Logger.errorIf and Logger.debugIf.
     */
    private boolean openLog = true;

    /**
     * Id of this terminal, or -1 while unknown. startVcs and startTelemedicine poll for it,
     * openWindow retries once after a one second sleep, and release() resets it. VCS frames with
     * senderId -1 are mapped to it.
     */
    private long localTerminalId = -1;

    /**
     * Member id whose auxiliary stream is tracked for size changes in VCS mode. changeToLayout6
     * also uses it to pick which member gets the aux window.
     */
    private long auxId;

    /**
     * The single open camera, or null. startCamera, changeCamera, onCameraError and closeCamera
     * replace or release it, and most camera methods return early while it is null.
     */
    private Camera camera;

    /**
     * When START, on devices other than PHONE and MT06, onVideoFrame drops all frames unless
     * videoSource is AUX. setCaptureState writes it and stops decoders when it becomes START.
     */
    private ToggleAction previewState = ToggleAction.STOP;

    /**
     * Current window layout. The default depends on the device: LAYOUT3 for TELEMEDICINE and
     * LAYOUT2 otherwise. release() restores the same default.
     */
    private VcsLayout layout = AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE ? VcsLayout.LAYOUT3 : VcsLayout.LAYOUT2;

    /**
     * Caption settings read in startVcs and startTelemedicine. openWindow and initWindows
     * dereference it, so they must run after one of those calls.
     */
    private CaptionConfig captionConfig;

    /**
     * Set by setMediaMode. onVideoFrame tracks aux frame size changes for auxId only while it is
     * true.
     */
    private boolean auxEnabled = false;

    /**
     * Drives dispatch in every frame callback. setPreviewCallback overwrites it from
     * conference.getConferenceType() each time the camera callback is installed.
     */
    private ConnectionProtocol videoMode;

    /**
     * Read from the config's aux screen output in bindSurfaces. In onVideoFrame, AUX lets frames
     * through while preview is START, and LOCAL keeps aux frames off the overlay.
     */
    private AudioSource videoSource = AudioSource.AUTO;

    /**
     * Set to false by updateAudioEnabled when the config enables aux audio. onAudioFrame then
     * discards conference audio.
     */
    private boolean audioEnabled = true;

    /**
     * Static list of VCS windows, with list index equal to window id. initWindows builds it,
     * startVcs refuses to start while it is non-null, and release() sets it back to null.
     */
    private static List<VideoWindow> videoWindows;

    /**
     * Gate for video frames: onVideoFrame and onLiveVideoFrame return early while it is false.
     * Window-rearranging methods clear it and set it again when done, so frames are not decoded
     * into windows whose handle or slot is changing.
     */
    private boolean prepared = false;

    /**
     * Last display rotation as a Surface.ROTATION_* constant, or -1 before it is first read.
     * onSensorChanged compares it with the current rotation to detect a turn.
     */
    private int displayOrientation = -1;

    /**
     * Set by onSensorChanged when the display rotates during VCS mode.
     */
    private boolean changeOrientation = false;

    /**
     * Checked on every camera frame. Any value other than START makes the preview callback send
     * the no-video frame instead of camera data, while the camera itself keeps running.
     */
    private ToggleAction cameraCaptureState = ToggleAction.START;

    /**
     * Repeating task that performs a PTZ move. Only one exists at a time, and a STOP command
     * cancels it.
     */
    private Timer zoomTimer;

    /**
     * Time of the last accepted PTZ command. noticePTZ ignores commands that arrive within 200 ms
     * of it.
     */
    private long lastZoomTime = 0;

    /**
     * Non-null only while the orientation listener is registered. registerSensor treats it as the
     * already-registered flag.
     */
    private SensorManager sensorManager;

    /**
     * Camera and encoder size used when VideoEncoder.useYuvPath is set, independent of the
     * bandwidth-based preview size. The default is 1920x1080.
     */
    private int encodeWidth = 1920;

    private int encodeHeight = 1080;

    /**
     * Auxiliary layout chosen through setAuxLayout. onVideoFrame reads it to route H323 aux
     * frames, and release() resets it to LAYOUT0.
     */
    private LayoutType auxLayout = LayoutType.LAYOUT0;

    private SurfaceView overlaySurfaceView;

    /**
     * GL surface handed to the encoder through setPreviewSurface when the encoder is first
     * created.
     */
    private GLFrameSurface glFrameSurface;

    /**
     * Conference audio player. startAudioRecorder sets it and stopAudioRecorder clears it, and
     * onAudioFrame drops data while it is null.
     */
    private AudioPlayer audioPlayer;

    /**
     * Count of consecutive failed camera opens. It is reset only after a successful Camera.open,
     * so once it reaches 10, later startCamera calls no longer try to open the camera.
     */
    private int openFailCount = 0;

    /**
     * Supplies the frame sent in place of camera data while capture is paused. startCamera sizes
     * it to the preview resolution before the encoder is built.
     */
    private NoVideoMap noVideoMap = new NoVideoMap();

    /**
     * True only after initTexturePreview. surfaceDestroyed closes the camera only in that case,
     * and the other setup calls clear it.
     */
    private boolean surfaceUsed = false;

    /**
     * Caches the conference, call-stack and message-queue singletons so later calls do not look
     * them up again.
     */
    private MediaEngine() {
        absphone = Absphone.getInstance();
        conference = MeetingController.getInstance();
        msgQueue = MeetingMsgQueue.getInstance();
    }

    public static MediaEngine getInstance() {
        if (instance == null) {
            instance = new MediaEngine();
        }
        return instance;
    }

    /*
     * 监控摄像头 SurfaceHolder.Callback
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // TELEMEDICINE and MT06 do not use this SurfaceHolder path for preview, so size changes
        // are ignored there.
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) {
            return;
        }
        if (this.camera == null) {
            return;
        }
        // The preview must be stopped before the display holder is replaced. The callback is
        // installed again because setPreviewCallback sizes its buffer from the current preview
        // size and refreshes videoMode. startPreview runs even if a step in the try block failed.
        try {
            this.camera.stopPreview();
            this.camera.setPreviewDisplay(holder);
            setPreviewCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // startCamera closes any open camera first, so each new surface gets a freshly opened
        // camera bound to it.
        startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the initTexturePreview setup releases the camera when its surface goes away. The
        // other setups keep it open.
        if (surfaceUsed) {
            closeCamera(3);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Opens the camera once the TextureView's SurfaceTexture exists. startCamera reads that
        // texture, so opening earlier would have nothing to bind to.
        startCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // When the texture is resized and no camera is open, this opens one instead of restarting
        // the preview.
        if (this.camera == null) {
            startCamera();
            return;
        }
        // The preview is stopped, the callback buffer rebuilt and the same texture attached again.
        // startPreview then runs even if one of those steps failed.
        try {
            camera.stopPreview();
            setPreviewCallback();
            camera.setPreviewTexture(textureView.getSurfaceTexture());
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves releasing the SurfaceTexture to the application rather than the
        // framework. The camera is not closed here.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // In VCS mode the first rendered local texture frame reveals window 0. The cover is hidden
        // and the texture and caption are brought forward. The visible flag makes this happen only
        // once until something clears it.
        if (videoMode == ConnectionProtocol.VCS) {
            List<VideoWindow> windows = videoWindows;
            if (windows != null) {
                VideoWindow window = windows.get(0);
                if (!window.isVisible()) {
                    window.setVisible(true);
                    window.getCoverView().setVisibility(View.GONE);
                    TextureView view = window.getTextureView();
                    if (view != null) {
                        view.bringToFront();
                    }
                    window.getTextView().bringToFront();
                }
            }
        }
    }

    /**
     * Reads the display rotation lazily on first use, then maps it to the encoder's Rotation enum.
     * An unexpected rotation value yields null.
     */
    private Rotation getRotationEnum() {
        if (displayOrientation == -1) {
            displayOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        }
        Rotation rotation = null;
        switch (displayOrientation) {
            case Surface.ROTATION_0:
                rotation = Rotation.ROTATION0;
                break;
            case Surface.ROTATION_90:
                rotation = Rotation.ROTATION90;
                break;
            case Surface.ROTATION_180:
                rotation = Rotation.ROTATION180;
                break;
            case Surface.ROTATION_270:
                rotation = Rotation.ROTATION270;
                break;
        }
        return rotation;
    }

    /**
     * The reason code only appears in the log. stopAsync is requested and the reference is
     * dropped, so the next startCamera creates a new encoder.
     */
    private void closeLocalEncoder(int reason) {
        if (this.localEncoder != null) {
            Logger.errorIf(tag, openLog, "本地编码器关闭了：" + reason);
            localEncoder.stopAsync();
            localEncoder = null;
        }
    }

    /**
     * Computes the preview rotation from the sensor mounting angle and the display rotation. The
     * camera info id comes from the configured camera direction ordinal, not from the camera that
     * was actually opened.
     */
    private void updateDisplayOrientation() {
        if (camera == null) {
            return;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo((conference.getConfigFile().getCameraDir().ordinal()), info);
        int degrees = 0;
        // Turns the Surface rotation constant into degrees. If displayOrientation is still -1,
        // degrees stays 0.
        switch (displayOrientation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        //前置摄像头
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        // 设置显示的偏转角度
        if (videoMode == ConnectionProtocol.H323) {
            if (camera != null) {
                camera.setDisplayOrientation(result);
            }
        } else {
            if (textureView != null) {
                textureView.setRotation(result);
            }
        }
    }

    /**
     * Installs a single reusable preview buffer. Frames arrive only while a buffer is queued,
     * which is why the callback hands the same buffer back on every frame before encoding.
     */
    private void setPreviewCallback() {
        if (camera == null) {
            return;
        }
        videoMode = conference.getConferenceType();
        int length;
        // The buffer holds one YV12 frame of 1.5 bytes per pixel. MT03 and MT03B always capture
        // 1920x1080, so they use 1920 * 1080 * 3 / 2 = 3,110,400 bytes. Other devices use the size
        // set in startCamera, for example 1280x720 gives 1,382,400 bytes.
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
            length = 1920 * 1080 * 3 / 2;
        } else {
            int w;
            int h;

            if (VideoEncoder.useYuvPath) {
                w = encodeWidth;
                h = encodeHeight;
            } else {
                w = previewWidth;
                h = previewHeight;
            }
            length = (int) (1.5 * (w * h));
        }

        final byte[] buffer = new byte[length];
        camera.addCallbackBuffer(buffer);
        // Runs on every camera frame. cameraCaptureState is read per frame, so pausing capture
        // switches to the no-video frame at once without rebuilding the callback.
        camera.setPreviewCallbackWithBuffer((bs, camera) -> {
            MediaEngine.this.camera.addCallbackBuffer(buffer);

            if (localEncoder != null) {
                localEncoder.enqueueFrame(cameraCaptureState != ToggleAction.START ? noVideoMap.getNoVideo() : bs);
            }
        });
    }

    /**
     * Any camera error releases the camera. Nothing here reopens it.
     */
    private void onCameraError(int error, Camera camera) {
        closeCamera(5);
    }

    /**
     * Maps the configured bandwidth to a target capture size, then fits that size to the camera.
     * An unknown bandwidth gives a 0x0 target.
     */
    private void chooseResolution(List<Camera.Size> supportedPreviewSizes) {
        Resolution bandwidth = MeetingController.getInstance().getConfigFile().getBandwidth();
        if (bandwidth == Resolution.CIF) {
            if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) {
                previewWidth = 320;
                previewHeight = 240;
            } else {
                previewWidth = 352;
                previewHeight = 288;
            }
        } else if (bandwidth == Resolution.WVGA) {
            if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) {
                previewWidth = 800;
            } else {
                previewWidth = 640;
            }
            previewHeight = 480;
        } else if (bandwidth == Resolution.P7201024 || bandwidth == Resolution.P7201536) {
            previewWidth = 1280;
            previewHeight = 720;
        } else if (bandwidth == Resolution.P10802048 || bandwidth == Resolution.P10802560
                || bandwidth == Resolution.P10803072 || bandwidth == Resolution.P10803584
                || bandwidth == Resolution.P10804096 || bandwidth == Resolution.P10805120
                || bandwidth == Resolution.P10806144) {
            previewWidth = 1920;
            previewHeight = 1080;
        } else {
            previewWidth = 0;
            previewHeight = 0;
        }
        Logger.error("软件所选的分辨率", "" + previewWidth + " " + previewHeight);
        // With a null list, as in startTelemedicine, the mapped target is kept as is. Otherwise an
        // exact match is kept.
        if (supportedPreviewSizes != null) {
            boolean prre = false;
            for (Camera.Size size : supportedPreviewSizes) {
                if (size.width == previewWidth && size.height == previewHeight) {
                    Logger.error("软件所选的分辨率", "设备摄像头刚好适配");
                    prre = true;
                    break;
                }
            }
            // With no exact match, the supported size with the closest pixel area is picked, and
            // ties keep the earlier entry. Example: target 1280x720 (921,600) against 1280x960
            // (difference 307,200) and 960x720 (difference 230,400) picks 960x720. A 0x0 target
            // therefore picks the smallest size.
            if (!prre) {
                int wh = previewWidth * previewHeight;
                int min = 999999999;
                int oldW = previewWidth;
                int oldH = previewHeight;
                for (Camera.Size size : supportedPreviewSizes) {
                    int wh2 = size.width * size.height;
                    int ele = Math.abs(wh2 - wh);
                    if (ele < min) {
                        min = ele;
                        oldW = size.width;
                        oldH = size.height;
                    }
                }
                previewWidth = oldW;
                previewHeight = oldH;
            }
        }
        Logger.error("适配后的分辨率", "" + previewWidth + " " + previewHeight);
    }

    /**
     * Conference audio goes straight to the shared player. It is dropped while aux audio is
     * enabled or before startAudioRecorder.
     */
    @Override
    public void onAudioFrame(byte[] buffer, int size) {
        if (!audioEnabled) {
            return;
        }
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.writeSamples(buffer, size);
    }


    private AudioPlayer2 liveAudioPlayer;

    private int liveSampleRate = 0;

    private int liveChannelCount = 0;

    @Override
    public void onLiveAudioFrame(byte[] data, int size, int sampleRate, int channelCount) {
        // Live audio is only played in LIVE mode. Frames arriving in other modes are dropped
        // without touching the player.
        if (videoMode != ConnectionProtocol.LIVE) {
            return;
        }
        // The live player is rebuilt whenever the sample rate or the channel
        // count changes. A channel count of 1 is mono; any other value is stereo.
        if (liveAudioPlayer == null || liveSampleRate != sampleRate || liveChannelCount != channelCount) {
            if (liveAudioPlayer != null) {
                liveAudioPlayer.stop();
                liveAudioPlayer = null;
            }
            liveSampleRate = sampleRate;
            liveChannelCount = channelCount;
            liveAudioPlayer = new AudioPlayer2(sampleRate, channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO :
                    AudioFormat.CHANNEL_OUT_STEREO);
            liveAudioPlayer.start();
        }

        // Reached only after the block above has made sure a player exists, so this check guards
        // only against a failed construction path.
        if (liveAudioPlayer == null) {
            return;
        }
        liveAudioPlayer.writeFrame(data, size);
    }

    /**
     * In LIVE mode, frames are decoded locally. In every other mode the frame is sent to the call
     * stack: the first 4 bytes of data are skipped, so data must hold length + 4 bytes. Example:
     * length 1000 copies data[4..1003] into h264Buffer[0..999].
     */
    @Override
    public void onLiveVideoFrame(int width, int height, byte[] data, int length, boolean playTogether, boolean drop) {
        if (!prepared) {
            return;
        }
        if (videoMode == ConnectionProtocol.LIVE) {
            if (liveRenderer == null) {
                return;
            }
            liveRenderer.decode(data, width, height, length, playTogether, drop, false);
        } else {
            System.arraycopy(data, 4, h264Buffer, 0, length);
            absphone.sendH264VideoFrame(h264Buffer, length, 0);
        }
    }

    /**
     * Implemented as an empty method, so raw per-window video data delivered here is ignored.
     */
    @Override
    public void onVideoData(int mode, int index, int width, int height, byte[] data) {
    }

    @Override
    public void onVideoFrame(int sourceType, int senderId, int width, int height,
                             byte[] data, int length, boolean playTogether, boolean isSendData) {
        // On MT03 and MT03B in IDLE mode, frames go to the overlay before the prepared check, so
        // this path runs even while windows are being rearranged.
        if (videoMode == ConnectionProtocol.IDLE && (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03
                || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) {
            if (overlayRenderer != null) {
                overlayRenderer.decode(data, width, height, length, playTogether, isSendData, false);
            }
        }
        if (!prepared) {
            return;
        }

        // On devices other than PHONE and MT06, an active preview hides remote video, so every
        // frame is dropped unless the aux screen output is AUX.
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.PHONE
                && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06
                && previewState == ToggleAction.START && videoSource != AudioSource.AUX) {
            return;
        }

        if (videoMode == ConnectionProtocol.H323) {
            // In H323 mode, sourceType 0 is the main stream and any other value is the auxiliary
            // stream.
            if (sourceType == 0) {
                // PHONE and MT06 always render the main stream. Other devices reach the next check
                // only while preview is STOP, so with preview START and source AUX the main stream
                // is still skipped.
                if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE
                        || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) {
                    if (mainRenderer != null) {
                        mainRenderer.decode(data, width, height, length, playTogether, isSendData, false);
                    }
                    return;
                }
                if (previewState == ToggleAction.STOP) {
                    if (mainRenderer != null) {
                        mainRenderer.decode(data, width, height, length, playTogether, isSendData, false);
                    }
                }
            } else {
                // On PHONE and MT06, all aux frames go to remoteRenderer. A size change on a
                // playTogether frame updates videoSize and enqueues a mode 147 message, so
                // 1280x720 followed by 1920x1080 fires once.
                if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE
                        || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) {
                    remoteRenderer.decode(data, width, height, length, playTogether, isSendData, true);
                    if (playTogether && (videoSize.getWidth() != width || videoSize.getHeight() != height)) {
                        videoSize.setWidth(width);
                        videoSize.setHeight(height);
                        SystemUtils.logDebug("mRemoteAux," + width + ";;" + height);

                        ServerStatus m = new ServerStatus();
                        m.setMode(147);
                        MeetingMsgQueue.getInstance().enqueue(m);
                    }
                    return;
                }
                // On other devices an active preview suppresses every aux stream, including the
                // overlay copy below.
                if (previewState == ToggleAction.START) {
                    return;
                }
                // Which aux decoder gets the frame depends on the sender and the aux layout:
                // remote sender 1 in LAYOUT3 or LAYOUT5, or local sender -1 in LAYOUT4 or LAYOUT6.
                // Frames that match neither case still reach the overlay below.
                if (senderId == 1 && (auxLayout == LayoutType.LAYOUT3 || auxLayout == LayoutType.LAYOUT5)) {
                    remoteRenderer.decode(data, width, height, length, playTogether, isSendData, true);
                    if (playTogether && (videoSize.getWidth() != width || videoSize.getHeight() != height)) {
                        videoSize.setWidth(width);
                        videoSize.setHeight(height);
                        ServerStatus m = new ServerStatus();
                        SystemUtils.logDebug("m11111RemoteAux," + width + ";;" + height);
                        m.setMode(147);
                        MeetingMsgQueue.getInstance().enqueue(m);
                    }
                } else if (senderId == -1 && (auxLayout == LayoutType.LAYOUT4 || auxLayout == LayoutType.LAYOUT6)) {
                    localRenderer.decode(data, width, height, length, playTogether, isSendData, true);
                }
                // The overlay mirrors aux content unless the aux screen output is LOCAL. It runs
                // in addition to the routing above.
                if (videoSource != AudioSource.LOCAL) {
                    if (overlayRenderer != null) {
                        overlayRenderer.decode(data, width, height, length, playTogether, isSendData, true);
                    }
                }
            }
        } else if (videoMode == ConnectionProtocol.VCS) {
            if (senderId == -1) {
                // senderId -1 marks the local stream and is mapped to the local terminal id
                // before windows are matched.
                senderId = (int) localTerminalId;
            }
            // The host user is read once per frame. It decides whether aux size changes are
            // tracked on PHONE and whether aux frames reach the overlay.
            MeetingInfo chairUser = MeetingMsgQueue.getHostUser();
            for (VideoWindow videoWindow : videoWindows) {
                // A frame goes to the window whose handle matches the sender and whose source type
                // ordinal equals sourceType. Only the first match is used.
                if (videoWindow.getHandle() == senderId && videoWindow.getState().ordinal() == sourceType) {
                    // Windows without a player are matched and still end the loop, so their frames
                    // are dropped.
                    if (videoWindow.getPlayer() != null) {
                        // decode returns true when it accepted the frame. The first accepted
                        // playTogether frame on a hidden window makes it visible and enqueues a
                        // mode 112 message carrying the member handle and the source ordinal.
                        if (videoWindow.getPlayer().decode(data, width, height, length, playTogether, isSendData,
                                videoWindow.getState() == SourceType.AUX) && playTogether) {
                            if (!videoWindow.isVisible()) {
                                videoWindow.setVisible(true);
                                ServerStatus m = new ServerStatus();
                                m.setMode(112);
                                m.setCount((int) videoWindow.getHandle());
                                m.setIndex(videoWindow.getState().ordinal());
                                MeetingMsgQueue.getInstance().enqueue(m);
                            }
                        }

                        // Size tracking applies only to the aux window of auxId while aux mode is
                        // on. On PHONE it also applies to any aux window while the host is not
                        // muted. Either path updates videoSize, so the second one sees no change
                        // for the same frame.
                        if (playTogether && auxEnabled && (auxId == videoWindow.getHandle()) && videoWindow.getState() == SourceType.AUX) {
                            if (videoSize.getWidth() != width || videoSize.getHeight() != height) {
                                videoSize.setWidth(width);
                                videoSize.setHeight(height);
                                ServerStatus m = new ServerStatus();
                                m.setMode(147);
                                MeetingMsgQueue.getInstance().enqueue(m);
                            }
                        }
                        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE && playTogether &&
                                (videoWindow.getState() == SourceType.AUX) && (videoSize.getWidth() != width || videoSize.getHeight() != height) &&
                                chairUser != null && !chairUser.isMuted()) {
                            videoSize.setWidth(width);
                            videoSize.setHeight(height);
                            ServerStatus m = new ServerStatus();
                            m.setMode(147);
                            MeetingMsgQueue.getInstance().enqueue(m);
                        }
                    }
                    break;
                }
            }
            // A sourceType 1 frame is copied to the overlay when the output is not LOCAL and the
            // host is muted, whether or not a window matched.
            if (videoSource != AudioSource.LOCAL && sourceType == 1) {
                if (chairUser != null && chairUser.isMuted()) {
                    if (overlayRenderer != null) {
                        overlayRenderer.decode(data, width, height, length, playTogether, isSendData, true);
                    }
                }
            }
        }
    }

    /**
     * LAYOUT1 reports 2 windows regardless of the table value. Every other layout reads
     * layoutWindowCounts.
     */
    public int getWindowCount() {
        return layout == VcsLayout.LAYOUT1 ? 2 : layoutWindowCounts[layout.ordinal()];
    }

    public VcsLayout getLayout() {
        return layout;
    }

    public List<VideoWindow> getVideoWindows() {
        return videoWindows;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * True with two or more cameras. With fewer cameras it is true only when the display is taller
     * than it is wide. startCamera and changeCamera use it to decide whether to honour the
     * configured camera direction.
     */
    public boolean checkCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount >= 2) {
            return true;
        }
        ScreenSize metrics = SystemUtils.getDisplayInfo(conference.getContext());
        return metrics.getWidth() < metrics.getHeight();
    }

    /**
     * Opens and configures the camera, starts the preview and creates the local encoder once. On
     * failure it retries up to 10 times in total.
     */
    public void startCamera() {
        // Every call reopens the camera. This release also runs during retries, so a camera left
        // open by a failed attempt is freed before the next try.
        if (camera != null) {
            closeCamera(4);
        }
        if (camera == null && openFailCount < 10) {
            try {
                DeviceConfig device = conference.getConfigFile();
                CameraFacing currentCamera = device.getCameraDir();
                ImageSettings imageParameters = device.getCameraParams();
                boolean checkCamera = checkCamera();
                // The CameraFacing ordinal is used directly as the camera id. If opening fails,
                // the opposite direction is tried and written back to the config. Devices other
                // than PHONE always open the back camera id.
                if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE && checkCamera) {
                    try {
                        camera = Camera.open(currentCamera.ordinal());
                    } catch (Exception exception) {
                        if (currentCamera == CameraFacing.FRONT) {
                            currentCamera = CameraFacing.BACK;
                        } else {
                            currentCamera = CameraFacing.FRONT;
                        }
                        camera = Camera.open(currentCamera.ordinal());
                        device.setCameraDir(currentCamera.ordinal());
                        conference.applyConfig(device);
                    }
                } else {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                }
                openFailCount = 0;
                // Image parameters are applied first, so the parameters object read below already
                // holds them when setParameters sends it.
                applyCameraParameters(imageParameters);
                Camera.Parameters parameters = camera.getParameters();
                // YV12 matches the 1.5 bytes per pixel buffer that setPreviewCallback allocates.
                parameters.setPreviewFormat(ImageFormat.YV12);
                List<int[]> supportedPreviewFpsRange = parameters.getSupportedPreviewFpsRange();
                if (supportedPreviewFpsRange != null && !supportedPreviewFpsRange.isEmpty()) {
                    // Fixed 30 fps is set only if the camera lists the exact range [30000, 30000]
                    // (in thousandths of a frame per second). Otherwise the camera default stays.
                    for (int[] point : supportedPreviewFpsRange) {
                        if (point[0] == 30000 && point[1] == 30000) {
                            parameters.setPreviewFpsRange(30000, 30000);
                            break;
                        }
                    }
                }
                List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
                chooseResolution(supportedPreviewSizes);
                // MT03 and MT03B capture at 1920x1080 whatever the bandwidth. On other devices the
                // YUV path captures at encodeWidth x encodeHeight, and previewWidth and
                // previewHeight then act only as the encoder's second size.
                if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 ||
                        AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)
                    parameters.setPreviewSize(1920, 1080);
                else {
                    int w;
                    int h;
                    Logger.error("本地摄像头的分辨率", previewWidth + "  " + previewHeight);
                    if (VideoEncoder.useYuvPath) {
                        w = encodeWidth;
                        h = encodeHeight;
                    } else {
                        w = previewWidth;
                        h = previewHeight;
                    }
                    parameters.setPreviewSize(w, h);
                }
                // On phones with a usable camera choice, the back camera gets continuous-picture
                // focus and the display rotation is read fresh. Failures here are swallowed so
                // they cannot abort the open.
                if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE && checkCamera) {
                    try {
                        if (currentCamera == CameraFacing.BACK) {
                            List<String> focusModes = parameters.getSupportedFocusModes();
                            for (String mode : focusModes) {
                                if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)) {
                                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                    break;
                                }
                            }
                        }
                        displayOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
                        updateDisplayOrientation();
                    } catch (Exception ignored) {
                    }
                }
                // A TextureView target takes priority. Without one, surfaceView must be set, or
                // the exception handler below counts a failed attempt.
                camera.setParameters(parameters);
                if (textureView != null) {
                    camera.setPreviewTexture(textureView.getSurfaceTexture());
                } else {
                    camera.setPreviewDisplay(surfaceView.getHolder());
                }
                setPreviewCallback();
                camera.startPreview();
                camera.setErrorCallback(this::onCameraError);
                // The bitrate is read from the bandwidth setting at this point, so a bandwidth
                // change only takes effect when a new encoder is built.
                int bitrate = calcBitrate();

                // The encoder outlives camera reopens. The no-video frame is resized before the
                // encoder starts, so paused capture sends a frame of the same preview size.
                if (localEncoder == null) {
                    noVideoMap.onVideoStreamReduction(previewWidth, previewHeight);
                    if (VideoEncoder.useYuvPath) {
                        localEncoder = new VideoEncoder(encodeWidth, encodeHeight, bitrate, checkCamera, previewWidth, previewHeight);
                    } else {
                        localEncoder = new VideoEncoder(previewWidth, previewHeight, bitrate, checkCamera);
                    }
                    localEncoder.startAsync();
                    localEncoder.setPreviewSurface(glFrameSurface);
                    // The encoder preview is made full screen unless the aux screen output is AUX,
                    // where the overlay covers the screen.
                    if (conference.getConfigFile().getAuxScreenOutput() != AudioSource.AUX) {
                        localEncoder.setFullScreen();
                    }

                    Rotation rotationInfo = getRotationEnum();
                    if (localEncoder != null)
                        localEncoder.setRotation(rotationInfo);
                }

                // The hardware encoder is created only in H323 on TELEMEDICINE and MT06.
                // TELEMEDICINE uses four times the bitrate: P10802048 gives 1,843,200 * 4 =
                // 7,372,800. MT06 uses 1.5 times: CIF gives 184,320 * 1.5 = 276,480.
                if (videoMode != ConnectionProtocol.H323) {
                    return;
                }
                if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.TELEMEDICINE
                        && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06) {
                    return;
                }
                int encodeBitrate;
                if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
                    encodeBitrate = bitrate * 4;
                } else {
                    encodeBitrate = (int) (1.5 * bitrate);
                }
                absphone.rkCreateEncoder(previewWidth, previewHeight, encodeBitrate, 0, false);
            } catch (Exception e) {
                SystemUtils.logDebug("startCamera Exception ==>" + e.getMessage());
                e.printStackTrace();
                try {
                    Thread.sleep(1000);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                openFailCount++;
                startCamera();
            }
        }
    }

    /**
     * 根据带宽配置获取编码器输出码率
     */
    private int calcBitrate() {
        // Returns the encoder bitrate in bits per second for the configured bandwidth, often with
        // a PHONE variant. Examples: CIF gives 307,200 (184,320 on MT06). WVGA gives 524,288 on
        // PHONE and 409,600 elsewhere. P7201024 gives 1,048,576 on PHONE and 1,024,000 elsewhere.
        // An unknown bandwidth gives 0.
        int bitrate = 0;
        Resolution resolution = MeetingController.getInstance().getConfigFile().getBandwidth();
        if (resolution == Resolution.CIF) {
            if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) {
                bitrate = 240 * 768;
            } else {
                bitrate = 300 * 1024;
            }
            Logger.errorIf(tag, openLog, "码率来源 1");
        } else if (resolution == Resolution.WVGA) {
            if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE) {
                bitrate = 512 * 1024;
            } else {
                bitrate = 2048 * 200;
            }
            Logger.errorIf(tag, openLog, "码率来源 2");
        } else if (resolution == Resolution.P7201024) {
            if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE) {
                bitrate = 1024 * 1024;
            } else {
                bitrate = 1024 * 1000;
            }
            Logger.errorIf(tag, openLog, "码率来源 3");
        } else if (resolution == Resolution.P7201536) {
            if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE) {
                bitrate = 1536 * 1024;
            } else {
                bitrate = 1024 * 1200;
            }
            Logger.errorIf(tag, openLog, "码率来源 4");
        } else if (resolution == Resolution.P10802048) {
            if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE) {
                bitrate = 2048 * 1024;
            } else {
                bitrate = 1024 * 1800;
            }
            Logger.errorIf(tag, openLog, "码率来源 5");
        } else if (resolution == Resolution.P10802560) {
            // The fractional multipliers are truncated by the int cast. Example: 2.2 * 1024 * 1024
            // = 2,306,867.2 becomes 2,306,867.
            bitrate = (int) (2.2 * 1024 * 1024);
            Logger.errorIf(tag, openLog, "码率来源 6");
        } else if (resolution == Resolution.P10803072) {
            bitrate = 3 * 1024 * 1024;
            Logger.errorIf(tag, openLog, "码率来源 7");
        } else if (resolution == Resolution.P10803584) {
            bitrate = (int) (3.2 * 1024 * 1024);
            Logger.errorIf(tag, openLog, "码率来源 8");
        } else if (resolution == Resolution.P10804096) {
            bitrate = (int) (3.8 * 1024 * 1024);
            Logger.errorIf(tag, openLog, "码率来源 9");
        } else if (resolution == Resolution.P10805120) {
            bitrate = (int) (4.8 * 1024 * 1024);
            Logger.errorIf(tag, openLog, "码率来源 10");
        } else if (resolution == Resolution.P10806144) {
            bitrate = (int) (5.4 * 1024 * 1024);
            Logger.errorIf(tag, openLog, "码率来源 11");
        } else {
            Logger.errorIf(tag, openLog, "码率来源 12");
        }
        return bitrate;
    }

    /**
     * Starts a repeating PTZ move for the given direction, and STOP cancels it. While a move is
     * running, other commands are ignored until STOP arrives.
     */
    public void noticePTZ(CameraControl cameraControl) {
        if (cameraControl == CameraControl.STOP) {
            if (zoomTimer != null) {
                zoomTimer.cancel();
                zoomTimer = null;
            }
            return;
        }
        if (zoomTimer != null || camera == null) {
            return;
        }
        // Commands closer than 200 ms to the last accepted one are dropped. lastZoomTime is
        // updated before the zoom check below, so a rejected pan still resets the window.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastZoomTime < 200) {
            return;
        }
        lastZoomTime = currentTime;
        try {
            Camera.Parameters parameters = camera.getParameters();
            int currentZoom = parameters.getZoom();
            // Panning needs zoom above 0, so pan commands at zoom 0 are refused here without
            // creating a timer. Zoom commands always pass.
            if (currentZoom == 0 && (cameraControl != CameraControl.ZOOM_IN && cameraControl != CameraControl.ZOOM_OUT)) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Runs immediately and then 50 ms after each previous run ends, because Timer.schedule
        // uses fixed delay. The sleeps inside the task therefore lengthen the interval.
        zoomTimer = new Timer();
        zoomTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }
                try {
                    Camera.Parameters xy = camera.getParameters();
                    int currentZoom = xy.getZoom();
                    // Each pan tick moves the offset by 3 within minus max to plus max, using the
                    // camera's vhd.eptz parameter keys. Example: y = 0 with max 90 steps 0, -3, -6
                    // and stops at -90.
                    if (cameraControl == CameraControl.UP) {
                        if (currentZoom == 0) {
                            return;
                        }
                        int y = xy.getInt("vhd.eptz.y");
                        if (y > -xy.getInt("vhd.eptz.y.max")) {
                            y -= 3;
                            xy.set("vhd.eptz.y", y);
                        }
                        camera.setParameters(xy);
                    } else if (cameraControl == CameraControl.DOWN) {
                        if (currentZoom == 0) {
                            return;
                        }
                        int y = xy.getInt("vhd.eptz.y");
                        if (y < xy.getInt("vhd.eptz.y.max")) {
                            y = y + 3;
                            xy.set("vhd.eptz.y", y);
                        }
                        camera.setParameters(xy);
                    } else if (cameraControl == CameraControl.LEFT) {
                        if (currentZoom == 0) {
                            return;
                        }
                        int x = xy.getInt("vhd.eptz.x");
                        if (x > -xy.getInt("vhd.eptz.x.max")) {
                            x = x - 3;
                            xy.set("vhd.eptz.x", x);
                        }
                        camera.setParameters(xy);
                    } else if (cameraControl == CameraControl.RIGHT) {
                        if (currentZoom == 0) {
                            return;
                        }
                        int x = xy.getInt("vhd.eptz.x");
                        if (x < xy.getInt("vhd.eptz.x.max")) {
                            x = x + 3;
                            xy.set("vhd.eptz.x", x);
                        }
                        camera.setParameters(xy);
                    } else if (cameraControl == CameraControl.ZOOM_IN) {
                        if (currentZoom < xy.getMaxZoom()) {
                            xy.setZoom(currentZoom + 1);
                            camera.setParameters(xy);
                        }
                        SystemClock.sleep(200);
                        return;
                    } else {
                        // Zoom out lowers the level by 1. When it reaches 0 (from 1), both pan
                        // offsets are reset to 0, because panning only works while zoomed.
                        if (cameraControl == CameraControl.ZOOM_OUT && currentZoom > 0) {
                            xy.setZoom(currentZoom - 1);
                            if (currentZoom == 1) {
                                xy.set("vhd.eptz.x", 0);
                                xy.set("vhd.eptz.y", 0);
                            }
                            SystemClock.sleep(200);
                            camera.setParameters(xy);
                        }
                        return;
                    }

                    SystemClock.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 50);
    }

    /**
     * Stores the aux layout and pushes the matching flag to the config. LAYOUT3 and LAYOUT5 set
     * aux auto full screen to false and true. LAYOUT4 and LAYOUT6 set aux auto send full screen to
     * false and true. Other layouts change no config.
     */
    public void setAuxLayout(LayoutType layout) {
        auxLayout = layout;
        if (layout == LayoutType.LAYOUT3) {
            DeviceConfig mediaItem = new DeviceConfig();
            mediaItem.setAuxAutoFullScreen(false);
            conference.applyConfig(mediaItem);
        } else if (auxLayout == LayoutType.LAYOUT4) {
            DeviceConfig mediaItem = new DeviceConfig();
            mediaItem.setAuxAutoSendFullScreen(false);
            conference.applyConfig(mediaItem);
        } else if (auxLayout == LayoutType.LAYOUT5) {
            DeviceConfig mediaItem = new DeviceConfig();
            mediaItem.setAuxAutoFullScreen(true);
            conference.applyConfig(mediaItem);
        } else if (layout == LayoutType.LAYOUT6) {
            DeviceConfig mediaItem = new DeviceConfig();
            mediaItem.setAuxAutoSendFullScreen(true);
            conference.applyConfig(mediaItem);
        }
        refresh();
    }

    public void refresh() {
    }

    public void setMediaMode(boolean enabled) {
        this.auxEnabled = enabled;
    }

    /**
     * Only MT03B has a switchable HDMI input. The system property gets "0" for the camera and "1"
     * for any other source.
     */
    public void switchHdmiSource(InputSource source) {
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT03B) {
            return;
        }
        SystemUtils.setSystemProperty("vhd.hdmi.in.switch", source == InputSource.CAMERA ? "0" : "1");
    }

    /**
     * Only H323 takes this path. A background thread asks the call stack for a key frame on the
     * channel twice: after one second and again one second later. The caller is not blocked.
     */
    public void requestKeyframeAsync(int channel, ConnectionProtocol protocol) {
        if (protocol != ConnectionProtocol.H323) {
            return;
        }
        new Thread(() -> {
            SystemClock.sleep(1000L);
            absphone.requestKeyframe(channel);
            SystemClock.sleep(1000L);
            absphone.requestKeyframe(channel);
        }).start();
    }

    public void setAuxId(long i) {
        auxId = i;
    }

    /**
     * Only MT03 with an open camera applies these vendor parameters, written by their configured
     * names. A failure is printed and leaves the previous parameters in place.
     */
    public void applyCameraParameters(ImageSettings restored) {
        if (camera == null) {
            return;
        }
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT03) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("whitebalance", restored.getWhiteBalanceName());
            parameters.set("edge", restored.getEdgeName());
            parameters.set("hue", restored.getHueName());
            parameters.set("saturation", restored.getSaturationName());
            parameters.set("brightness", restored.getBrightnessName());
            parameters.set("contrast", restored.getContrastName());
            parameters.set("antibanding", restored.getAntibandingName());
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * START hides remote video: prepared is cleared and the decoders are stopped, the three H323
     * decoders or each window's player in VCS. STOP only sets prepared again. TELEMEDICINE records
     * the state without touching decoders.
     */
    public void setCaptureState(ToggleAction captureState) {
        this.previewState = captureState;
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            return;
        }
        try {
            if (captureState == ToggleAction.START) {
                prepared = false;
                if (videoMode == ConnectionProtocol.H323) {
                    if (mainRenderer != null)
                        mainRenderer.stop();
                    remoteRenderer.stop();
                    localRenderer.stop();
                } else {
                    for (VideoWindow window : videoWindows) {
                        VideoDecoder player = window.getPlayer();
                        if (player != null) {
                            player.stop();
                        }
                    }
                }
            } else {
                prepared = true;
            }
        } catch (Exception e) {
            prepared = true;
        }
    }

    /**
     * Command 1 rebuilds the screen recorder encoders. Command 0 asks the local encoder for a key
     * frame. Other values do nothing.
     */
    public void handleMediaCommand(int command) {
        if (command == 1) {
            ScreenRecorder.getInstance().resetEncoders();
            return;
        }
        if (command == 0) {
            if (localEncoder != null) {
                localEncoder.requestKeyFrame();
            }
        }
    }

    /**
     * Puts a member's main or aux stream into a window: the one given, or the first free one.
     * Returns FAILED when the windows are missing or the requested window is taken. The method is
     * synchronized and clears prepared until it returns.
     */
    public synchronized OperationResult openWindow(SourceType sourceType, ITCMember member,
                                                   Integer windowNumber) {
        prepared = false;

        if (member == null) {
            prepared = true;
            return OperationResult.SUCCESS;
        }
        long userId = member.getId();
        // MT06 and TELEMEDICINE hand the window to the call stack through rkOpenWindow. In that
        // branch windowNumber is not used, and only the member's open flag is updated.
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06
                || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            absphone.rkOpenWindow((int) userId, sourceType.ordinal(), userId == localTerminalId ? 0x3F : -1);
            if (sourceType == SourceType.MAIN) {
                member.setVideoOpen(true);
            } else {
                member.setAuxOpen(true);
            }
            prepared = true;
            return OperationResult.SUCCESS;
        }

        int limit;
        if (videoWindows == null || videoWindows.isEmpty()) {
            prepared = true;
            return OperationResult.FAILED;
        } else {
            limit = layoutWindowCounts[layout.ordinal()];
        }
        VideoWindow videoWindow = null;
        // Auto-pick scans from start + 1 up to the layout limit for a window whose handle is -1,
        // so slot 0 is never auto-picked. Example: limit 4 checks indices 1, 2 and 3.
        if (windowNumber == null) {
            int start = layout == VcsLayout.LAYOUT1 ? mainWindowCount : 0;
            int sequence = start + 1;
            while (sequence < limit) {
                VideoWindow w = videoWindows.get(sequence);
                if (w.getHandle() == -1) {
                    videoWindow = w;
                    break;
                }
                sequence++;
            }
        } else {
            if (windowNumber >= videoWindows.size()) {
                prepared = true;
                return OperationResult.FAILED;
            }
            VideoWindow w = videoWindows.get(windowNumber);
            if (w.getHandle() == -1) {
                videoWindow = w;
            } else {
                prepared = true;
                return OperationResult.FAILED;
            }
        }
        // When every window is taken, the member shown in the last window of the layout is closed
        // and the call repeats with auto-pick, which then finds that freed window.
        if (videoWindow == null) {
            //如果满员，则踢掉最后那个
            VideoWindow window2 = videoWindows.get(limit - 1);
            List<ITCMember> members = conference.getMembers();
            long windowHandle = window2.getHandle();
            for (ITCMember member1 : members) {
                if (windowHandle != member1.getId()) continue;
                SourceType windowState = window2.getState();
                closeWindow(windowState, window2.getHandle(), member1);
                break;
            }
            return openWindow(sourceType, member, null);
        }
        // The terminal id may not be known yet. This waits one second while holding the lock and
        // fails if it is still -1.
        if (localTerminalId == -1) {
            SystemClock.sleep(1000);
            localTerminalId = Absphone.getLocalTerminalID();
            if (localTerminalId == -1) {
                prepared = true;
                return OperationResult.FAILED;
            }
        }
        // 本地主视频放到第一个窗口
        if (localTerminalId == userId && sourceType == SourceType.MAIN && layout != VcsLayout.LAYOUT1) {
            String userName = member.getName();
            VideoWindow window1 = videoWindows.get(0);
            window1.setText(userName);
            window1.setHandle(userId);
            window1.setState(SourceType.MAIN);
            TextView textView1 = window1.getTextView();
            textView1.setText(userName);
            videoWindow.setHandle(localTerminalId);
            swapWindows(0, videoWindow.getWindowId());
            TextureView textureView1 = window1.getTextureView();
            if (textureView1 != null) {
                textureView1.setVisibility(View.VISIBLE);
                textureView1.bringToFront();
                textureView1.invalidate();
            } else {
                SurfaceView surfaceView3 = window1.getSurfaceView();
                surfaceView3.setVisibility(View.VISIBLE);
                surfaceView3.invalidate();
            }

            // Captions for window 0 are shown directly here, while other windows get them through
            // a mode 113 message.
            if (captionConfig.isEnabled()) {
                textView1.setVisibility(View.VISIBLE);
                textView1.bringToFront();
                textView1.invalidate();
            }
            // 自己的时候，不显示这个封面
            ImageView coverView = window1.getCoverView();
            coverView.setVisibility(View.GONE);
            member.setVideoOpen(true);

            videoWindow.setVisible(true);
            // The snapshot view is visible while the member's audio is closed and hidden while it
            // is open.
            window1.getSnapshotView().setVisibility(member.isAudioOpen() ? View.GONE : View.VISIBLE);
            window1.getSnapshotView().bringToFront();
        } else {
            // A remote or aux stream, or the local stream in LAYOUT1. The window stays hidden
            // until onVideoFrame decodes its first playTogether frame. Aux windows show the name
            // with " [2]" appended.
            videoWindow.setHandle(userId);
            videoWindow.setState(sourceType);
            String txt_name = member.getName();
            if (sourceType != SourceType.MAIN) {  //如果是辅流
                txt_name += " [2]";
            }
            // 设置用户显示名称
            videoWindow.setText(txt_name);

            videoWindow.setVisible(false);
            videoWindow.getTextView().setText(txt_name);
            // 字幕开关
            if (captionConfig.isEnabled()) {
                ServerStatus msg1 = new ServerStatus();
                msg1.setMode(113);
                msg1.setData(videoWindow);
                MeetingMsgQueue.getInstance().enqueue(msg1);
            }
            // The local main stream needs no network request: the encoder preview is made full
            // screen. Any other stream is requested from the call stack by member id and source
            // ordinal.
            if (localTerminalId == userId && sourceType == SourceType.MAIN) {
                localEncoder.setFullScreen();
            } else {
                absphone.requestVideoSource(userId, sourceType.ordinal(), true);
            }
            if (sourceType == SourceType.MAIN) {
                member.setVideoOpen(true);
            } else {
                member.setAuxOpen(true);
            }
        }
        // Devices other than PHONE and MT06 post a mode 15 message with payload TRUE and send a
        // chair sync after each change. closeWindow does the same.
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.PHONE && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06) {
            ServerStatus msg = new ServerStatus();
            msg.setMode(15);
            msg.setPayload(Boolean.TRUE);
            msgQueue.enqueue(msg);
            VideoLayoutManager.getInstance().sendChairSync(null);
        }
        prepared = true;
        return OperationResult.SUCCESS;
    }

    /**
     * With no window id, the given stream is toggled: closed if it is open, otherwise opened with
     * auto-pick. With a window id, the occupant of that window is closed first, then the stream is
     * opened there. An unknown member returns SUCCESS and does nothing.
     */
    public OperationResult updateWindow(SourceType sourceType, long userId, Integer winId) {
        List<ITCMember> members = conference.getMembers();
        ITCMember midUser = null;
        for (ITCMember member : members) {
            if (member.getId() == userId) {
                midUser = member;
                break;
            }
        }
        if (midUser == null) {
            return OperationResult.SUCCESS;
        }
        if (winId == null) {
            if (sourceType == SourceType.MAIN) {
                if (midUser.isVideoOpen()) {
                    return closeWindow(sourceType, userId, midUser);
                }
            } else {
                if (midUser.isAuxOpen()) {
                    return closeWindow(sourceType, userId, midUser);
                }
            }
            return openWindow(sourceType, midUser, null);
        } else {
            // winId must be a valid index into videoWindows. Unlike openWindow, there is no size
            // check here.
            VideoWindow videoWindow = videoWindows.get(winId);
            long u = videoWindow.getHandle();
            if (u != -1) {
                for (ITCMember member : members) {
                    if (member.getId() == u) {
                        SourceType state = videoWindow.getState();
                        closeWindow(state, u, member);
                        break;
                    }
                }
            }
            return openWindow(sourceType, midUser, winId);
        }
    }

    public OperationResult closeWindow(SourceType sourceType, long userId,
                                       ITCMember member) {
        // A call with no member and no id is treated as already done.
        if (userId == -1 && member == null) {
            return OperationResult.SUCCESS;
        }
        // MT06 and TELEMEDICINE close through the call stack. member must be non-null on this path
        // because its flag is cleared.
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            absphone.rkCloseWindow((int) userId, sourceType.ordinal());
            if (sourceType == SourceType.MAIN) {
                member.setVideoOpen(false);
            } else {
                member.setAuxOpen(false);
            }
            return OperationResult.SUCCESS;
        }
        // Outside LAYOUT1, the local main stream lives in slot 0 after openWindow's swap. The
        // window carrying the local id with state MAIN is searched from index 1, slot 0's handle
        // is cleared, and the two are swapped back. No video source request is sent here.
        if (localTerminalId == userId && sourceType == SourceType.MAIN && layout != VcsLayout.LAYOUT1) {
            ServerStatus msg = new ServerStatus();
            msg.setMode(114);
            msg.setData(null);
            MeetingMsgQueue.getInstance().enqueue(msg);
            VideoWindow window = null;
            for (int i = 1; i < videoWindows.size(); i++) {
                VideoWindow w = videoWindows.get(i);
                if (w.getHandle() == userId && w.getState() == SourceType.MAIN) {
                    window = w;
                    break;
                }
            }
            if (window == null) {
                SystemUtils.logDebug("closeWindow,window is null");
                return OperationResult.SUCCESS;
            }
            VideoWindow window2 = videoWindows.get(0);
            window2.setHandle(-1);
            swapWindows(0, window.getWindowId());
            member.setVideoOpen(false);
        } else {
            VideoWindow window2 = null;
            // Closes the first window whose handle and source both match. Returns FAILED when
            // there is none.
            for (VideoWindow w : videoWindows) {
                if (w.getHandle() == userId && w.getState() == sourceType) {
                    window2 = w;
                    break;
                }
            }
            if (window2 == null) {
                return OperationResult.FAILED;
            }
            // With a member, the stream is also stopped: the local encoder preview shrinks, or the
            // remote source is released. Without one, only the window is cleared.
            if (member != null) {
                if (localTerminalId == userId) {
                    localEncoder.shrinkPreview();
                } else {
                    absphone.requestVideoSource(userId, sourceType.ordinal(), false);
                }
                if (sourceType == SourceType.MAIN) {
                    member.setVideoOpen(false);
                } else {
                    member.setAuxOpen(false);
                }
            }
            // The window becomes free for auto-pick (handle -1), its caption is cleared, and a
            // mode 114 message carrying the window is enqueued.
            window2.setHandle(-1);
            window2.setText("");
            TextView tv = window2.getTextView();
            tv.setText("");
            tv.setVisibility(View.GONE);
            ServerStatus msg = new ServerStatus();
            msg.setMode(114);
            msg.setData(window2);
            MeetingMsgQueue.getInstance().enqueue(msg);
        }
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.PHONE && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06) {
            ServerStatus msg = new ServerStatus();
            msg.setMode(15);
            msg.setPayload(Boolean.TRUE);
            msgQueue.enqueue(msg);
            VideoLayoutManager.getInstance().sendChairSync(null);
        }
        return OperationResult.SUCCESS;
    }

    /**
     * LIVE setup. The decoder wraps the holder's surface as it is at call time, and the engine
     * registers itself with the conference once the surface is created. Video is enabled
     * immediately.
     */
    public OperationResult setLocalPreview(SurfaceView surfaceView) {
        if (surfaceView == null) {
            return OperationResult.FAILED;
        }
        SurfaceHolder holder = surfaceView.getHolder();
        Surface surface = holder.getSurface();
        liveRenderer = new VideoDecoder(surface, surfaceView);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                conference.setMediaService(MediaEngine.this);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        videoMode = ConnectionProtocol.LIVE;
        prepared = true;
        return OperationResult.SUCCESS;
    }

    /**
     * H323 setup. videoMode, previewState and surfaceUsed are written before validation, so they
     * stay changed even when FAILED is returned. A new texture or surface view is rejected while
     * one is already bound.
     */
    public OperationResult startNoVcs(TextureView textureView, SurfaceView surfaceView,
                                      SurfaceView surfaceViewLocal, SurfaceView surfaceViewPreview,
                                      SurfaceView surfaceViewRemote, SurfaceView overlaySurfaceView,
                                      GLFrameSurface glFrameSurface) {
        previewState = ToggleAction.STOP;
        videoMode = ConnectionProtocol.H323;
        surfaceUsed = false;
        if (surfaceViewPreview == null || surfaceViewRemote == null) {
            return OperationResult.FAILED;
        }
        if (this.textureView != null && textureView != null) {
            return OperationResult.FAILED;
        }
        if (this.surfaceView != null && surfaceView != null) {
            return OperationResult.FAILED;
        }
        this.textureView = textureView;
        // On MT03 and MT03B, the inversion setting flips the local preview by 180 degrees.
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) &&
                textureView != null && conference.getConfigFile().getInversion()) {
            this.textureView.setRotation(180);
        }
        this.surfaceView = surfaceView;
        this.overlaySurfaceView = overlaySurfaceView;
        this.glFrameSurface = glFrameSurface;

        // The overlay starts full screen only when the aux screen output is AUX. setVideoSource
        // can resize it later.
        if (overlaySurfaceView != null) {
            overlayRenderer = new VideoDecoder(overlaySurfaceView.getHolder().getSurface(), overlaySurfaceView);
            if (conference.getConfigFile().getAuxScreenOutput() == AudioSource.AUX) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) overlaySurfaceView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                overlaySurfaceView.setLayoutParams(params);
            }
        }
        // The camera opens here, before the H323 decoders below exist, so early remote frames
        // reach null-checked decoders or throw inside onVideoFrame.
        bindSurfaces();
        encodeSurfaceView = surfaceViewPreview;
        SurfaceHolder holder = surfaceViewPreview.getHolder();
        encodeSurface = holder.getSurface();
        Surface remoteSurface = surfaceViewRemote.getHolder().getSurface();
        if (surfaceViewLocal != null) {
            Surface localSurface = surfaceViewLocal.getHolder().getSurface();
            localRenderer = new VideoDecoder(localSurface, surfaceViewLocal);
        }
        remoteRenderer = new VideoDecoder(remoteSurface, surfaceViewRemote);

        prepared = true;

        // mainRenderer depends on the preview surface, so it is created only once that surface
        // exists. The media service is registered with the conference at the same moment.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mainRenderer = new VideoDecoder(encodeSurface, surfaceViewPreview);
                conference.setMediaService(MediaEngine.this);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        return OperationResult.SUCCESS;
    }

    /**
     * 注册SensorManager
     */
    public void registerSensor() {
        // Only PHONE registers, and only once while sensorManager is null. Registering also starts
        // the AudioEngine, so the two share one lifetime. A failure leaves sensorManager set.
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE) {
            if (sensorManager == null) {
                try {
                    sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                    Sensor sensors = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                    sensorManager.registerListener(this, sensors, SensorManager.SENSOR_DELAY_NORMAL);
                    Logger.errorIf(tag, openLog, "注册SensorManager");
                    AudioEngine.getInstance().start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }


    /**
     * 注销SensorManager
     */
    public void unregisterSensor() {
        // On PHONE, AudioEngine is stopped even when no sensor was registered.
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.PHONE) {
            return;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
            Logger.errorIf(tag, openLog, "注销SensorManager");
        }
        AudioEngine.getInstance().stop();
    }

    /**
     * Preview-only setup. It binds the given views and opens the camera without creating any
     * decoders or windows.
     */
    public OperationResult initPreview(TextureView textureView, SurfaceView surfaceView) {
        surfaceUsed = false;
        this.textureView = textureView;
        this.surfaceView = surfaceView;

        bindSurfaces();
        return OperationResult.SUCCESS;
    }

    /**
     * Registers this engine on the views, so later surface creation reopens the camera. The camera
     * is also opened right away, in case the surface already exists. After that, the aux screen
     * output is read and the phone orientation listener registered.
     */
    private void bindSurfaces() {
        if (textureView != null) {
            textureView.setSurfaceTextureListener(this);
        }
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(this);
        }
        startCamera();
        videoSource = conference.getConfigFile().getAuxScreenOutput();
        registerSensor();
    }

    /**
     * Preview setup in which surface destruction closes the camera. It fails if a camera is open
     * and a view is already bound. The overlay is always stretched to full screen here.
     */
    public OperationResult initTexturePreview(TextureView textureView, SurfaceView surfaceView,
                                              SurfaceView overlaySurfaceView, GLFrameSurface glFrameSurface) {
        surfaceUsed = true;
        if (camera != null && this.textureView != null) {
            return OperationResult.FAILED;
        }
        if (camera != null && this.surfaceView != null) {
            return OperationResult.FAILED;
        }
        this.overlaySurfaceView = overlaySurfaceView;
        this.glFrameSurface = glFrameSurface;
        if (overlaySurfaceView != null) {
            overlayRenderer = new VideoDecoder(overlaySurfaceView.getHolder().getSurface(), overlaySurfaceView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlaySurfaceView.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            overlaySurfaceView.setLayoutParams(params);
        }
        conference.setMediaService(this);
        this.textureView = textureView;
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)
                && textureView != null && conference.getConfigFile().getInversion()) {
            this.textureView.setRotation(180);
        }
        this.surfaceView = surfaceView;
        bindSurfaces();

        return OperationResult.SUCCESS;
    }

    /**
     * VCS setup. The media service is registered even if FAILED is returned because windows
     * already exist.
     */
    public OperationResult startVcs(List<VideoViewHolder> items, SurfaceView adjustSurfaceView,
                                    GLFrameSurface glFrameSurface) {
        conference.setMediaService(this);
        this.previewState = ToggleAction.STOP;
        if (videoWindows != null) {
            return OperationResult.FAILED;
        }
        captionConfig = conference.getConfigFile().getMemberName();

        videoMode = ConnectionProtocol.VCS;
        surfaceUsed = false;
        int counts = 0;

        // Polls for the terminal id up to 10 times, 100 ms apart, about one second in all. It
        // continues with -1 if the id never arrives.
        while (counts < 10) {
            counts++;
            localTerminalId = Absphone.getLocalTerminalID();
            SystemClock.sleep(100);
            if (localTerminalId != -1) {
                break;
            }
        }
        this.overlaySurfaceView = adjustSurfaceView;
        this.glFrameSurface = glFrameSurface;

        if (adjustSurfaceView != null) {
            overlayRenderer = new VideoDecoder(adjustSurfaceView.getHolder().getSurface(), adjustSurfaceView);
            if (conference.getConfigFile().getAuxScreenOutput() == AudioSource.AUX) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) adjustSurfaceView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                adjustSurfaceView.setLayoutParams(params);
            }
        }
        // initWindows must run before bindSurfaces, because it takes textureView and surfaceView
        // from the first holder, and bindSurfaces uses them to open the camera.
        initWindows(items);

        prepared = true;
        bindSurfaces();
        if (changeOrientation) {
            ServerStatus msg = new ServerStatus();
            msg.setMode(15);
            MeetingMsgQueue.getInstance().enqueue(msg);
            changeOrientation = true;
        }
        return OperationResult.SUCCESS;
    }

    /**
     * Builds one window per holder, with window id equal to its index. MT06 and TELEMEDICINE
     * windows get only caption, cover and snapshot views, because the call stack renders those
     * devices.
     */
    private void initWindows(List<VideoViewHolder> items) {
        videoWindows = new ArrayList<>();
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            int j = 0;
            for (VideoViewHolder holder : items) {
                VideoWindow videoWindow = new VideoWindow();
                videoWindow.setWindowId(j);
                j++;
                videoWindow.setLayout(holder.getLayout());
                TextView tv = holder.getTextView();
                if (captionConfig.isEnabled()) {
                    tv.setVisibility(View.VISIBLE);
                    // Captions anchor to the bottom for LEFT_BOTTOM and to the top for any other
                    // position. The font size and color come from the caption config.
                    CornerPosition position = captionConfig.getPosition();
                    ((RelativeLayout.LayoutParams) tv.getLayoutParams())
                            .addRule(position == CornerPosition.LEFT_BOTTOM ?
                                    RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
                    tv.setTextSize(SystemUtils.textSizeOf(captionConfig.getFontSize()));
                    tv.setTextColor(SystemUtils.textColorOf(captionConfig.getFontColor()));
                }
                videoWindow.setTextView(tv);
                videoWindow.setCoverView(holder.getCoverView());
                videoWindow.setSnapshotView(holder.getSnapshotView());
                videoWindows.add(videoWindow);
            }
        } else {
            int j = 0;
            for (VideoViewHolder holder : items) {
                VideoWindow window = new VideoWindow();
                // Holder 0 is the local window. Its views become the camera preview targets, and j
                // != 1 below keeps it without a decoder.
                if (j == 0) {
                    textureView = holder.getTextureView();
                    if (textureView != null && (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) && conference.getConfigFile().getInversion()) {
                        textureView.setRotation(180);
                    }
                    surfaceView = holder.getSurfaceView();
                }
                window.setWindowId(j);
                j++;
                window.setLayout(holder.getLayout());
                window.setSurfaceView(holder.getSurfaceView());
                window.setGlSurface(holder.getGlSurface());
                window.setTextureView(holder.getTextureView());
                // Each remote window decodes into its SurfaceView when it has one, otherwise into
                // its GL surface.
                if (j != 1) {
                    SurfaceView window1 = holder.getSurfaceView();
                    if (window1 != null) {
                        SurfaceHolder window2 = window1.getHolder();
                        window.setPlayer(new VideoDecoder(window2.getSurface(), window1));
                    } else {
                        window.setPlayer(new VideoDecoder(holder.getGlSurface()));
                    }
                }
                TextView textView1 = holder.getTextView();
                if (captionConfig.isEnabled()) {
                    textView1.setVisibility(View.VISIBLE);
                    CornerPosition position = captionConfig.getPosition();
                    ((RelativeLayout.LayoutParams) textView1.getLayoutParams())
                            .addRule(position == CornerPosition.LEFT_BOTTOM ?
                                    RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
                    textView1.setTextSize(SystemUtils.textSizeOf(captionConfig.getFontSize()));
                    textView1.setTextColor(SystemUtils.textColorOf(captionConfig.getFontColor()));
                    ColorName colorName = captionConfig.getBgColor();
                    // On MT03 and MT03B, a transparent caption background is drawn as black at
                    // alpha 100 out of 255. Other colors are used as given.
                    if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
                        if (colorName == ColorName.TRANSPARENT) {
                            textView1.setBackgroundColor(Color.BLACK);
                            textView1.getBackground().setAlpha(100);
                        } else {
                            textView1.setBackgroundColor(SystemUtils.colorOf(colorName));
                        }
                    }
                }
                window.setTextView(textView1);
                window.setCoverView(holder.getCoverView());
                window.setSnapshotView(holder.getSnapshotView());
                videoWindows.add(window);
            }
        }
    }

    /**
     * Drops the preview views and closes the camera and the encoder. Decoders, windows and layout
     * are kept.
     */
    public void releaseViews() {
        textureView = null;
        surfaceView = null;
        closeCamera(1);
        closeLocalEncoder(1);
    }

    /**
     * Full teardown. Camera and encoder stop first, then every decoder and window player, and then
     * the state fields return to their defaults so a new setup starts clean.
     */
    public void release() {
        closeCamera(2);
        closeLocalEncoder(2);

        if (mainRenderer != null) {
            mainRenderer.stop();
            mainRenderer = null;
        }
        if (remoteRenderer != null) {
            remoteRenderer.stop();
            remoteRenderer = null;
        }
        if (localRenderer != null) {
            localRenderer.stop();
            localRenderer = null;
        }
        if (overlayRenderer != null) {
            overlayRenderer.stop();
            overlayRenderer = null;
        }
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            holder.removeCallback(this);
        }
        if (videoWindows != null) {
            for (VideoWindow window : videoWindows) {
                VideoDecoder player = window.getPlayer();
                if (player != null) {
                    player.stop();
                }
            }
            videoWindows = null;
        }
        textureView = null;
        surfaceView = null;
        auxLayout = LayoutType.LAYOUT0;

        cameraCaptureState = ToggleAction.START;
        prepared = false;
        layout = AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE ?
                VcsLayout.LAYOUT3 : VcsLayout.LAYOUT2;
        VideoLayoutManager.getInstance().resetState();
        localTerminalId = -1;
        previewState = ToggleAction.STOP;
        videoSource = AudioSource.AUTO;
        auxEnabled = false;
        displayOrientation = -1;

        // The sensor, and with it AudioEngine, stays active while the conference still holds a VCS
        // handler.
        if (conference.getVcsHandler() == null) {
            unregisterSensor();
        }

        if (liveRenderer != null) {
            liveRenderer.stop();
            liveRenderer = null;
        }
        if (liveAudioPlayer != null) {
            liveAudioPlayer.stop();
            liveAudioPlayer = null;
        }
        videoSize = new ScreenSize();
    }

    /**
     * 摄像头翻转
     */
    public void changeCamera(CameraFacing cameraFacing) {
        if (camera == null || !checkCamera()) {
            return;
        }
        camera.setPreviewCallbackWithBuffer(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        startCamera();

        Rotation rotation = getRotationEnum();
        if (localEncoder != null) {
            localEncoder.setRotation(rotation);
            localEncoder.setCameraFacing(cameraFacing);
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The sensor values themselves are ignored. Each event just polls the display rotation and
     * acts only when it has changed.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (displayOrientation != rotation) {
            displayOrientation = rotation;
            updateDisplayOrientation();
            if (videoMode == ConnectionProtocol.VCS) {
                changeOrientation = true;
            }
            Rotation rotationInfo = getRotationEnum();
            if (localEncoder != null) {
                localEncoder.setRotation(rotationInfo);
            }
            // While recording, screen capture is set up again for the new orientation.
            if (conference.getRecordState() == ToggleAction.START) {
                ScreenRecorder.getInstance().setupCapture();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Chooses the capture backend by whether projection is supported. Both backends get the same
     * sample rate and channel count.
     */
    public void startAudioCapture(int sampleRate, int channels) {
        Logger.debugIf(openLog, tag, "开启音频采集");
        if (AppConstants.projectionSupported) {
            AudioCapture2 capture = AudioCapture2.getInstance();
            capture.prepare(sampleRate, channels);
            capture.startMicCapture();
        } else {
            AudioCapture.getInstance().requestCapture(sampleRate, channels);
        }
    }

    public void stopAudioCapture() {
        Logger.debugIf(openLog, tag, "关闭音频采集");
        if (AppConstants.projectionSupported) {
            AudioCapture2.getInstance().stop();
        } else {
            AudioCapture.getInstance().stopCapture();
        }
    }

    /**
     * Releases the conference audio player. The field is cleared in finally, so it is dropped even
     * when release throws.
     */
    public void stopAudioRecorder() {
        if (audioPlayer == null) {
            return;
        }
        try {
            audioPlayer.release();
        } catch (Exception exception) {
            SystemUtils.logDebug("eeee==>" + exception.getMessage());
        } finally {
            audioPlayer = null;
        }
    }

    /**
     * Reads the aux audio setting before playback starts, so the first frames already respect it.
     */
    public void startAudioRecorder(int samplingRate) {
        audioPlayer = AudioPlayer.getInstance();
        updateAudioEnabled();
        audioPlayer.startPlayback(samplingRate, 4);
    }

    /**
     * Conference audio plays only while aux audio is off.
     */
    public void updateAudioEnabled() {
        audioEnabled = !conference.getConfigFile().getAuxAudio();
    }

    /**
     * First shrinks the encoder preview and collapses the overlay to 1x1. AUX then stretches the
     * overlay to full screen, and any other source makes the encoder preview full screen. The
     * videoSource field is not changed here.
     */
    public void setVideoSource(AudioSource source) {
        if (localEncoder != null) {
            localEncoder.shrinkPreview();
        }
        if (overlaySurfaceView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlaySurfaceView.getLayoutParams();
            params.width = 1;
            params.height = 1;
            overlaySurfaceView.setLayoutParams(params);
            overlaySurfaceView.invalidate();
        }
        if (source == AudioSource.AUX) {
            if (overlaySurfaceView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlaySurfaceView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                overlaySurfaceView.setLayoutParams(params);
                overlaySurfaceView.invalidate();
            }
        } else {
            if (localEncoder != null) {
                localEncoder.setFullScreen();
            }
        }
    }

    /**
     * Unless refresh is set, asking for the current layout does nothing. The helpers run before
     * layout is assigned, so they still see the old layout when they choose what to move.
     */
    public void setLayout(VcsLayout newLayout, boolean refresh) {
        if (!refresh && newLayout == layout) {
            return;
        }
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            changeTelemedicineLayout(newLayout);
            return;
        }

        VideoLayoutManager.getInstance().stopRotation(true);

        if (newLayout == VcsLayout.LAYOUT1) {
            changeToLayout1(newLayout);
        } else if (newLayout == VcsLayout.LAYOUT6) {
            changeToLayout6(newLayout);
        } else if (newLayout == VcsLayout.LAYOUT7) {
            changeToLayout7(newLayout);
        } else {
            changeLayout(newLayout);
        }
        layout = newLayout;

        VideoLayoutManager.getInstance().sendChairSync(null);
    }

    /**
     * Rebuilds the windows for a generic layout, with the method chosen from the old layout. The
     * new layout is always stored and reported to the conference at the end.
     */
    private void changeLayout(VcsLayout newLayout) {
        int windowCount = layoutWindowCounts[newLayout.ordinal()];
        // Coming from LAYOUT1: every shown stream is saved as "id;ordinal" and closed. Window 0 is
        // then marked with the local id, and at most two saved streams reopen in windows 1 and 2.
        if (layout == VcsLayout.LAYOUT1) {
            List<ITCMember> members = conference.getMembers();
            List<String> loveWindows = new ArrayList<>();
            outerLoop:
            for (int i = 0; i < videoWindows.size(); i++) {
                VideoWindow videoWindow = videoWindows.get(i);
                long windowId = videoWindow.getHandle();
                if (windowId == -1) {
                    continue;
                }
                for (ITCMember member : members) {
                    if (member.getId() == windowId) {
                        SourceType sourceType = videoWindow.getState();
                        loveWindows.add(windowId + ";" + sourceType.ordinal());
                        closeWindow(sourceType, windowId, member);
                        continue outerLoop;
                    }
                }
            }
            layout = newLayout;
            videoWindows.get(0).setHandle(localTerminalId);
            int l = Math.min(loveWindows.size(), 2);
            members = conference.getMembers();
            for (int i = 0; i < l; i++) {
                String[] split = loveWindows.get(i).split(";");
                long windowId = Long.parseLong(split[0]);
                for (ITCMember member : members) {
                    if (member.getId() == windowId) {
                        openWindow(SourceType.values()[Integer.parseInt(split[1])], member, i + 1);
                        break;
                    }
                }
            }
        } else if (layout == VcsLayout.LAYOUT6) {
            List<ITCMember> members = conference.getMembers();
            for (VideoWindow window : videoWindows) {
                long windowId = window.getHandle();
                if (windowId == -1) {
                    continue;
                }
                for (ITCMember member : members) {
                    if (member.getId() == windowId) {
                        closeWindow(window.getState(), windowId, member);
                        break;
                    }
                }
            }

            int l = Math.min(windowCount - 1, members.size());
            int opened = 0;
            while (opened < l) {
                ITCMember member = members.get(opened);
                opened++;
                openWindow(SourceType.MAIN, member, opened);
            }
        } else if (layoutWindowCounts[layout.ordinal()] > windowCount) {
            List<String> loveWindows = new ArrayList<>();
            for (int i = 1; i < videoWindows.size(); i++) {
                VideoWindow videoWindow = videoWindows.get(i);
                loveWindows.add(videoWindow.getState().ordinal() + ";" + videoWindow.getHandle());
            }
            resetWindows();

            int l = Math.min(loveWindows.size(), windowCount - 1);
            List<ITCMember> members = conference.getMembers();
            for (int i = 0; i < l; i++) {
                String[] split = loveWindows.get(i).split(";");
                SourceType sourceType = SourceType.values()[Integer.parseInt(split[0])];
                long windowId = Long.parseLong(split[1]);
                for (ITCMember member : members) {
                    if (windowId == member.getId()) {
                        openWindow(sourceType, member, null);
                        break;
                    }
                }
            }
        } else if (conference.getConfigFile().getVcsLayoutMode() == SplitMode.AUTO_FILL) {
            fillAutoLayout(newLayout);
        }
        layout = newLayout;
        conference.updateLayout(newLayout);
    }

    /**
     * Closes every shown stream, clears slot 0, and reopens at most two of them with auto-pick.
     * With layout already set to LAYOUT1, the search starts at mainWindowCount + 1.
     */
    private void changeToLayout1(VcsLayout newLayout) {
        List<ITCMember> members = conference.getMembers();
        List<String> loveWindows = new ArrayList<>();
        outerLoop:
        for (int i = 0; i < videoWindows.size(); i++) {
            VideoWindow videoWindow = videoWindows.get(i);
            long windowId = videoWindow.getHandle();
            if (windowId == -1) {
                continue;
            }
            for (ITCMember member : members) {
                if (member.getId() == windowId) {
                    SourceType sourceType = videoWindow.getState();
                    loveWindows.add(windowId + ";" + sourceType.ordinal());
                    closeWindow(sourceType, windowId, member);
                    continue outerLoop;
                }
            }
        }
        layout = newLayout;
        videoWindows.get(0).setHandle(-1);
        int l = Math.min(loveWindows.size(), 2);
        members = conference.getMembers();
        for (int i = 0; i < l; i++) {
            String[] split = loveWindows.get(i).split(";");
            long windowId = Long.parseLong(split[0]);
            for (ITCMember member : members) {
                if (member.getId() == windowId) {
                    openWindow(SourceType.values()[Integer.parseInt(split[1])], member, null);
                    break;
                }
            }
        }
        conference.updateLayout(newLayout);
    }

    /**
     * When the aux output is not LOCAL, the conference is told LAYOUT0 and the aux member's main
     * stream goes into window 1, with its source 1 also requested. With LOCAL, the aux member's
     * aux and main streams go to windows 1 and 2, and the host's main stream to window 3. The main
     * windows are skipped when aux auto full screen is on.
     */
    private void changeToLayout6(VcsLayout newLayout) {
        DeviceConfig mediaItem = conference.getConfigFile();
        AudioSource screenOutput = mediaItem.getAuxScreenOutput();
        conference.updateLayout(screenOutput != AudioSource.LOCAL ? VcsLayout.LAYOUT0 : newLayout);
        List<ITCMember> members = conference.getMembers();
        resetWindows();
        AudioSource source;
        if (screenOutput != AudioSource.LOCAL) {
            for (ITCMember member : members) {
                long id = member.getId();
                if (id != auxId) {
                    continue;
                }
                openWindow(SourceType.MAIN, member, 1);
                absphone.requestVideoSource(id, 1, true);
                break;
            }
            source = AudioSource.AUX;
        } else {
            long hostId = MeetingMsgQueue.getHostUser().getLocalId();
            boolean autoFullScreen = mediaItem.getAuxAutoFullScreen();
            for (ITCMember member : members) {
                long id = member.getId();
                if (id == auxId) {
                    openWindow(SourceType.AUX, member, 1);
                    if (!autoFullScreen) {
                        openWindow(SourceType.MAIN, member, 2);
                    }
                } else if (id == hostId && !autoFullScreen) {
                    openWindow(SourceType.MAIN, member, 3);
                }
            }
            source = AudioSource.LOCAL;
        }
        setVideoSource(source);
    }

    /**
     * Shows the host's aux stream in window 1, and its main stream in window 2 unless aux auto
     * full screen is on.
     */
    private void changeToLayout7(VcsLayout newLayout) {
        conference.updateLayout(newLayout);
        resetWindows();

        long currentId = MeetingMsgQueue.getHostUser().getLocalId();
        for (ITCMember m : conference.getMembers()) {
            if (m.getId() != currentId) {
                continue;
            }
            openWindow(SourceType.AUX, m, 1);
            if (!conference.getConfigFile().getAuxAutoFullScreen()) {
                openWindow(SourceType.MAIN, m, 2);
            }
            break;
        }
    }

    // 每个已占用窗口都会触发一次关闭后按新布局重新打开终端画面
    private void changeTelemedicineLayout(VcsLayout newLayout) {
        List<ITCMember> members = conference.getMembers();
        // instance is this same singleton. On TELEMEDICINE, openWindow uses rkOpenWindow and
        // ignores the window numbers passed below, so only the order of calls differs between the
        // layouts.
        for (int i = 0; i < videoWindows.size(); i++) {
            VideoWindow window = videoWindows.get(i);
            long windowId = window.getHandle();
            if (windowId == -1) {
                continue;
            }
            // 踢出所有画面
            for (ITCMember member : members) {
                if (member.getId() == windowId) {
                    closeWindow(window.getState(), windowId, member);
                    break;
                }
            }
            conference.updateLayout(newLayout);
            layout = newLayout;
            long currentId = Absphone.getLocalTerminalID();
            // LAYOUT0 opens the main stream of the first terminal member that is not local and has
            // no aux open. Other layouts open that member's main and aux streams plus the local
            // main stream.
            if (newLayout == VcsLayout.LAYOUT0) {
                for (ITCMember m : members) {
                    if (m.getId() != currentId && !m.isAuxOpen() && m.getPlatform() == Platform.TERMINAL) {
                        instance.openWindow(SourceType.MAIN, m, 1);
                        break;
                    }
                }
            } else {
                members = conference.getMembers();
                for (ITCMember m : members) {
                    if (m.getId() != currentId && !m.isAuxOpen() && m.getPlatform() == Platform.TERMINAL) {
                        instance.openWindow(SourceType.MAIN, m, 1);
                        instance.openWindow(SourceType.AUX, m, 2);
                        break;
                    }
                }
                for (ITCMember m : members) {
                    if (currentId == m.getId()) {
                        instance.openWindow(SourceType.MAIN, m, 3);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Lets the no-video frame source load what it needs from the context before startCamera sizes
     * it.
     */
    public void initNoVideo(Context context) {
        noVideoMap.initNoVideo(context);
    }

    /**
     * Setup for MT06 and TELEMEDICINE only. The call stack renders and encodes, so windows get no
     * decoders, and the caption config must be read before initWindows.
     */
    public void startTelemedicine(List<VideoViewHolder> items, SurfaceView surfaceView, SurfaceView encodeSurfaceView,
                                  Activity activity) {
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06 && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.TELEMEDICINE) {
            return;
        }
        conference.setMediaService(this);
        this.previewState = ToggleAction.STOP;

        captionConfig = conference.getConfigFile().getMemberName();
        videoMode = ConnectionProtocol.VCS;
        surfaceUsed = false;
        int counts = 0;

        while (counts < 10) {
            counts++;
            localTerminalId = Absphone.getLocalTerminalID();
            SystemClock.sleep(100);
            if (localTerminalId != -1) {
                break;
            }
        }
        this.surfaceView = surfaceView;

        // bindSurfaces opens the camera and chooses a preview size from the camera.
        // chooseResolution(null) below then overwrites it with the plain bandwidth size.
        bindSurfaces();

        initWindows(items);

        this.encodeSurfaceView = encodeSurfaceView;

        int bitrate = calcBitrate();
        chooseResolution(null);

        int encodeBitrate;
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            encodeBitrate = bitrate * 4;
        } else {
            encodeBitrate = (int) (1.5 * bitrate);
        }
        // Creates the hardware encoder with the same multiplier rule as startCamera. The render
        // surface is passed once the encode view's surface exists, with the display size read at
        // setup time.
        absphone.rkCreateEncoder(previewWidth, previewHeight, encodeBitrate,
                0, true);
        ScreenSize displaySize = SystemUtils.getDisplayInfo(activity);
        this.encodeSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                absphone.rkSetRenderSurface(MediaEngine.this.encodeSurfaceView.getHolder().getSurface(),
                        displaySize.getWidth(), displaySize.getHeight());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        prepared = true;
    }

    public int getMainWindowCount() {
        return mainWindowCount;
    }

    /**
     * Swaps the contents of two window slots. Returns SUCCESS without doing anything when both
     * slots are empty.
     */
    public OperationResult swapWindows(int id1, int id2) {
        prepared = false;
        VideoWindow window1 = videoWindows.get(id1);
        VideoWindow window2 = videoWindows.get(id2);
        long userId1 = window1.getHandle();
        long userId2 = window2.getHandle();
        if (userId1 == -1 && userId2 == -1) {
            prepared = true;
            return OperationResult.SUCCESS;
        }
        // Outside LAYOUT1, the two window objects exchange list slots, window ids and layout
        // params, so each keeps its own views and decoder but moves to the other position.
        if (layout != VcsLayout.LAYOUT1) {
            WindowParams windowParams = window1.getWindowParams();
            window1.setWindowParams(window2.getWindowParams());
            window2.setWindowParams(windowParams);

            window1.setWindowId(id2);
            window2.setWindowId(id1);

            videoWindows.set(id1, window2);
            videoWindows.set(id2, window1);
            VideoLayoutManager.getInstance().sendChairSync(null);
        } else {
            List<ITCMember> members = conference.getMembers();
            int sources1 = window1.getState().ordinal();
            int sources2 = window2.getState().ordinal();
            if (userId1 != -1) {
                for (ITCMember member : members) {
                    if (userId1 == member.getId()) {
                        closeWindow(SourceType.values()[sources1], userId1, member);
                        break;
                    }
                }
            }
            if (userId2 != -1) {
                for (ITCMember member : members) {
                    if (userId2 == member.getId()) {
                        closeWindow(SourceType.values()[sources2], userId2, member);
                        break;
                    }
                }
            }

            for (ITCMember member : conference.getMembers()) {
                long su = member.getId();
                if (userId1 != -1 && userId1 == su) {
                    openWindow(SourceType.values()[sources1], member, id2);
                } else if (userId2 != -1 && userId2 == su) {
                    openWindow(SourceType.values()[sources2], member, id1);
                }
            }
        }
        prepared = true;
        return OperationResult.SUCCESS;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The code is only logged. The frame callback is removed before stopping, so no frame reaches
     * the encoder during release. Both preview targets are detached, in case either one was used.
     */
    public void closeCamera(int encodeMode) {
        if (camera == null) {
            return;
        }
        Logger.errorIf(tag, openLog, "摄像头关闭了--" + encodeMode);
        camera.setPreviewCallbackWithBuffer(null);
        camera.stopPreview();
        try {
            camera.setPreviewTexture(null);
            camera.setPreviewDisplay(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera.release();
        camera = null;
    }

    /**
     * Stores the layout without moving any window. setLayout is the call that rebuilds the
     * windows.
     */
    public void switchLayout(VcsLayout newLayout) {
        layout = newLayout;
    }

    /**
     * Returns a new ScreenSize each time, so callers cannot change the engine's preview size
     * through it.
     */
    public ScreenSize getPreviewSize() {
        ScreenSize size = new ScreenSize();
        size.setWidth(previewWidth);
        size.setHeight(previewHeight);
        return size;
    }

    /**
     * Gives each member with closed main video the first free window between start + 1 and the
     * layout limit. A null layout means the current one. It stops at the first member that finds
     * no room.
     */
    public void fillAutoLayout(VcsLayout newLayout) {
        if (newLayout == null) {
            newLayout = layout;
        }
        List<ITCMember> members = conference.getMembers();
        for (ITCMember member : members) {
            if (member.isVideoOpen()) {  //是否正在播放
                continue;
            }
            // 判断当前已显示几个画面
            int limit = layoutWindowCounts[newLayout.ordinal()];
            int start = newLayout == VcsLayout.LAYOUT1 ? mainWindowCount : 0;
            int sequence = start + 1;
            VideoWindow videoWindow = null;
            while (sequence < limit) {
                VideoWindow w = videoWindows.get(sequence);
                if (w.getHandle() == -1) {
                    videoWindow = w;
                    break;
                }
                sequence++;
            }
            // 如果满了，就不展示了
            if (videoWindow == null) {
                return;
            }
            openWindow(SourceType.MAIN, member, videoWindow.getWindowId());
        }
    }

    public LayoutType getAuxLayout() {
        return auxLayout;
    }

    public ScreenSize getVideoSize() {
        return videoSize;
    }

    /**
     * Only option 0 on MT03 and MT03B takes effect here: the value becomes the encoder's
     * resolution level.
     */
    public void setEncoderOption(int option, int value) {
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)
                && option == 0) {   //码率
            if (localEncoder != null) {
                localEncoder.setResolutionLevel(value);
            }
        }
    }

    /**
     * Passes the capture state to the encoder. The camera callback is then rebuilt, except on MT06
     * and TELEMEDICINE. START also asks the encoder for a key frame through handleMediaCommand(0).
     */
    public void updateCaptureState(ToggleAction captureState) {
        this.cameraCaptureState = captureState;
        if (localEncoder != null) {
            localEncoder.setStreamState(captureState);
        }

        if (camera == null) {
            return;
        }
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06 && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.TELEMEDICINE) {
            camera.setPreviewCallbackWithBuffer(null);
            setPreviewCallback();
        }
        if (captureState == ToggleAction.START) {
            handleMediaCommand(0);
        }
    }

    /**
     * Points the open camera at new views without reopening it, and clears prepared meanwhile. The
     * texture path stops the preview, rebuilds the callback buffer and restarts it. The surface
     * path only swaps the display holder.
     */
    public void restartPreview(TextureView textureView, SurfaceView surfaceView) {
        prepared = false;
        if (textureView != null) {
            this.textureView = textureView;
            this.textureView.setVisibility(View.VISIBLE);
            if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)
                    && conference.getConfigFile().getInversion()) {
                this.textureView.setRotation(180);
            }
            try {
                if (camera != null) {
                    try {
                        camera.stopPreview();
                        setPreviewCallback();
                        camera.setPreviewTexture(this.textureView.getSurfaceTexture());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.textureView.setSurfaceTextureListener(this);
        } else {
            this.surfaceView = surfaceView;
            this.surfaceView.setVisibility(View.VISIBLE);
            try {
                if (camera != null) {
                    camera.setPreviewDisplay(this.surfaceView.getHolder());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.surfaceView.getHolder().addCallback(this);
        }
        prepared = true;
    }

    /**
     * Re-enables frame delivery. On MT03 and MT03B it also sets preview to STOP, so remote video
     * is no longer suppressed.
     */
    public void resumeRendering() {
        prepared = true;
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
            previewState = ToggleAction.STOP;
        }
    }

    /**
     * MT06 and TELEMEDICINE close every window through the call stack and release each member's
     * open main and aux sources. Other devices keep slot 0.
     */
    public void resetWindows() {
        List<ITCMember> members = conference.getMembers();
        long userId;
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06
                || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            absphone.rkCloseAllWindow();
            for (ITCMember member : members) {
                if (member.isVideoOpen()) {
                    userId = member.getId();
                    absphone.requestVideoSource(userId, 0, false);
                    member.setVideoOpen(false);
                }
                if (member.isAuxOpen()) {
                    userId = member.getId();
                    member.setAuxOpen(false);
                    absphone.requestVideoSource(userId, 1, false);
                }
            }
            return;
        }
        // Each pass finds the first occupied window from index 1, shows its cover, closes the
        // stream, and starts over through recursion, so the depth grows with the number of
        // occupied windows. A window whose member is gone gets its cover but stays occupied.
        for (int i = 1; i < videoWindows.size(); i++) {
            VideoWindow videoWindow = videoWindows.get(i);
            long windowHandle = videoWindow.getHandle();
            if (windowHandle != -1) {
                ImageView coverView = videoWindow.getCoverView();
                if (coverView != null) {
                    coverView.setVisibility(View.VISIBLE);
                    coverView.bringToFront();
                    coverView.invalidate();
                }
                SourceType sourceType = videoWindow.getState();
                for (ITCMember member : members) {
                    if (member.getId() == windowHandle) {
                        closeWindow(sourceType, windowHandle, member);
                        resetWindows();
                        return;
                    }
                }
            }
        }
    }

}
