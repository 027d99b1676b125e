package com.selretro.yingdai;

import android.app.Activity;

import com.selretro.yingdai.activity.MainActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** From the start: splash, agreement accepted, log-in, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * false: the host prints nothing as it starts activities.
     */
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void firstStartAcceptsAgreementAndLogsIn() throws Exception {
        Activity main = host.startLoggedIn("13900000001", "secret1");
        assertEquals(MainActivity.class, main.getClass());
    }
}
