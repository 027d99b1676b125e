/*
 * Records video from a full-screen camera preview on a SurfaceView, with a record button, a camera
 * toggle and a running chronometer. The camera opens when the surface is created and closes when
 * it is destroyed. Each record press prepares a fresh MediaRecorder on the unlocked camera, writes
 * a new timestamped MP4 into the temp directory and appends its path to segmentPaths. A second
 * press stops it, and saveAndFinish merges several segments into one file, deletes the pieces and
 * returns RESULT_OK. Each orientation sensor event polls the display rotation so the preview
 * orientation keeps matching the screen.
 */
package com.branevia.activity.home;

import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.ScreenSize;
import app.util.FileUtils;
import app.util.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.branevia.activity.BaseActivity;
import com.branevia.conference.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频录制
 */
public class HomePhotoVideoActivity extends BaseActivity
        implements SurfaceHolder.Callback, View.OnClickListener,
        MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SensorEventListener {

    /**
     * 是否正在录制
     */
    private boolean recording;
    /**
     * Open camera or null; openCamera sets it, releaseCamera clears it, and prepareRecorder
     * unlocks it for the recorder.
     */
    private Camera camera;
    /**
     * Non-null only while a recording is prepared or running; startRecording refuses a second one,
     * and every stop or failed preparation sets it back to null.
     */
    private MediaRecorder recorder;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageButton cameraButton;
    private ImageButton recordButton;
    private ImageView backButton;
    private Chronometer chronometer;
    private SensorManager sensorManager;
    /**
     * Index passed to Camera.open; switchCamera toggles it between 0 and 1, and only index 0 gets
     * continuous focus.
     */
    private int cameraId = 0;
    /**
     * Last Surface.ROTATION_* value seen for the default display; compared on each sensor event so
     * the camera orientation is only recomputed when it changes.
     */
    private int displayRotation;
    private LinearLayout timeLayout;

    /**
     * Used both as the camera preview size and as the recorder's video size, so the two match; the
     * size is fixed and not checked against what the camera reports.
     */
    private final int previewWidth = 1920;
    private final int previewHeight = 1080;

    /**
     * Output paths in the order their recordings were prepared; saveAndFinish merges them in this
     * order.
     */
    private List<String> segmentPaths;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_home_photo_video;
    }

    @Override
    public void beforeSetContent() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initView() {
        // Orientation follows the device sensor; onSensorChanged then corrects the preview's
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        timeLayout = findViewById(R.id.time_ll);
        backButton = findViewById(R.id.iv_video_back);
        backButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.photo_video_ib_camera);
        cameraButton.setOnClickListener(this);

        chronometer = findViewById(R.id.photo_video_cm_time);
        recordButton = findViewById(R.id.photo_video_ib_record);
        recordButton.setOnClickListener(this);
        surfaceView = findViewById(R.id.photo_video_sv_video);
        surfaceHolder = surfaceView.getHolder();
        // The camera is not opened here; it waits for surfaceCreated, since the preview needs a
        // live surface.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        registerSensor();
        segmentPaths = new ArrayList<>();

        // The first placement centers the timer; onConfigurationChanged moves it when the
        // orientation changes.
        centerTime();
    }

    /**
     * 启动录制
     */
    private boolean startRecording() {
        // A non-null recorder means a recording is already set up, so a second start is refused.
        if (recorder != null) {
            return false;
        }
        if (!prepareRecorder()) {
            return false;
        }
        recording = true;
        // Listeners are attached before start so an error or the 30-second limit reported by the
        // recorder reaches onError or onInfo.
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);
        recorder.start();
        return true;
    }

    @Override
    public void onDestroy() {
        Logger.error("", "onDestroy");
        super.onDestroy();
        // The sensor listener is removed so onSensorChanged no longer runs against a released
        // camera.
        unregisterSensor();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.error("", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.error("", "onStop");
    }

    private void registerSensor() {
        try {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The orientation sensor serves only as a steady stream of events; its values are
            // never read. Any exception here is only printed, and the activity then gets no
            // rotation updates.
            sensorManager.registerListener(this, sensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Reads the display rotation rather than the sensor values; turning the phone to landscape
        // changes it, for example, from ROTATION_0 to ROTATION_90, which triggers one orientation
        // update.
        int orientation = getWindowManager().getDefaultDisplay().getRotation();
        if (displayRotation != orientation) {
            displayRotation = orientation;
            updateDisplayOrientation();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera still open from an earlier surface is released first, since Camera.open fails
        // on a camera that is already held.
        if (camera != null) {
            releaseCamera();
        }
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is kept for prepareRecorder, which uses its surface as the recorder's preview
        // display.
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A recording ends as a segment before its camera goes; record starts the next one.
        stopRecording();
        releaseCamera();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, so the screen is left only through the on-screen back button,
        // a save or the duration limit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the current segment and, when more than one exists, merges them into a new timestamped
     * MP4 and deletes the segment files. With a single segment nothing is merged or deleted, so
     * that file stays. The result Intent carries no path; the upload screen rescans the directory
     * on RESULT_OK.
     */
    private void saveAndFinish() {
        stopRecording();
        if (segmentPaths.size() > 1) {
            String path = AppConstants.StoragePath.GRID_TMP_DIR + System.currentTimeMillis() + ".mp4";
            try {
                FileUtils.mergeMp4Files(segmentPaths, path);
            } catch (Exception e) {
                SystemUtils.logDebug(e.getMessage() + "");
                // Not merged: the segments stay as they are.
                segmentPaths.clear();
            }
            // Runs only after a successful merge, because a failed merge has emptied the list.
            for (String path1 : segmentPaths) {
                File file = new File(path1);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        cameraButton.setVisibility(View.VISIBLE);
        setResult(RESULT_OK, new Intent());
        finish();
    }


    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        SystemUtils.logDebug("1222onErroronErroronError");
        // Ends the recording; stopRecording detaches the listeners, so this recorder cannot call
        // back again.
        stopRecording();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        SystemUtils.logDebug("onInfoonInfo==" + what + ";;" + extra);
        // Reaching the 30-second limit stops and returns RESULT_OK at once, without the merge that
        // saveAndFinish performs.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.photo_video_ib_record) {
            // The record button toggles: while recording it saves and closes, otherwise it starts
            // a new segment.
            if (recording) {
                saveAndFinish();
            } else {
                startRecordingWithUi();
            }
        } else if (id == R.id.photo_video_ib_camera) {
            switchCamera();
        } else if (id == R.id.iv_video_back) {
            // Finishing without setResult leaves the default RESULT_CANCELED, which the upload
            // screen ignores apart from its photo request.
            finish();
        }
    }


    /**
     * 停止录制
     */
    private void stopRecording() {
        // Also called when nothing is recording (from surfaceDestroyed or switchCamera); then only
        // the button, the flag and the chronometer are reset.
        recordButton.setBackgroundResource(R.drawable.photo_video_stop);
        recording = false;
        if (recorder != null) {
            // Listeners are detached first so a late error or info callback from this recorder
            // does not call back into stopRecording.
            recorder.setOnErrorListener(null);
            recorder.setOnInfoListener(null);
            recorder.setPreviewDisplay(null);
            try {
                // stop() throws if nothing valid was recorded yet; the exception is logged, and
                // the finally block still drops the recorder so a new one can be prepared.
                recorder.stop();
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
                SystemUtils.logDebug("stopRecording==>" + e.getMessage());
            } finally {
                recorder = null;
            }
        }
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();
    }

    private void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * 切换前后的摄像头
     */
    private void switchCamera() {
        // Needs an open camera and at least two cameras; otherwise nothing changes.
        if (camera == null) {
            return;
        }
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        releaseCamera();
        cameraId = cameraId == 0 ? 1 : 0;
        openCamera();
        // Any segment in progress is ended after the new camera is open, so the next record press
        // starts a fresh segment on the new camera.
        stopRecording();
    }

    /**
     * 录制前准备
     */
    private boolean prepareRecorder() {
        // Reopens the camera if it was released; on failure this returns false before any recorder
        // is created.
        if (camera == null) {
            if (!openCamera()) {
                return false;
            }
        }
        // The preview is stopped and the camera unlocked before setCamera, since MediaRecorder can
        // only take over an unlocked camera.
        camera.stopPreview();
        recorder = new MediaRecorder();
        recorder.reset();
        camera.unlock();
        recorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then encoders and video
        // settings, then output file, then prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(previewWidth, previewHeight);
        recorder.setVideoEncodingBitRate(4147200);
        recorder.setVideoFrameRate(30);
        // Each segment gets its own millisecond-timestamp file name in the temp directory.
        String path = AppConstants.StoragePath.GRID_TMP_DIR + System.currentTimeMillis() + ".mp4";
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and nulled so the guard in startRecording does
            // not block the next attempt.
            recorder.release();
            recorder = null;
            return false;
        }
        segmentPaths.add(path);
        recorder.setOutputFile(path);
        // When this limit is reached, the recorder posts MAX_DURATION_REACHED to onInfo.
        recorder.setMaxDuration(30 * 1000); // 30秒
        // The recorder draws its preview on the same surface the camera used.
        recorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return false;
        }
        return true;
    }

    /**
     * Landscape placement: the left margin pushes the timer to the right edge and the bottom
     * margin centers it vertically. A 1920 by 1080 screen and a 200 by 80 layout give a left
     * margin of 1720 and a bottom margin of 500.
     */
    private void alignTimeRight() {
        if (timeLayout == null) {
            return;
        }
        if (timeLayout.getVisibility() == View.GONE) {
            return;
        }
        ScreenSize screenSize = SystemUtils.getDisplayInfo(this);
        Logger.error("", screenSize.getWidth() + " " + screenSize.getHeight());
        // measure(0, 0) passes UNSPECIFIED specs, which gives the layout's natural size even
        // before it is laid out.
        timeLayout.measure(0, 0);
        int w = timeLayout.getMeasuredWidth();
        int h = timeLayout.getMeasuredHeight();
        Logger.error("", w + "  " + h + "  " + ((int) timeLayout.getX() + timeLayout.getWidth() - w) +
                "   " + ((int) timeLayout.getY() + timeLayout.getHeight() - h));

        int firstL = screenSize.getWidth() - w;
        int firstT = (screenSize.getHeight() - h) / 2;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();
        lp.setMargins(firstL, 0, 0, firstT);
        timeLayout.setLayoutParams(lp);
    }

    /**
     * Portrait placement sets only the left margin, which centers the timer horizontally; a
     * 1080-wide screen with a 200-wide layout gives 440.
     */
    private void centerTime() {
        if (timeLayout == null) {
            return;
        }
        if (timeLayout.getVisibility() == View.GONE) {
            return;
        }
        ScreenSize screenSize = SystemUtils.getDisplayInfo(this);
        Logger.error("", screenSize.getWidth() + " " + screenSize.getHeight());
        timeLayout.measure(0, 0);
        int w = timeLayout.getMeasuredWidth();
        int h = timeLayout.getMeasuredHeight();
        Logger.error("", w + "  " + h + "  " + ((int) timeLayout.getX() + timeLayout.getWidth() - w) +
                "   " + ((int) timeLayout.getY() + timeLayout.getHeight() - h));

        int firstL = (screenSize.getWidth() - w) / 2;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();
        lp.setMargins(firstL, 0, 0, 0);
        timeLayout.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape moves the timer to the right edge, and portrait moves it back to the
        // horizontal center.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.error("", "");
            alignTimeRight();
        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            Logger.error("", "");
            centerTime();
        }
    }

    /**
     * The finally block nulls the field even if stopPreview or release throws, so later calls see
     * no camera.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            // 释放失败时忽略
        } finally {
            camera = null;
        }
    }

    /**
     * Turns the display rotation into the angle for setDisplayOrientation, allowing for the
     * camera's mounting angle in CameraInfo.orientation.
     */
    private void updateDisplayOrientation() {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (displayRotation) {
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
        // The front camera is mirrored, so its angle is added and then negated. A front camera at
        // 270 with the display at 90 gives (270+90)%360 = 0, then 0; a back camera at 90 with the
        // display at 0 gives (90-0+360)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        if (camera != null) {
            camera.setDisplayOrientation(result);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is taken by this activity; other actions go to the default handler.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        Point point = new Point();
        point.set((int) x, (int) y);
        return true;
    }

    /**
     * 开启录制并更新UI
     */
    private void startRecordingWithUi() {
        // The UI switches to the recording state only when the recorder has actually started.
        if (!startRecording()) {
            return;
        }
        recordButton.setBackgroundResource(R.drawable.photo_video_ing);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        // Camera switching is hidden during recording; saveAndFinish shows it again.
        cameraButton.setVisibility(View.GONE);
    }

    /**
     * Returns false on any exception, for example when the camera is held elsewhere or the fixed
     * preview size is not accepted by setParameters.
     */
    private boolean openCamera() {
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            camera.lock();
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (cameraId == 0) {
                List<String> focusModes = parameters.getSupportedFocusModes();
                for (String sz : focusModes) {
                    if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(sz)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        break;
                    }
                }
            }
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            // Rotation is read here so the first preview already has the right orientation; the
            // camera field is already set, which updateDisplayOrientation needs.
            displayRotation = display.getRotation();
            updateDisplayOrientation();
            parameters.setPreviewSize(previewWidth, previewHeight);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
