/*
 * Draws planar YUV frames on a GLSurfaceView. update copies one frame's luma plane and two
 * quarter-size chroma planes into heap buffers, then asks the view to render. onDrawFrame, on the
 * GL thread, uploads those buffers through GLProgram and draws them. Both sides lock on the
 * renderer, so a draw never sees planes half written. Nothing is drawn until the first update has
 * allocated the buffers, and onSurfaceCreated builds the GL program before any frame is drawn.
 */
package com.branevia.api.media.opengles;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {

    private GLSurfaceView surfaceView;
    private GLProgram program = new GLProgram(0);
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    private int width;
    private int height;
    /**
     * Byte count of the luma plane and of each chroma plane; for 640x480 these are 307200 and
     * 76800.
     */
    private int ySize;
    private int uvSize;

    public GLFrameRenderer(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void clear(){
        // clear screen
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            // Null until the first update allocates the planes, so frames requested before any
            // data skip drawing entirely.
            if (yBuffer != null) {
                // reset position
                yBuffer.position(0);
                uBuffer.position(0);
                vBuffer.position(0);
                // Textures are rebuilt from the buffers on every frame, then the screen is cleared
                // so the new frame replaces the old one.
                program.buildTextures(yBuffer, uBuffer, vBuffer, width, height);

                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                program.drawFrame();
            }
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Maps drawing to the whole surface; the frame's own width and height play no part here.
        GLES20.glViewport(0, 0, width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Guarded so a recreated surface skips buildProgram while isProgramBuilt reports true.
        if (!this.program.isProgramBuilt()) {
            this.program.buildProgram();
        }
    }

    /**
     * Copies a YUV frame into the plane buffers and requests a render.
     * v selects the plane layout: 0 = Y, V, U; 1 = Y, U, V; 2 = Y, U, V after a 4-byte header.
     */
    public void update(int w, int h,byte[] bytes,int v) {
        program.createBuffers(GLProgram.VERTICES);
        // Buffers are reallocated only when the frame size changes; frames of the same size reuse
        // them.
        if (w != width || h != height) {
            // The size changes with the planes, so a frame drawn meanwhile has both old or both new.
            synchronized (this) {
                this.width = w;
                this.height = h;
                ySize = width * height;
                // Each chroma plane is a quarter of luma, so a frame needs 1.5 × ySize bytes
                // (460800 for 640x480), plus 4 in layout 2; a shorter array makes put throw
                // IndexOutOfBoundsException.
                uvSize = ySize / 4;
                yBuffer = ByteBuffer.allocate(ySize);
                uBuffer = ByteBuffer.allocate(uvSize);
                vBuffer = ByteBuffer.allocate(uvSize);
            }
        }

        synchronized (this) {
            // clear only resets position and limit, so with v outside 0 to 2 nothing is copied and
            // the previous frame's bytes are drawn again.
            yBuffer.clear();
            uBuffer.clear();
            vBuffer.clear();

            if(v==0) {
                yBuffer.put(bytes, 0, ySize);
                vBuffer.put(bytes, ySize, uvSize);
                // The second chroma plane starts at ySize * 1.25, after luma and one chroma plane:
                // 307200 + 76800 = 384000 for 640x480.
                uBuffer.put(bytes, (int) (ySize * 1.25), uvSize);
            } else if(v==1){
                yBuffer.put(bytes, 0, ySize);
                uBuffer.put(bytes, ySize, uvSize);
                vBuffer.put(bytes, (int) (ySize * 1.25), uvSize);
            }else if(v==2){
                    yBuffer.put(bytes, 4, ySize);
                    uBuffer.put(bytes, 4 + ySize, uvSize);
                    vBuffer.put(bytes, 4 + (int) (ySize * 1.25), uvSize);
            }
        }
        // request to render
        surfaceView.requestRender();
    }

}
