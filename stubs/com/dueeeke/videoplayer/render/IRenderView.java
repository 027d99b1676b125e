// Stand-in for DKPlayer's IRenderView (com.dueeeke.videoplayer.render): the view a player draws into.
package com.dueeeke.videoplayer.render;

import android.view.View;

import com.dueeeke.videoplayer.player.AbstractPlayer;

public interface IRenderView {
    void attachToPlayer(AbstractPlayer player);

    View getView();

    void release();
}
