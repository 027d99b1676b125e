/*
 * Starts ITCThirdActivity as another app would, with the server address and then login and meeting
 * extras. Without a meeting number the activity finishes with result_code 2; with the full extras
 * it logs in, joins meeting 800400 and the call is hung up. The account and auto-login flag must
 * then be stored in MeetingController's config.
 */
package com.branevia;

import android.app.Activity;
import android.content.Intent;

import com.branevia.activity.ITCThirdActivity;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.conference.ConferenceServer;

import static com.branevia.ConferenceHomeTest.acceptPrivacyAndPermissions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other entry: another app starts ITCThirdActivity with the server, the account and a meeting number (none: refused). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class ThirdEntryTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void anotherAppLogsInAndJoinsByNumber() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        ConferenceServer server = host.conference;
        int company = server.addEnterprise("Branevia", 0);
        int carol = server.addUser("carol", "secret3", "Carol", "carol@example.com", company);
        server.bookMeeting("800400", "Support desk", "", carol, null, "");
        String[] address = System.getProperty("conference.server").split(":");

        Intent noCall = new Intent().setClass(RuntimeEnvironment.getApplication(), ITCThirdActivity.class)
                .putExtra("ip", address[0]).putExtra("webPort", Integer.parseInt(address[1]));
        // Only the server extras are given, with no account or meeting number.
        Activity refused = host.launch(noCall);
        acceptPrivacyAndPermissions(host, refused);
        assertTrue(refused.isFinishing());
        // A launch without a meeting number must hand back result_code 2.
        assertEquals(2, shadowOf(refused).getResultIntent().getIntExtra("result_code", -1));

        // The copy keeps the ip and webPort extras of the refused launch and adds the login and
        // meeting.
        Intent join = new Intent(noCall).putExtra("terminalName", "Desk 4").putExtra("vcsAutoLogin", true)
                .putExtra("vcsAccount", "carol").putExtra("vcsPassword", "secret3").putExtra("joinMeetingNumber", "800400");
        host.launch(join);
        // Waits for the meeting screen, then hangs up back to ITCThirdActivity.
        ConferenceHomeTest.hangUp(host, MeetingTest.inMeeting(host), ITCThirdActivity.class);
        app.model.DeviceConfig config = app.conference.MeetingController.getInstance().getConfigFile();
        assertEquals("carol", config.getAccount());
        assertTrue(config.getAutoLogin()); // the meeting screen's start logs in with it
    }
}
