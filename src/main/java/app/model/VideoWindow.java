/*
 * State for one video window: an id, a numeric handle, the VideoDecoder playing into it, a source
 * state, its WindowParams and the Android views it draws into. Layout and params may be set in
 * either order: whichever arrives second triggers applyWindowParams, which moves and resizes the
 * layout. The label TextView must be set before setText, since setText writes straight into it.
 * The other view setters and getters only store and return references.
 */
package app.model;

import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.VideoDecoder;
import com.branevia.api.media.opengles.GLFrameSurface;

public class VideoWindow {

    private int windowId;
    /**
     * Starts at -1, not 0, until setHandle assigns a value.
     */
    private long handle = -1;
    private VideoDecoder player;
    private MeetingTypes.SourceType state = MeetingTypes.SourceType.UNKNOWN;
    private WindowParams windowParams;
    /**
     * Only setPlayer changes this, and it always sets it to true, even when passed null; nothing
     * resets it to false.
     */
    private boolean playerBound = false;
    private boolean visible = false;


    /**
     * 窗口 view 容器
     */
    private RelativeLayout layout;
    private SurfaceView surfaceView;
    private TextView textView;
    private String text;
    private TextureView textureView;
    private GLFrameSurface glSurface;
    private ImageView snapshotView;
    private ImageView coverView;

    public void setWindowId(int windowId) {
        this.windowId = windowId;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public void setPlayer(VideoDecoder player) {
        this.player = player;
        this.playerBound = true;
    }

    public void setState(MeetingTypes.SourceType state) {
        this.state = state;
    }

    public void setWindowParams(WindowParams windowParams) {
        this.windowParams = windowParams;
        // Applies the params at once only when a layout exists; otherwise setLayout applies the
        // stored params when it arrives.
        if (layout!=null) applyWindowParams(windowParams);
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
        // Raises the label above its sibling views; a null argument throws NullPointerException
        // here.
        this.textView.bringToFront();
    }

    public void setText(String text) {
        this.text = text;
        // Needs setTextView to have run first, or this throws NullPointerException after the text
        // has already been stored.
        this.textView.setText(text);
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
        // Covers the case where params were set before the layout existed.
        if(this.windowParams != null) {
            applyWindowParams(this.windowParams);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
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

    public long getHandle() {
        return handle;
    }

    public String getText() {
        return text;
    }

    public WindowParams getWindowParams() {
        return windowParams;
    }

    public boolean isPlayerBound() {
        return playerBound;
    }

    public boolean isVisible() {
        return visible;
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

    public VideoDecoder getPlayer() {
        return player;
    }

    public MeetingTypes.SourceType getState() {
        return state;
    }

    /**
     * Callers check that layout is non-null first. Position uses setX/setY, and size uses a fresh
     * RelativeLayout.LayoutParams that replaces any existing params and rules; for example, params
     * of x=100, y=50, width=640 and height=360 place a 640 by 360 layout at (100, 50).
     */
    private void applyWindowParams(WindowParams windowParams) {
        layout.setX(windowParams.getX());
        layout.setY(windowParams.getY());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(windowParams.getWidth(), windowParams.getHeight()));
        layout.refreshDrawableState();
        layout.invalidate();
    }

    public int getWindowId() {
        return windowId;
    }

    @Override
    public String toString() {
        // Returns an empty string, not just the id, when no params are set.
        if (windowParams != null) {
            return "win_id=" + windowId + "\n" + windowParams.toString();
        }

        return "";
    }
}
