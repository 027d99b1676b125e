package com.selretro.yingdai;

import android.app.Activity;

import com.selretro.yingdai.activity.MainActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job Y1 from the start: splash, agreement accepted, log-in, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void firstStartAcceptsAgreementAndLogsIn() throws Exception {
        host.startStandIns();
        Activity main = host.startLoggedIn("13900000001", "secret1");
        assertEquals(MainActivity.class, main.getClass());
    }
}
