/*
 * In a meeting joined by number from the conference home, opens the member page and checks it
 * against the server's call. It then drives, in order, a speech request while muted, taking the
 * chair, inviting a colleague from the enterprise's members, and hanging up another member. It
 * leans on MeetingTest's helpers for the menu, terminal lookup and view texts, and on
 * ConferenceHomeTest for logging in and typing. Each step needs the state the previous one left,
 * above all the chair, without which invite and hang-up are not offered.
 */
package com.branevia;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branevia.activity.HomeJoinMeetingActivity;
import com.branevia.activity.VcsActivity;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.conference.MeetingController;

import standin.conference.ConferenceServer;

import static com.branevia.MeetingTest.more;
import static com.branevia.MeetingTest.terminal;
import static com.branevia.MeetingTest.text;
import static com.branevia.MeetingTest.texts;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the start: in a meeting joined from the conference home, the member page, a speech request, invite, hang up a member. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class MembersTest {
    /**
     * A new AppHost for each test method, as JUnit builds a new test object each time.
     */
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    /** The rows of the list, laid out as on a screen. */
    private static View row(ListView list, int position) {
        // A null convertView builds a fresh row each call, so what it shows matches the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static int rowWith(ListView list, String text) {
        // Returns the first row whose texts contain the given text, or -1 when none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (texts(row(list, i)).contains(text)) return i;
        return -1;
    }

    @Test
    public void memberPageSpeechInviteAndHangUp() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        MeetingTest.cameras();
        ConferenceServer server = host.conference;
        int company = server.addEnterprise("Branevia", 0);
        int alice = server.addUser("alice", "secret1", "Alice", "alice@example.com", company);
        server.addUser("carol", "secret3", "Carol", "carol@example.com", company);
        server.bookMeeting("800300", "Standup", "", alice, null, "");
        // Bob is already in the call before Alice joins, so the member page starts with two rows.
        ConferenceServer.Terminal bob = server.dialIn("800300", "Bob", 0, 1, null);

        ConferenceHomeTest.homeLoggedIn(host, "alice", "secret1", false);
        host.click(id("home_tv_join"));
        HomeJoinMeetingActivity join = host.awaitFront(HomeJoinMeetingActivity.class);
        ConferenceHomeTest.type(join, "join_et_number", "800300");
        host.click(id("join_btn_join_meeting"));
        VcsActivity vcs = MeetingTest.inMeeting(host);
        MeetingController controller = MeetingController.getInstance();
        long self = controller.getCurrentCall().getLocalId();

        // The member page lists both terminals.
        more(host, "meeting_members");
        ListView members = vcs.findViewById(id("vcs_member_lv_list"));
        TextView title = vcs.findViewById(id("vcs_member_tv_title"));
        // Both the row count and the title, which shows the count, must reach 2.
        host.await("two members", () -> members.getAdapter().getCount() == 2 && title.getText().toString().contains("2"));
        assertTrue(rowWith(members, "Bob") >= 0);

        // With the microphone off, a speech request goes to the chair (Bob speaks); the chair gives the floor.
        View apply = vcs.findViewById(id("vcs_member_btn_apply"));
        // Turning the microphone off is what makes the speech request button visible.
        host.click(id("conference_menu_tv_audio"));
        host.await("apply shown", () -> apply.getVisibility() == View.VISIBLE);
        host.click(id("vcs_member_btn_apply"));
        assertEquals(text("speech_apply_chairman"), ShadowToast.getTextOfLatestToast());
        // The request must show on the server as a flag on this terminal.
        host.await("request seen", () -> terminal(server, "800300", self).speechApplied);
        // Switching this terminal's audio on from the server gives it the floor, which hides the
        // request button.
        server.setAudio("800300", self, true);
        host.await("floor given", () -> apply.getVisibility() == View.GONE
                && controller.getAudioStatus() == app.model.MeetingTypes.ToggleAction.START);

        // In the chair: invite Carol from the enterprise's members; she shows as called.
        more(host, "more_chairman_control");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await("in the chair", () -> controller.getCurrentCall().isChairman());
        more(host, "more_invite");
        ListView contacts = vcs.findViewById(id("invite_lv_member"));
        host.await("groups", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        host.await("Carol listed", () -> {
            // Opens the first group whenever Carol's row is missing, polling until the group's
            // members have loaded.
            if (rowWith(contacts, "Carol") < 0) { row(contacts, 0).performClick(); ShadowLooper.idleMainLooper(); }
            return rowWith(contacts, "Carol") >= 0;
        });
        row(contacts, rowWith(contacts, "Carol")).performClick();
        host.click(id("invite_btn_invite"));
        // showedToast looks at every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast(text("invite_success")));
        // The invite makes the server call Carol, so the call grows to three terminals.
        host.await("Carol called", () -> server.call("800300").size() == 3);
        more(host, "meeting_members");
        // The member page is looked up again after reopening it through the menu.
        ListView list = vcs.findViewById(id("vcs_member_lv_list"));
        host.await("three members", () -> list.getAdapter().getCount() == 3 && rowWith(list, "Carol") >= 0);

        // The chair hangs Bob up: he leaves the call and the list.
        row(list, rowWith(list, "Bob")).findViewById(id("list_item_memeber_iv_hang")).performClick();
        // Bob must be gone from the server's call and from the member list.
        host.await("Bob gone", () -> terminal(server, "800300", bob.id) == null && rowWith(list, "Bob") < 0);
    }
}
