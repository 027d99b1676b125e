package com.selretro.yingdai.host;

import android.app.Activity;
import android.content.Intent;

import com.selretro.yingdai.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: Robolectric creates App from the manifest; this starts the stand-ins of the servers on this
 * machine (stubs/standin), then LogoActivity as the launcher intent would, runs past the splash delay, prints each activity that comes to the front and writes a
 * screenshot of the screen in front to target/screenshots/start.png.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(true).startStandIns();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
        host.launch(main);
        // -Dstart.millis changes how long the app runs before the screenshot; 1500 ms by default,
        // which is past the splash delay.
        Activity front = host.run(Long.getLong("start.millis", 1500L));
        File png = new File("target/screenshots/start.png");
        AppHost.screenshot(front, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
        host.stopStandIns();
    }

    /**
     * The conferencing part's start: WeChat's Intent (AppHost.fromWeChat) opens WXEntryActivity, which opens the
     * conference home ITCActivity; screenshot in target/screenshots/conference.png.
     * Run with: mvn -q test -Dtest=Launcher#conference
     */
    @Test
    @org.robolectric.annotation.Config(shadows = RealSleep.class)
    public void conference() throws Exception {
        AppHost host = new AppHost(true).startStandIns();
        host.launch(AppHost.fromWeChat(null));
        Activity front = host.run(Long.getLong("start.millis", 1500L));
        File png = new File("target/screenshots/conference.png");
        AppHost.screenshot(front, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
        host.stopStandIns();
    }
}
