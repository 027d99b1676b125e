/*
 * Renders decoded video frames with OpenGL ES 2.0. A caller constructs it with a base texture
 * unit, calls buildProgram and createBuffers on the GL thread with a current context, and then,
 * for each frame, calls buildTextures with the planes and drawFrame. The program handle, attribute
 * handles, texture names and last frame size are kept between these calls. Because every texture
 * unit is offset by the base, two instances can draw in one context without clashing, for example
 * one on units 0 to 2 and another on 3 to 5.
 */
package com.branevia.api.media.opengles;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GL program that draws one YUV 4:2:0 frame: three luminance textures (Y, U, V) sampled by a
 * fragment shader that converts to RGB, on a quad that fills the viewport.
 */
public class GLProgram {

    /** Full-viewport quad as a triangle strip. */
    public static final float[] VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * These pair by index with VERTICES. Clip-space (-1,-1), the bottom-left corner, gets texture
     * (0,1), and so on. This flips the image vertically, because the first row uploaded by
     * glTexImage2D sits at t=0.
     */
    private static final float[] TEXTURE_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
                    + "attribute vec2 a_texCoord;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  gl_Position = vPosition;\n"
                    + "  tc = a_texCoord;\n"
                    + "}\n";

    /**
     * U and V are shifted by 0.5 so that mid-grey chroma becomes zero. For u=v=0.5, all three
     * channels equal y, giving a grey pixel. Y is used as sampled, with no black-level offset.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D tex_y;\n"
                    + "uniform sampler2D tex_u;\n"
                    + "uniform sampler2D tex_v;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  float y = texture2D(tex_y, tc).r;\n"
                    + "  float u = texture2D(tex_u, tc).r - 0.5;\n"
                    + "  float v = texture2D(tex_v, tc).r - 0.5;\n"
                    + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
                    + "}\n";

    /** Index of this program's first texture unit; the three planes use it and the next two. */
    private final int textureUnit;
    /**
     * 0 until buildProgram runs, which is what isProgramBuilt tests.
     */
    private int program;
    private int positionHandle;
    private int coordHandle;
    private final int[] textures = new int[3];
    private FloatBuffer vertexBuffer;
    private FloatBuffer coordBuffer;
    /**
     * -1 ensures the first buildTextures call always counts as a size change and generates
     * textures.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;

    public GLProgram(int textureUnit) {
        this.textureUnit = textureUnit;
    }

    public boolean isProgramBuilt() {
        return program > 0;
    }

    public void buildProgram() {
        // Needs a current GL context on the calling thread, as do all the other GL calls here.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
        GLES20.glUseProgram(program);
        // Sampler uniforms are set once while the program is in use and stay part of its state, so
        // drawFrame doesn't set them again. With base 3, Y reads unit 3, U reads 4 and V reads 5.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex_y"), textureUnit);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex_u"), textureUnit + 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex_v"), textureUnit + 2);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Builds the vertex and texture coordinate buffers once. */
    public void createBuffers(float[] vertices) {
        // Only the first call's vertices are used; a later call with a different array leaves the
        // buffers unchanged.
        if (vertexBuffer == null) {
            vertexBuffer = floatBuffer(vertices);
            coordBuffer = floatBuffer(TEXTURE_COORDS);
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // 4 bytes per float, in direct memory and native byte order, as the GL pointer calls
        // require.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /** Uploads the three planes; the textures are created again when the frame size changes. */
    public void buildTextures(Buffer y, Buffer u, Buffer v, int width, int height) {
        boolean resized = width != videoWidth || height != videoHeight;
        if (resized) {
            videoWidth = width;
            videoHeight = height;
            // textures[0] is 0 until the first generation, so there is nothing to delete on the
            // first frame.
            if (textures[0] != 0) {
                GLES20.glDeleteTextures(3, textures, 0);
            }
            GLES20.glGenTextures(3, textures, 0);
        }
        uploadPlane(0, y, width, height);
        // Chroma planes are half size in each direction: 640x480 gives 320x240. Odd sizes round
        // down, so 641 becomes 320.
        uploadPlane(1, u, width / 2, height / 2);
        uploadPlane(2, v, width / 2, height / 2);
    }

    private void uploadPlane(int index, Buffer data, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
        // Byte alignment is needed because single-byte rows of widths such as 321 aren't multiples
        // of 4, and the default alignment would misread them.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public void drawFrame() {
        GLES20.glUseProgram(program);
        // Two floats per vertex, with an 8-byte stride, matching the x,y pairs in both buffers.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        // Each plane is bound to its unit again before drawing, in case other code rebound those
        // units since the upload.
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
        }
        // Four vertices as a triangle strip make two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
    }
}
