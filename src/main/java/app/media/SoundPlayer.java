/*
 * Loops one raw audio resource with MediaPlayer: play() releases any current player before it
 * creates and starts a looping one, and stop() stops and releases it.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    private MediaPlayer player;
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
    public void play(Context context , int raw) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = MediaPlayer.create(context, raw);
        player.setLooping(true);
        player.start();
    }
}
