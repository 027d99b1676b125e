// Stand-in for DKPlayer's IControlComponent (com.dueeeke.videoplayer.controller): a view that a
// controller keeps informed of the play state (VideoView.STATE_*).
package com.dueeeke.videoplayer.controller;

import android.view.View;

public interface IControlComponent {
    void attach(ControlWrapper controlWrapper);

    View getView();

    void onPlayStateChanged(int playState);
}
