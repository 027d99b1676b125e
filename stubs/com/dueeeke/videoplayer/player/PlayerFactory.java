// Stand-in for DKPlayer's PlayerFactory (com.dueeeke.videoplayer.player): makes the player a
// VideoView plays with.
package com.dueeeke.videoplayer.player;

import android.content.Context;

public abstract class PlayerFactory<P extends AbstractPlayer> {
    public abstract P createPlayer(Context context);
}
