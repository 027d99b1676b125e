/*
 * Container for the views of one video tile: the enclosing RelativeLayout, a SurfaceView, a
 * TextureView and a GLFrameSurface, a TextView label, and snapshot and cover ImageViews. Each
 * setter only stores the reference, and nothing here positions, sizes or attaches views;
 * VideoWindow, by contrast, applies its WindowParams to the layout.
 */
package app.model;

import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.api.media.opengles.GLFrameSurface;

public class VideoViewHolder {
    /**
     * Parent container reference only; the holder does not add the other views to it or check that
     * they belong to it.
     */
    private RelativeLayout layout;
    private SurfaceView surfaceView;
    private TextView textView;
    private TextureView textureView;
    private GLFrameSurface glSurface;
    private ImageView snapshotView;
    private ImageView coverView;

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setCoverView(ImageView coverView) {
        this.coverView = coverView;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public void setGlSurface(GLFrameSurface glSurface) { this.glSurface = glSurface; }

    public GLFrameSurface getGlSurface() {
        return glSurface;
    }

    public void setSnapshotView(ImageView snapshotView) {
        this.snapshotView = snapshotView;
    }

    public ImageView getSnapshotView() {
        return snapshotView;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public TextView getTextView() {
        return textView;
    }
}
