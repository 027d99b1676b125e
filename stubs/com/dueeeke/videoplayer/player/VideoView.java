// Stand-in for DKPlayer's VideoView (com.dueeeke.videoplayer.player): a video renderer can't be had
// here, so this view runs its player (from VideoViewManager's factory) in a render view from the
// RenderViewFactory, keeps the play state and tells its controller each change; nothing is decoded.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.render.IRenderView;
import com.dueeeke.videoplayer.render.RenderViewFactory;
import com.dueeeke.videoplayer.render.TextureRenderView;

/**
 * Keeps one play state and passes each change to the controller: start() builds the player and
 * render view only once, pause() and resume() act only from PLAYING and PAUSED, and release()
 * returns to IDLE. Only five states are defined here, while DKPlayer's VideoView also has error,
 * buffering and completion states.
 */
public class VideoView<P extends AbstractPlayer> extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private P player;
    private IRenderView renderView;
    private RenderViewFactory renderViewFactory;
    private BaseVideoController controller;
    private String url;
    private boolean looping;
    private int playState = STATE_IDLE;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setRenderViewFactory(RenderViewFactory factory) {
        renderViewFactory = factory;
    }

    public void setVideoController(BaseVideoController videoController) {
        if (controller != null) {
            removeView(controller);
        }
        controller = videoController;
        if (controller != null) {
            controller.setMediaPlayer(this);
            addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @SuppressWarnings("unchecked")
    public void start() {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (player == null) {
            VideoViewConfig config = VideoViewManager.getConfig();
            PlayerFactory<?> factory = config != null && config.playerFactory != null ? config.playerFactory
                    : IjkPlayerFactory.create();
            player = (P) factory.createPlayer(getContext());
            player.setLooping(looping);
            renderView = renderViewFactory != null ? renderViewFactory.createRenderView(getContext())
                    : new TextureRenderView(getContext());
            renderView.attachToPlayer(player);
            addView(renderView.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // This stub moves through PREPARING, PREPARED and PLAYING in one synchronous call; in
        // DKPlayer, PREPARED comes later from the player's asynchronous prepare callback.
        setPlayState(STATE_PREPARING);
        player.setDataSource(url);
        setPlayState(STATE_PREPARED);
        player.start();
        setPlayState(STATE_PLAYING);
    }

    public void pause() {
        if (player != null && playState == STATE_PLAYING) {
            player.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (player != null && playState == STATE_PAUSED) {
            player.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (renderView != null) {
            removeView(renderView.getView());
            renderView.release();
            renderView = null;
        }
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) {
            controller.setPlayState(state);
        }
    }
}
