// Stand-in for DKPlayer's ijkplayer decoder (com.dueeeke.videoplayer.ijk): the native decoder can't
// be had, so this player keeps its play state and draws nothing.
package com.dueeeke.videoplayer.ijk;

import android.view.Surface;

import com.dueeeke.videoplayer.player.AbstractPlayer;

public class IjkPlayer extends AbstractPlayer {
    private boolean playing;

    /**
     * Path ignored; DKPlayer's IjkPlayer opens it.
     */
    @Override
    public void setDataSource(String path) {
    }

    @Override
    public void start() {
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void release() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void setSurface(Surface surface) {
    }
}
