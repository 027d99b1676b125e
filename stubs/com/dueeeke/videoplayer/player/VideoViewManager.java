// Stand-in for DKPlayer's VideoViewManager (com.dueeeke.videoplayer.player): holds the config that
// every VideoView uses.
package com.dueeeke.videoplayer.player;

import com.dueeeke.videoplayer.util.L;

public class VideoViewManager {
    private static VideoViewConfig config;

    public static void setConfig(VideoViewConfig videoViewConfig) {
        config = videoViewConfig;
        L.setDebug(config.logEnabled);
    }

    public static VideoViewConfig getConfig() {
        return config;
    }
}
