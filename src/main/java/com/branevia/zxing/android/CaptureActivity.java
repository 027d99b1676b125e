/*
 * surfaceCreated opens the camera when none is open, and onResume opens it when the surface still
 * exists; onPause releases it. Preview frames are requested one at a time, and each frame without
 * a readable code requests the next one. The first decoded QR code ends the activity with
 * RESULT_OK and its text. The cancel button, or a failure to attach the preview, ends it with
 * RESULT_CANCELED.
 */
package com.branevia.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branevia.conference.phone.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a meeting or sign-in QR code with the camera: the preview frames are decoded with ZXing until one
 * holds a code, whose text goes back to the caller as the "codedContent" extra.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Key for the decoded text in the result Intent.
     */
    public static final String EXTRA_CODED_CONTENT = "codedContent";

    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Set while the preview surface exists; null before it is created and after it is destroyed.
     */
    private SurfaceHolder surface;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.capture_sv_preview)).getHolder().addCallback(this);
        findViewById(R.id.capture_btn_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surface != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Drops the pending frame request before the camera is released.
            camera.setOneShotPreviewCallback(null);
            camera.release();
            // Clearing the field lets onResume or surfaceCreated open the camera again.
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (camera == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    private void openCamera() {
        // With no argument, Camera.open() opens the first back-facing camera.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(surface);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // One-shot delivers only the next frame, so frames are decoded one at a time.
        camera.setOneShotPreviewCallback(this);
        camera.startPreview();
    }

    /** One preview frame (NV21): its code goes back to the caller; without one, the next frame is read. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size says how to read the NV21 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The luminance source reads only the Y plane, the first width*height bytes of NV21;
            // the crop covers the whole frame, and false means no mirroring.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODED_CONTENT, text));
            finish();
        } catch (ReaderException e) {
            // No code found in this frame, so the next one is requested.
            camera.setOneShotPreviewCallback(this);
        } finally {
            // Runs after every attempt, so no state from one frame carries into the next.
            reader.reset();
        }
    }
}
