// Stand-in for DKPlayer's log helper (com.dueeeke.videoplayer.util.L): logs when logging is on.
package com.dueeeke.videoplayer.util;

import android.util.Log;

public class L {
    private static boolean enabled = true;

    public static void setDebug(boolean debug) {
        enabled = debug;
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i("DKPlayer", msg);
        }
    }
}
