package com.selretro.yingdai.host;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView's holder as on a device: it always hands out its Surface (Robolectric's holder answers null, which
 * the meeting screen's periodic window check reads). Use with @Config(shadows = DeviceSurfaces.class).
 */
@Implements(SurfaceView.class)
public class DeviceSurfaces extends ShadowSurfaceView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        // Made once per shadowed view, so every getHolder().getSurface() call returns the same
        // Surface.
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    /**
     * Robolectric routes SurfaceView.getHolder() here instead of to its own holder.
     */
    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
