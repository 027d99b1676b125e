/*
 * Walks the dial pad through a whole call. An empty number dials nothing, 6001 opens the H.323
 * call screen, and its key pad collects tones. After hanging up, the call is listed in the
 * records, and a confirmed clear empties that list. Dial pad keys are found by their shown label,
 * and other controls by id through the shared AppHost.
 */
package com.branevia;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branevia.activity.H323Activity;
import com.branevia.activity.HomeCallActivity;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.branevia.ConferenceHomeTest.home;
import static com.branevia.ConferenceHomeTest.texts;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dial an H.323 address on the dial pad, the call screen with its menu and DTMF pad, hang up; the call records. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class CallsTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    /** Presses the key with this label on the dial pad. */
    static void press(View pad, String label) {
        // Resolves the key first, so a missing label fails as an assertion naming it rather than
        // as a null pointer on the click.
        Button key = key(pad, label);
        if (key == null) throw new AssertionError("no key " + label);
        key.performClick();
        // Runs the work the click posted to the main looper, so the typed digit or the started
        // call is in place before the next press.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth-first, a parent before its children, and returns the first Button whose text
     * equals the label. contentEquals compares against the CharSequence directly, and null means
     * nothing below v matched.
     */
    private static Button key(View v, String label) {
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = key(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void dialCallWithDtmfHangUpAndClearRecords() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        home(host);
        host.click(id("home_tv_call"));
        HomeCallActivity dial = host.awaitFront(HomeCallActivity.class);
        View pad = dial.findViewById(id("home_call_keyboard"));
        String call = ConferenceHomeTest.text("keyboard_call");
        press(pad, call); // nothing typed: nothing is dialled
        // Gives a dial that would start asynchronously half a second to appear before asserting
        // that no activity was started.
        host.run(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        for (String digit : new String[]{"6", "0", "0", "1"}) press(pad, digit);
        assertEquals("6001", ((TextView) dial.findViewById(id("call_dail_et_number"))).getText().toString());
        press(pad, call);
        H323Activity inCall = host.awaitFront(H323Activity.class);
        host.click(id("conference_menu_tv_more"));
        host.click(id("h323_more_tv_keyboard"));
        host.click(id("keyboard_tv_1"));
        host.click(id("keyboard_tv_11"));
        assertEquals("1*", ((TextView) inCall.findViewById(id("keyboard_et_cmd"))).getText().toString());
        host.click(id("keyboard_rl_back"));
        host.click(id("conference_menu_tv_hang_up"));
        host.returnFrom(inCall);

        ListView records = dial.findViewById(id("call_dail_sv_records"));
        // The record may land after the dial screen is back, so the count is polled until it is
        // one instead of read at once.
        host.await("call recorded", () -> records.getAdapter().getCount() == 1);
        assertTrue(texts(records.getAdapter().getView(0, null, records)).toString().contains("6001"));
        host.click(id("itc_tab_empty"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await("records cleared", () -> records.getAdapter().getCount() == 0);
    }
}
