package com.branevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.MeetingApi;
import app.model.License;
import app.model.RecordInfo;
import app.model.ServerConfig;
import app.model.Vote;

import com.branevia.activity.HomeJoinMeetingActivity;
import com.branevia.activity.HomeSignInActivity;
import com.branevia.activity.VcsActivity;
import com.branevia.zxing.android.CaptureActivity;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import standin.conference.ConferenceServer;

import static com.branevia.ConferenceHomeTest.text;
import static com.branevia.ConferenceHomeTest.type;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A vote in a meeting from adding to its record, and signing in from the conference home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealSleep.class, AppHost.DeviceCamera.class})
// The conference part's singletons outlive a test: the sign-in at the home goes before the meeting is joined.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VoteSignTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    /** Logged in at the conference home as alice, then in meeting 800300 by its number. */
    static VcsActivity inMeetingFromHome(AppHost host) {
        MeetingTest.cameras();
        // The credentials must match a user seeded by meetingServer, which therefore has to run
        // first.
        ConferenceHomeTest.homeLoggedIn(host, "alice", "secret1", false);
        return joinFromHome(host);
    }

    /** From the conference home into meeting 800300 by its number. */
    static VcsActivity joinFromHome(AppHost host) {
        host.click(id("home_tv_join"));
        HomeJoinMeetingActivity join = host.awaitFront(HomeJoinMeetingActivity.class);
        // The number must be the one meetingServer books, or the join targets no meeting.
        type(join, "join_et_number", "800300");
        host.click(id("join_btn_join_meeting"));
        // Returns the VcsActivity that MeetingTest.inMeeting yields once the meeting screen is
        // reached.
        return MeetingTest.inMeeting(host);
    }

    static ConferenceServer meetingServer(AppHost host) throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        ConferenceServer server = host.conference;
        // The enterprise id is needed so both users belong to the same enterprise.
        int company = server.addEnterprise("Branevia", 0);
        int alice = server.addUser("alice", "secret1", "Alice", "alice@example.com", company);
        server.addUser("bob", "secret2", "Bob", "bob@example.com", company);
        // Alice's id is passed as the meeting's booker; the vote test later relies on her, as
        // creator, being able to stop and remove the vote.
        server.bookMeeting("800300", "Weekly review", "", alice, null, "");
        return server;
    }

    /** The child of this layout whose texts contain the given one. */
    static View rowWith(ViewGroup rows, String text) {
        // A linear scan over direct children only; the first child whose texts, as
        // MeetingTest.texts gives them, contain the text wins.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (MeetingTest.texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        // The failure message lists every text in the layout so a missing row can be diagnosed.
        throw new AssertionError("no row with " + text + " in " + MeetingTest.texts(rows));
    }

    /** The number of votes the vote list shows, or -1 while it isn't shown. */
    static int votes(Activity a) {
        ListView list = a.findViewById(id("vote_list_lv_list"));
        // The -1 keeps "list not on screen" apart from an empty list (0), which the final "list
        // empty" wait depends on.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    static View voteRow(Activity a, int position) {
        ListView list = a.findViewById(id("vote_list_lv_list"));
        // Builds a fresh row from the adapter instead of taking an on-screen child, so it works
        // before layout; a click on it reaches only listeners the adapter set on the row view, not
        // a ListView item listener.
        return list.getAdapter().getView(position, null, list);
    }

    // The latest dialog must be an AlertDialog, or the cast throws ClassCastException.
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the click runs before the caller waits for a
        // toast.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aVoteIsAddedVotedCountedStoppedAndRemoved() throws Exception {
        ConferenceServer server = meetingServer(host);
        VcsActivity vcs = inMeetingFromHome(host);
        MeetingTest.more(host, "more_vote");
        host.click(id("vote_list_btn_add"));
        // Only the vote's content is filled at first, so the save that follows has no options.
        type(vcs, "vote_add_et_content", "午餐吃什么");
        host.click(id("vote_add_btn_ok"));
        // The save is refused with the empty-option toast while every option field is blank.
        assertEquals(text("vote_option_error_empty"), ShadowToast.getTextOfLatestToast());
        ViewGroup options = vcs.findViewById(id("vote_add_ll_options"));
        String[] choices = {"面条", "米饭", "饺子"};
        // Fills the first three option rows, so the add form must already hold at least three of
        // them.
        for (int i = 0; i < choices.length; i++) {
            ((TextView) options.getChildAt(i).findViewById(id("edit_text_et"))).setText(choices[i]);
        }
        host.click(id("vote_add_btn_ok"));
        // Both the success toast and the refreshed list are awaited, because the list updates only
        // after the server round trip.
        host.await("vote listed", () -> text("save_success").equals(ShadowToast.getTextOfLatestToast()) && votes(vcs) == 1);
        assertTrue(MeetingTest.texts(voteRow(vcs, 0)).contains("午餐吃什么"));

        voteRow(vcs, 0).performClick();
        // Three option rows confirm that all three saved choices came back from the server.
        host.await("vote opened", () -> vcs.findViewById(id("vote_vote_ll_options")) != null
                && ((ViewGroup) vcs.findViewById(id("vote_vote_ll_options"))).getChildCount() == 3);
        rowWith(vcs.findViewById(id("vote_vote_ll_options")), "米饭").performClick();
        host.click(id("vote_vote_btn_submit"));
        host.await("voted", () -> text("vote_submit_success").equals(ShadowToast.getTextOfLatestToast()));

        // Bob chooses the same in his own client: the counts follow both choices.
        String url = "http://" + System.getProperty("conference.server");
        int bob = server.login("bob", "secret2").id;
        // Takes the first vote listed for the meeting, which is the only one the test has created.
        Vote vote = ((List<Vote>) new MeetingApi().listVotes(url, server.meeting("800300").id, bob).getData()).get(0);
        Vote bobs = (Vote) new MeetingApi().getVote(url, vote.getVoteId(), bob).getData();
        // Index 1 picks the second option, matching rice in the order of choices, provided the
        // server keeps that order.
        int rice = bobs.getOptions().get(1).getOptionId();
        // isEnabled on the response is the success flag checked throughout these API calls.
        assertTrue(new MeetingApi().userVote(url, vote.getVoteId(), Collections.singletonList(rice), bob).isEnabled());

        // After the submit the list is shown again; reopening the vote then shows results instead
        // of options.
        host.await("list again", () -> votes(vcs) == 1);
        voteRow(vcs, 0).performClick();
        host.await("results", () -> vcs.findViewById(id("vote_vote_ll_result")) != null
                && ((ViewGroup) vcs.findViewById(id("vote_vote_ll_result"))).getChildCount() == 3);
        // The total reads 2: alice through the UI and bob through the API.
        assertEquals("2", ((TextView) vcs.findViewById(id("vote_vote_tv_number"))).getText().toString());
        View riceRow = rowWith(vcs.findViewById(id("vote_vote_ll_result")), "米饭");
        // Rice's bar shows 2 and the first option's bar 0, since both voters chose rice.
        assertEquals(2, ((android.widget.ProgressBar) riceRow.findViewById(id("list_item_vote_result_pb_number"))).getProgress());
        assertEquals(0, ((android.widget.ProgressBar) rowWith(vcs.findViewById(id("vote_vote_ll_result")), "面条")
                .findViewById(id("list_item_vote_result_pb_number"))).getProgress());

        // Who chose rice: the record lists both.
        riceRow.performClick();
        host.await("record", () -> vcs.findViewById(id("vote_record_lv_list")) != null
                && ((ListView) vcs.findViewById(id("vote_record_lv_list"))).getAdapter().getCount() == 2);
        ListView record = vcs.findViewById(id("vote_record_lv_list"));
        // Both rows' texts are joined so the check holds whichever order the server lists the
        // voters in.
        String names = MeetingTest.texts(record.getAdapter().getView(0, null, record)) + MeetingTest.texts(record.getAdapter().getView(1, null, record));
        assertTrue(names, names.contains("Alice") && names.contains("Bob"));

        // Back to the vote: stopped by its creator, then removed.
        host.click(id("vote_record_rl_back"));
        // The icon that opens the stop and remove buttons must be visible before it is clicked.
        host.await("vote again", () -> vcs.findViewById(id("vote_vote_iv")) != null && vcs.findViewById(id("vote_vote_iv")).getVisibility() == View.VISIBLE);
        host.click(id("vote_vote_iv"));
        host.click(id("vote_vote_btn_stop"));
        // Stopping asks for confirmation; confirm presses its positive button.
        confirm();
        host.await("stopped", () -> text("label_stop_success").equals(ShadowToast.getTextOfLatestToast()));
        // After stopping, the list row carries the ended status text.
        host.await("listed as ended", () -> votes(vcs) == 1 && MeetingTest.texts(voteRow(vcs, 0)).contains(text("vote_status_end")));
        voteRow(vcs, 0).performClick();
        host.await("vote again", () -> vcs.findViewById(id("vote_vote_btn_remove")) != null
                && vcs.findViewById(id("vote_vote_btn_remove")).getVisibility() == View.VISIBLE);
        host.click(id("vote_vote_iv"));
        host.click(id("vote_vote_btn_remove"));
        // Removal asks for confirmation as well, and the vote then leaves the list.
        confirm();
        host.await("removed", () -> text("label_remove_success").equals(ShadowToast.getTextOfLatestToast()));
        host.await("list empty", () -> votes(vcs) == 0);
    }

    /** At the conference home the user scans the QR picture of this sign-in and gets the sign-in screen. */
    static HomeSignInActivity scan(AppHost host, int signId) throws java.io.IOException {
        // The conference home must be in front, since the scan starts from its icon.
        host.click(id("home_iv_scan"));
        CaptureActivity capture = host.awaitFront(CaptureActivity.class);
        // The camera is pointed at the sign-in's QR picture, served by the server at a path built
        // from the sign-in id.
        host.pointCamera("/file/sign/" + signId + "/sign_qr_code.png");
        // Ends the capture screen so the app can act on what was scanned.
        host.returnFrom(capture);
        return host.awaitFront(HomeSignInActivity.class);
    }

    @Test
    public void aSignInIsStartedSignedListedAndStopped() throws Exception {
        ConferenceServer server = meetingServer(host);
        String url = "http://" + System.getProperty("conference.server");
        // The meeting's server-side id, which the MeetingApi calls below take instead of the
        // meeting number.
        String mtId = server.meeting("800300").id;
        // Alice, who holds the meeting, starts a sign-in in her own client.
        int alice = server.login("alice", "secret1").id;
        MeetingApi client = new MeetingApi();
        // addSign and getSign take this resolved config, while listSigns and stopSign take the
        // plain url.
        ServerConfig config = (ServerConfig) client.resolveServer("", 0).getData();
        License start = new License();
        start.setTheme("周会签到");
        // The sign-in is valid for 3600 seconds, so it is still open when Carol signs; only
        // stopSign ends it.
        start.setValiditySeconds(3600);
        assertTrue(client.addSign(config, mtId, alice, start).isEnabled());
        // The first sign-in listed is the one just added, as the meeting has no other.
        int signId = ((List<License>) client.listSigns(url, mtId, alice).getData()).get(0).getId();

        // The home is opened without logging in; the sign-in is done by a guest with a name and
        // phone.
        ConferenceHomeTest.home(host);
        HomeSignInActivity sign = scan(host, signId);
        type(sign, "sign_in_et_name", "Carol");
        type(sign, "sign_in_et_phone", "13900000999");
        host.click(id("sign_in_btn_sign"));
        // Success both closes the sign-in screen and shows the success toast.
        host.await("signed in", () -> sign.isFinishing() && text("sign_in_success").equals(ShadowToast.getTextOfLatestToast()));
        host.returnFrom(sign);

        // Alice's list of who signed holds Carol; she stops the sign-in, and a later sign-in is refused.
        List<RecordInfo> signed = ((License) client.getSign(config, signId, alice).getData()).getEntries();
        assertEquals(1, signed.size());
        assertEquals("Carol", signed.get(0).getCreator());
        assertTrue(client.stopSign(url, signId).isEnabled());
        HomeSignInActivity late = scan(host, signId);
        // The name field is already filled with Carol from the earlier sign-in.
        assertEquals("Carol", ((TextView) late.findViewById(id("sign_in_et_name"))).getText().toString());
        type(late, "sign_in_et_phone", "13900000998");
        host.click(id("sign_in_btn_sign"));
        // Once the sign-in is stopped, the server refuses the new one: a server-error toast
        // appears and the screen stays open.
        host.await("refused", () -> text("error_code_server").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(late.isFinishing());
    }
}
