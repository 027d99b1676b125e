// Stand-in for DKPlayer's player interface (com.dueeeke.videoplayer.player.AbstractPlayer): what a
// VideoView asks of the decoder behind it.
package com.dueeeke.videoplayer.player;

import android.view.Surface;

public abstract class AbstractPlayer {
    public abstract void setDataSource(String path);

    public abstract void start();

    public abstract void pause();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract void setLooping(boolean looping);

    public abstract void setSurface(Surface surface);
}
