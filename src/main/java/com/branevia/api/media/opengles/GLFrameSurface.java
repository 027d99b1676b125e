/*
 * Wraps GLFrameRenderer in a GLSurfaceView with an OpenGL ES 2.0 context. update and clear pass
 * straight through to the renderer. Drawing happens only when the renderer calls requestRender,
 * because the view renders only when dirty.
 */
package com.branevia.api.media.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {

    /**
     * Created before either constructor body runs, so setRenderer always receives it.
     */
    private GLFrameRenderer renderer = new GLFrameRenderer(this);

    public GLFrameSurface(Context context) {
        super(context);

        // Must come before setRenderer, because GLSurfaceView rejects a client-version change once
        // a renderer is set.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

    public void clear(){
        renderer.clear();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Redraws then happen only on requestRender, once per update, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void setZOrderMediaOverlay(boolean rendererOnTop) {
        super.setZOrderMediaOverlay(rendererOnTop);
    }

    public void update(int w,int h,byte[] bytes, int v) {
        renderer.update(w,h, bytes, v);
    }

}
