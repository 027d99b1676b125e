package com.selretro.yingdai.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part under Robolectric, and no more: starts the activities that the app asks
 * for, in the order it asks, and hands back results; runs the main looper; draws the screen in front.
 */
public final class AppHost {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private final boolean print;

    public AppHost(boolean print) {
        this.print = print;
    }

    /** Starts an activity as the launcher (or another app's Intent) would. */
    public Activity launch(Intent intent) {
        Class<? extends Activity> cls = activityClass(intent);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        if (print) System.out.println("front: " + cls.getName());
        return c.get();
    }

    /** Runs the main looper for the given time, starting each activity the app asks for. */
    public Activity run(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        return follow();
    }

    /** Starts every activity that the app has asked for since the last call; returns the one in front. */
    public Activity follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            launch(next);
            ShadowLooper.idleMainLooper();
        }
        return front();
    }

    /** The newest activity that is not finishing. */
    public Activity front() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Draws the front activity and the dialogs shown over it into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        int w = 720, h = 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        draw(activity.getWindow().getDecorView(), canvas, w, h, false);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                canvas.drawColor(0x66000000);
                draw(d.getWindow().getDecorView(), canvas, w, h, true);
            }
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void draw(View v, Canvas canvas, int w, int h, boolean centred) {
        int mode = centred ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        int save = canvas.save();
        if (centred) canvas.translate((w - v.getMeasuredWidth()) / 2f, (h - v.getMeasuredHeight()) / 2f);
        v.draw(canvas);
        canvas.restoreToCount(save);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
