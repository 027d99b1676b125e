/*
 * Shows a small overlay window during a meeting with an auxiliary-stream image and a local video
 * TextureView. Each start command fetches the MeetingController singleton, and the first one also
 * adds the window. Dragging the image moves the window by changing the shared layoutParams. A tap
 * either stops the service, brings the meeting activity forward, or sends message 25 and stops,
 * depending on meeting and app state. When the texture surface becomes available or is resized, it
 * is handed to the controller as the video layout, and onDestroy detaches the window.
 */
package com.branevia.conference;

import app.conference.MeetingController;
import app.constants.SystemUtils;
import app.model.MeetingTypes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.branevia.activity.H323Activity;
import com.branevia.activity.VcsActivity;
import com.branevia.conference.phone.R;

/**
 * 创建服务，系统最小化时显示
 */
public class FloatWindowService extends Service implements OnClickListener,
        OnTouchListener, TextureView.SurfaceTextureListener {
    private final String tag = "FloatWindowService";

    private View floatView;
    private MeetingController controller;
    private WindowManager windowManager;
    /**
     * Shared with onTouch, which changes x and y and pushes them back through windowManager on
     * every move.
     */
    private WindowManager.LayoutParams layoutParams;

    private ImageView auxView;

    private TextureView localTextureView;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs through start commands.
        return null;
    }

    private void addFloatWindow() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // From API 26 the overlay must use TYPE_APPLICATION_OVERLAY; older releases take
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input keeps going to the windows beneath while touches on the view
        // still arrive.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain offsets from the screen corner, so the drag deltas
        // in onTouch map straight onto window movement.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        floatView = View.inflate(this, R.layout.float_window, null);
        floatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        floatView.setFocusableInTouchMode(true);
        floatView.setFocusable(true);
        windowManager.addView(floatView, layoutParams);

        // 初始化辅流的imageView
        auxView = floatView.findViewById(R.id.float_window_iv_aux);
        // auxView is set only after addView has run, so a non-null auxView is the marker
        // onStartCommand and onDestroy use for an attached window.
        auxView.setVisibility(View.VISIBLE);
        auxView.setOnClickListener(this);
        // Both listeners sit on the same view; onTouch returns false except on the lift after a
        // drag, so a tap still reaches onClick.
        auxView.setOnTouchListener(this);
        auxView.requestFocus();

        // 初始化本地视图
        localTextureView = floatView.findViewById(R.id.float_window_sf_local);
        // The local video is bound from the surface callbacks below, once the TextureView has a
        // surface.
        localTextureView.setSurfaceTextureListener(this);
    }

    @Override
    public void onClick(View v) {
        MeetingTypes.ConnectionProtocol connectionProtocol = controller.getConferenceType();
        // With no meeting, or with the auxiliary stream stopped, there is nothing to return to, so
        // the overlay closes itself.
        if(connectionProtocol == MeetingTypes.ConnectionProtocol.IDLE ||
                controller.getAuxStatus() == MeetingTypes.ToggleAction.STOP){
            stopSelf();
            return;
        }

        MeetingTypes.AppState appState = SystemUtils.getAppState(this);
        if (appState == MeetingTypes.AppState.BACKGROUND) {
            Intent intent;
            // H323 opens H323Activity; every other non-idle protocol opens VcsActivity.
            if(connectionProtocol == MeetingTypes.ConnectionProtocol.H323){
                intent = new Intent(this,H323Activity.class);
            }else{
                intent = new Intent(this,VcsActivity.class);
            }
            // An activity started from a Service context needs a new task; the service keeps
            // running, so the overlay stays.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (appState == MeetingTypes.AppState.ACTIVED) {
            SystemUtils.sendMessage(25, null);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (auxView != null) {
            // removeView needs an attached view, which the auxView check guarantees.
            windowManager.removeView(floatView);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The window is added only once; a later start command reuses the attached window.
        controller = MeetingController.getInstance();
        // A repeated start command only refreshes controller and never adds a second window.
        if (auxView == null) {
            addFloatWindow();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * last* follow the finger for incremental deltas, down* stay at the press point for the slop
     * test, and dragged marks whether the gesture counts as a drag.
     */
    private int lastRawX;
    private int lastRawY;
    private int downRawX;
    private int downRawY;
    private boolean dragged;

    // 拖动悬浮窗
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                downRawX = lastRawX;
                downRawY = lastRawY;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int raw_x = (int) event.getRawX();
                int raw_y = (int) event.getRawY();
                // Example: last (100,200) and a move to (130,190) give dx 30 and dy -10, so the
                // window shifts right 30 and up 10.
                int dx = raw_x - lastRawX;
                int dy = raw_y - lastRawY;
                int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                // Slop is measured from the press point, not the last point, so small steps add
                // up: with slop 8, three moves of 3 px reach 9 and set dragged.
                if (Math.abs(raw_x - downRawX) > slop || Math.abs(raw_y - downRawY) > slop) {
                    dragged = true;
                }

                lastRawX = raw_x;
                lastRawY = raw_y;
                // The window follows every move, even below slop; slop only decides whether the
                // lift is treated as a click.
                layoutParams.x += dx;
                layoutParams.y += dy;
                windowManager.updateViewLayout(floatView, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    // Returning true skips the view's own lift handling, so the pressed state set
                    // on the press is cleared here.
                    v.setPressed(false);
                    return true;
                }
                break;
        }
        // The lift after a drag is consumed above, so only a tap reaches the click listener and
        // opens the meeting while a drag only moves.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Both this and the size-change callback pass the same view and a null second argument
        // again.
        controller.setVideoLayout(localTextureView, null);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        controller.setVideoLayout(localTextureView, null);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false leaves the SurfaceTexture unreleased by the TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
