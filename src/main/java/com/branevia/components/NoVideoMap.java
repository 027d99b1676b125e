/*
 * initNoVideo keeps the application context, which is needed to load the camera icon. Each
 * onVideoStreamReduction call draws the picture at the given size into a bitmap and reads its
 * pixels. It converts them to NV21 and replaces the array that getNoVideo returns. Without a
 * context the frame is plain grey.
 */
package com.branevia.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * The frame sent instead of the camera picture while the camera is off: a dark grey picture with
 * a camera sign in the middle, in the camera's NV21 format and preview size.
 */
public class NoVideoMap {

    private Context context;
    /**
     * Empty until the first onVideoStreamReduction call.
     */
    private byte[] noVideo = new byte[0];

    public void initNoVideo(Context context) {
        // The application context is kept so that this object holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public byte[] getNoVideo() {
        return noVideo;
    }

    /** Builds the frame for a new preview size. */
    public void onVideoStreamReduction(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        if (context != null) {
            Drawable icon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_camera);
            // The icon is a centred square a third of the shorter side: 640x480 gives 160 px, with
            // bounds from (240, 160) to (400, 320).
            int size = Math.min(width, height) / 3;
            icon.setBounds((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
            icon.draw(canvas);
        }
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // The pixels are already copied into argb, so the bitmap's memory can be freed here.
        bitmap.recycle();
        noVideo = toNv21(argb, width, height);
    }

    private static byte[] toNv21(int[] argb, int width, int height) {
        // NV21 is a full-size Y plane followed by one interleaved V/U pair per 2x2 block, so
        // 640x480 takes 307200 + 153600 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // Integer BT.601 limited-range luma; dark grey with r = g = b = 68 gives ((220 *
                // 68 + 128) >> 8) + 16 = 74.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                frame[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                // Chroma is taken once per 2x2 block from its top-left pixel, and the bound check
                // keeps the pair inside the array.
                if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < frame.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // NV21 stores V before U.
                    frame[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    frame[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return frame;
    }
}
