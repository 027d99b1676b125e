// Stand-in for DKPlayer's BaseVideoController (com.dueeeke.videoplayer.controller): sits over a
// VideoView, holds its control components and passes each play state on to them.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class BaseVideoController extends FrameLayout {
    private final Set<IControlComponent> components = new LinkedHashSet<>();
    private ControlWrapper controlWrapper;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        }
    }

    /** The controller's own layout, or 0 for none. */
    protected int getLayoutId() {
        // Returns 0 (no layout) by default here; DKPlayer's BaseVideoController declares it
        // abstract.
        return 0;
    }

    /** Called by VideoView.setVideoController. */
    public void setMediaPlayer(VideoView<?> player) {
        controlWrapper = new ControlWrapper(player);
        for (IControlComponent component : components) {
            component.attach(controlWrapper);
        }
    }

    /** Adds a component; a private one keeps its view where it is instead of joining this controller. */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        components.add(component);
        if (controlWrapper != null) {
            component.attach(controlWrapper);
        }
        if (!isPrivate && component.getView().getParent() == null) {
            addView(component.getView());
        }
    }

    /** Called by the VideoView on each play state (VideoView.STATE_*). */
    public void setPlayState(int playState) {
        onPlayStateChanged(playState);
    }

    protected void onPlayStateChanged(int playState) {
        for (IControlComponent component : components) {
            component.onPlayStateChanged(playState);
        }
    }
}
