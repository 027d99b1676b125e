package com.selretro.yingdai.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a device for the app's worker threads (such as the conference message queue,
 * which polls every 100 ms): the thread sleeps in real time. Robolectric's own version advances the
 * shared clock instead, so a polling thread would run every delayed task of the main looper at once.
 * On the main thread it stays Robolectric's. Use with @Config(shadows = RealSleep.class).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        // The main thread keeps Robolectric's clock-advancing sleep so that looper time still
        // moves.
        if (android.os.Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back so the worker's loop can see it; the sleep just ends
            // early.
            Thread.currentThread().interrupt();
        }
    }
}
