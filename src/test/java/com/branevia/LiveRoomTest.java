/*
 * Covers the live room from two entries. Without logging in, a booked meeting's live is joined by
 * number, and a text and then an expression are sent; the expression shows as a picture. Logged
 * in, the user books a meeting with a live password. A wrong password is refused and the right one
 * opens the live. A chair terminal then refuses and later accepts the request to join, after which
 * the meeting screen runs that call and its mute reaches the server.
 */
package com.branevia;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branevia.activity.HomeBookingMeetingActivity;
import com.branevia.activity.HomeJoinMeetingActivity;
import com.branevia.activity.LiveActivity;
import com.branevia.activity.VcsActivity;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.conference.MeetingController;

import standin.conference.ConferenceServer;

import static com.branevia.ConferenceHomeTest.home;
import static com.branevia.ConferenceHomeTest.homeLoggedIn;
import static com.branevia.ConferenceHomeTest.pickTime;
import static com.branevia.ConferenceHomeTest.text;
import static com.branevia.ConferenceHomeTest.type;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The live room: join a meeting's live by its number, chat, with an expression from the expression pages; the live
 * password of a booked meeting; ask the chair (another terminal in the meeting) to join the meeting from the live.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class LiveRoomTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void joinLiveByNumberAndChatWithExpressions() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        // The empty third argument is where ConferenceHomeTest's booking puts the meeting
        // password, so this meeting asks for none.
        host.conference.bookMeeting("800300", "Town hall", "", 0, null, "");
        home(host);
        // The wait's label ties a non-empty subscriber list to the expressions having arrived, and
        // the first expression page is checked for more than one cell below.
        host.await("expressions downloaded", () -> !MeetingController.getInstance().listSubscribers().isEmpty());
        host.click(id("home_tv_join"));
        HomeJoinMeetingActivity join = host.awaitFront(HomeJoinMeetingActivity.class);
        type(join, "join_et_number", "800300");
        host.click(id("join_btn_join_live"));
        LiveActivity live = host.awaitFront(LiveActivity.class);
        type(live, "live_et_content", "Hello");
        host.click(id("live_iv_send"));
        ListView chat = live.findViewById(id("live_lv_record"));
        host.await("message shown", () -> chat.getAdapter().getCount() == 1);

        host.click(id("live_iv_emoji"));
        ViewPager pages = live.findViewById(id("live_vp_emoji"));
        GridView firstPage = (GridView) pages.getChildAt(0);
        assertTrue(firstPage.getAdapter().getCount() > 1);
        // The first cell's click must leave exactly its code, <em001>, in the message box. Passing
        // typed as the message shows the actual text if it differs.
        firstPage.getAdapter().getView(0, null, firstPage).performClick();
        String typed = ((TextView) live.findViewById(id("live_et_content"))).getText().toString();
        assertTrue(typed, typed.equals("<em001>"));
        host.click(id("live_iv_send"));
        host.await("expression sent", () -> chat.getAdapter().getCount() == 2);
        CharSequence shown = ((TextView) chat.getAdapter().getView(1, null, chat).findViewById(id("list_item_tv_chat_content"))).getText();
        // Exactly one ImageSpan in the second row means the code was drawn as the expression's
        // picture instead of left as text.
        assertTrue(((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length == 1); // its picture
        host.click(id("live_ll_back"));
        host.await("live left", live::isFinishing);
    }

    @Test
    public void livePasswordAskedThenJoinTheMeetingFromLive() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        ConferenceServer server = host.conference;
        server.addUser("alice", "secret1", "Alice", "alice@example.com", server.addEnterprise("Branevia", 0));
        homeLoggedIn(host, "alice", "secret1", false);
        host.click(id("home_tv_booking"));
        HomeBookingMeetingActivity booking = host.awaitFront(HomeBookingMeetingActivity.class);
        type(booking, "booking_et_name", "Town hall");
        type(booking, "booking_et_password_live", "7788");
        // pickTime moves the year one ahead and zeroes the minutes, so the meeting lies in the
        // future and runs from 9:00 to 10:00.
        pickTime(host, "booking_rl_start_time", 9);
        pickTime(host, "booking_rl_end_time", 10);
        host.click(id("booking_btn_booking"));
        host.returnFrom(booking);
        // No other meeting was booked in this test, so the first entry holds the number the server
        // assigned.
        String number = server.meetings().get(0).number;
        ConferenceServer.Terminal chair = server.dialIn(number, "Chair", 0, 1, null);
        // A second terminal is dialled into the meeting and made its chair; it answers the live
        // requests below.
        server.chair(number, chair.id, true);

        host.click(id("home_tv_join"));
        type(host.awaitFront(HomeJoinMeetingActivity.class), "join_et_number", number);
        // A wrong live password must bring the error toast before the right one, 7788, opens the
        // live.
        joinLive("1234");
        host.awaitToast(text("meeting_password_live_error"));
        joinLive("7788");
        host.awaitFront(LiveActivity.class);

        // The chair refuses the first request and lets the second in: the meeting screen opens in that meeting.
        host.click(id("live_iv_apply"));
        host.awaitToast(text("live_apply_meeting_sent"));
        // Index 0 is this app's request, the only applicant so far; false refuses it, and the same
        // index is used again for the second request.
        server.answerFromLive(number, chair.id, server.liveApplicants(number).get(0), false);
        host.awaitToast(text("live_apply_chairman_refuse"));
        host.click(id("live_iv_apply"));
        host.awaitToast(text("live_apply_meeting_sent"));
        server.answerFromLive(number, chair.id, server.liveApplicants(number).get(0), true);
        VcsActivity vcs = MeetingTest.inMeeting(host);
        // The local id of the current call finds this app's terminal on the server, showing the
        // server has it in the meeting.
        long self = MeetingController.getInstance().getCurrentCall().getLocalId();
        assertEquals(number, MeetingController.getInstance().getCurrentCall().getNumber());
        assertNotNull(MeetingTest.terminal(server, number, self));
        // The screen runs the meeting's call, the live left behind: muting shows, and the others see it.
        host.click(id("conference_menu_tv_audio"));
        // Both sides are polled: the server's terminal loses audio, and the menu button's right
        // icon turns to the closed-audio drawable.
        host.await("muted", () -> !MeetingTest.terminal(server, number, self).audio
                && MeetingTest.rightIcon(vcs.findViewById(id("conference_menu_tv_audio"))) == MeetingTest.drawable("menu_audio_close"));
        host.click(id("conference_menu_tv_hang_up"));
        host.await("meeting left", vcs::isFinishing);
    }

    /** Taps join live and types the live password that the app asks for. */
    private void joinLive(String password) {
        // Expects the number already typed on the join screen. Each call waits for a new password
        // dialog and fills the first EditText that AppHost.find returns in it.
        host.click(id("join_btn_join_live"));
        host.await("live password asked", () -> AppHost.showing(AlertDialog.class) != null);
        AlertDialog dialog = (AlertDialog) AppHost.showing(AlertDialog.class);
        AppHost.find(dialog.getWindow().getDecorView(), EditText.class, null).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
