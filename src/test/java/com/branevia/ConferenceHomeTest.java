package com.branevia;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.branevia.activity.HomeJoinMeetingActivity;
import com.branevia.activity.ITCActivity;
import com.branevia.activity.SettingsLoginActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.conference.ConferenceServer;

import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The conference home from its entries, log-in, joining, booking and the meeting list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class ConferenceHomeTest {
    /**
     * JUnit makes a new instance for every test, so each test gets a host of its own.
     */
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    /** The first start: the user accepts the privacy policy and allows the permissions the app asks for. */
    static void acceptPrivacyAndPermissions(AppHost host, Activity activity) {
        // The dialog is only asked for here. Its agree button is clicked straight away.
        host.await("privacy dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id("agree_but")).performClick();
        // Done once the app has asked for a permission and no activity start is still queued, so
        // the caller finds the home in front and settled.
        host.await("permissions answered", () -> shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    /** The app's string of that name. */
    static String text(String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, so a misspelt name fails loudly.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /**
     * Sets the text at once, with no key events; text watchers on the field still see the change.
     */
    static void type(Activity activity, String idName, String text) {
        ((TextView) activity.findViewById(id(idName))).setText(text);
    }

    /** From WeChat's Intent to the conference home, privacy and permissions accepted on this first start. */
    static ITCActivity home(AppHost host) {
        // Null: a plain start with no shared meeting, unlike the shared message in
        // weChatShareWithoutPortJoinsTheMeeting.
        host.launch(AppHost.fromWeChat(null));
        ITCActivity home = host.awaitFront(ITCActivity.class);
        acceptPrivacyAndPermissions(host, home);
        return home;
    }

    /** From WeChat's Intent to the conference home, privacy and permissions accepted, logged in (after a wrong password first). */
    static ITCActivity homeLoggedIn(AppHost host, String account, String password, boolean wrongFirst) {
        ITCActivity home = home(host);
        View loginTips = home.findViewById(id("home_rl_login_tips"));
        // The tips show only while logged out; their going away is the login signal awaited below.
        assertEquals(View.VISIBLE, loginTips.getVisibility());

        host.click(id("home_btn_login_tips"));
        SettingsLoginActivity login = host.awaitFront(SettingsLoginActivity.class);
        type(login, "login_et_account", account);
        if (wrongFirst) {
            type(login, "login_et_password", "wrong");
            host.click(id("login_btn_login"));
            // The wrong password must be refused with this toast before the right one is typed
            // over it.
            host.await("wrong password refused", () -> text("error_code_engine").equals(ShadowToast.getTextOfLatestToast()));
        }
        type(login, "login_et_password", password);
        host.click(id("login_btn_login"));
        host.returnFrom(login);
        // The same view object as before the login screen opened, now hidden.
        host.await("logged in", () -> loginTips.getVisibility() == View.GONE);
        return home;
    }

    @Test
    public void weChatOpensHomeLogInAndJoinByNumber() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        ConferenceServer server = host.conference;
        int company = server.addEnterprise("Branevia", 0);
        int alice = server.addUser("alice", "secret1", "Alice", "alice@example.com", company);
        server.bookMeeting("800100", "Weekly review", "5678", alice, null, "");

        ITCActivity home = homeLoggedIn(host, "alice", "secret1", true);
        host.click(id("home_tv_join"));
        HomeJoinMeetingActivity join = host.awaitFront(HomeJoinMeetingActivity.class);
        type(join, "join_et_number", "800100");
        host.click(id("join_btn_join_meeting"));
        // The booking has a meeting password, so joining stops at this dialog.
        host.await("meeting password asked", () -> AppHost.showing(AlertDialog.class) != null);
        AlertDialog pin = (AlertDialog) AppHost.showing(AlertDialog.class);
        // The first EditText in the dialog gets the password.
        AppHost.find(pin.getWindow().getDecorView(), android.widget.EditText.class, null).setText("5678");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Joined from the join screen, so that screen is still under the meeting.
        hangUp(host, MeetingTest.inMeeting(host), HomeJoinMeetingActivity.class);
    }

    /** On the first start the user leaves the app while the privacy policy is asked and comes back: once it is accepted, the home works. */
    @Test
    public void leavingAndComingBackBeforeThePrivacyPolicyIsAccepted() throws Exception {
        host.startStandIns();
        host.launch(AppHost.fromWeChat(null));
        ITCActivity home = host.awaitFront(ITCActivity.class);
        host.await("privacy dialog", () -> ShadowDialog.getLatestDialog() != null);
        // A full pause, stop, restart, start and resume while the privacy dialog shows, as leaving
        // the app and coming back would do.
        android.app.Instrumentation android = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(home);
        android.callActivityOnStop(home);
        android.callActivityOnRestart(home);
        android.callActivityOnStart(home);
        android.callActivityOnResume(home);
        acceptPrivacyAndPermissions(host, home);
        host.click(id("home_tv_join"));
        host.awaitFront(HomeJoinMeetingActivity.class);
    }

    /** A meeting shared in WeChat whose message names no port: the conference server's default port is used and the meeting joined. */
    @Test
    public void weChatShareWithoutPortJoinsTheMeeting() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        ConferenceServer server = host.conference;
        int alice = server.addUser("alice", "secret1", "Alice", "alice@example.com", server.addEnterprise("Branevia", 0));
        server.bookMeeting("800100", "Weekly review", "", alice, null, "");
        // The property is "host:port". Only the host is kept, so the message carries no port. A
        // missing property throws here.
        String ip = System.getProperty("conference.server").split(":")[0];

        // Fields split by "&": the port field between the two ampersands is empty.
        host.launch(AppHost.fromWeChat("http&" + ip + "&&800100"));
        acceptPrivacyAndPermissions(host, host.awaitFront(ITCActivity.class));
        com.branevia.activity.VcsActivity vcs = MeetingTest.inMeeting(host);
        assertEquals("800100", app.conference.MeetingController.getInstance().getCurrentCall().getNumber());
        // Started from WeChat, so the home is what is left below.
        hangUp(host, vcs, ITCActivity.class);
    }

    /** Hangs up the meeting: its screen closes (singleTop, it gets the Intent that the home sends on hang-up) and the one below is in front. */
    static void hangUp(AppHost host, com.branevia.activity.VcsActivity vcs, Class<? extends Activity> below) {
        host.click(id("conference_menu_tv_hang_up"));
        host.await("meeting screen closed", vcs::isFinishing);
        // The activity in front after a second of running must be of the expected class.
        assertEquals(below, host.run(1000).getClass());
    }

    /** Opens the date dialog of this row, turns the year to next year and the hour as given, and confirms. */
    static void pickTime(AppHost host, String rowId, int hour) {
        host.click(id(rowId));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        pickers(dialog.getWindow().getDecorView(), wheels);
        // Wheels come in layout order: 0 the year, 3 the hour, 4 the minutes. Next year keeps both
        // times in the future whatever today is, and start 9:00 with end 10:00 keeps the end after
        // the start.
        wheels.get(0).setValue(wheels.get(0).getValue() + 1);
        wheels.get(3).setValue(hour);
        wheels.get(4).setValue(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work the confirm posted finish before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private static void pickers(View v, List<NumberPicker> out) {
        // NumberPicker is itself a ViewGroup. The else keeps its inner views out of the search.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps row `position` of the list, as a finger on it would. */
    static void tap(ListView list, int position) {
        // A fresh row from the adapter, so rows that are not laid out work too. Only listeners the
        // adapter put on the row fire, not the list's item listener.
        list.getAdapter().getView(position, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    static StringBuilder texts(View v) {
        StringBuilder out = new StringBuilder();
        // Pre-order, each text followed by '|'. A row with "Bob" over "Branevia" gives
        // "Bob|Branevia|". EditTexts and Buttons count as TextViews.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
