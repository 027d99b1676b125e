/*
 * Drives the conference app under Robolectric against the ConferenceServer in host.conference. One
 * ordered test books a meeting through the booking screen and checks what reached the server. It
 * then finds the meeting in the list, opens its details, member search and QR code, and deletes
 * it, after which only a second, streamed meeting is listed and tapping it opens a MeetingDialog.
 * The same test then drives the QR scanner through a cancel, a frame with no code and a meeting's
 * code. Each step relies on the screens and server state left by the one before, and stop() tears
 * down what startStandIns() started.
 */
package com.branevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevia.activity.HomeBookingMeetingActivity;
import com.branevia.activity.ITCActivity;
import com.branevia.activity.MeetingDetailsActivity;
import com.branevia.components.dialog.MeetingDialog;
import com.branevia.zxing.android.CaptureActivity;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.conference.ConferenceServer;

import static com.branevia.ConferenceHomeTest.homeLoggedIn;
import static com.branevia.ConferenceHomeTest.pickTime;
import static com.branevia.ConferenceHomeTest.tap;
import static com.branevia.ConferenceHomeTest.text;
import static com.branevia.ConferenceHomeTest.texts;
import static com.branevia.ConferenceHomeTest.type;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Book a meeting with a date and members, see it listed with its details, members and QR code, delete it; scan a meeting's code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealSleep.class, AppHost.DeviceCamera.class})
public class MeetingListTest {
    // JUnit builds a new test object for each test method, so every test gets its own AppHost,
    // shared by the test and stop().
    private final AppHost host = new AppHost(false);

    // Runs after the test whether it passed or failed, so what the test started never leaks into
    // the next test.
    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void bookListDetailsDeleteAndScan() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        ConferenceServer server = host.conference;
        // Both users get this enterprise id, so they appear under one group in the member picker.
        int company = server.addEnterprise("Branevia", 0);
        int alice = server.addUser("alice", "secret1", "Alice", "alice@example.com", company);
        server.addUser("bob", "secret2", "Bob", "bob@example.com", company);

        ITCActivity home = homeLoggedIn(host, "alice", "secret1", false);
        host.click(id("home_tv_booking"));
        HomeBookingMeetingActivity booking = host.awaitFront(HomeBookingMeetingActivity.class);
        // Booking with an empty form must be refused with the name hint toast; this is checked
        // before any field is filled.
        host.click(id("booking_btn_booking"));
        assertEquals(text("meeting_name_hint"), ShadowToast.getTextOfLatestToast());

        type(booking, "booking_et_name", "Design review");
        type(booking, "booking_et_password_meeting", "4321");
        type(booking, "booking_et_password_chairman", "8765");
        // Start at hour 9 and end at hour 10 give the meeting a one-hour span.
        pickTime(host, "booking_rl_start_time", 9);
        pickTime(host, "booking_rl_end_time", 10);
        host.click(id("booking_rl_members"));
        ListView contacts = booking.findViewById(id("booking_lv_member"));
        // The contact list fills asynchronously, so the test polls until the groups arrive before
        // tapping.
        host.await("contact groups", () -> contacts.getAdapter().getCount() > 0);
        tap(contacts, 0); // the group: its members load
        // Each poll taps row 0 again until the list holds more than the group row, since the
        // members load after the group opens.
        host.await("group members", () -> { tap(contacts, 0); return contacts.getAdapter().getCount() > 1; });
        // Keeps the last row whose texts contain "Bob"; it stays -1 if no row matches.
        int bobRow = -1;
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            if (String.valueOf(texts(contacts.getAdapter().getView(i, null, contacts))).contains("Bob")) bobRow = i;
        }
        tap(contacts, bobRow);
        host.click(id("itc_tab_ll_back"));
        // The members field shows the account name "bob", not the display name "Bob".
        assertEquals("bob", ((TextView) booking.findViewById(id("booking_tv_members"))).getText().toString());
        host.click(id("booking_btn_booking"));
        host.returnFrom(booking);
        // Only one meeting exists on the server at this point, so index 0 is the booked one.
        ConferenceServer.Meeting booked = server.meetings().get(0);
        assertEquals("Design review", booked.name);
        // Two members although only Bob was picked, so the booking user is counted as well.
        assertEquals(2, booked.members.size());
        assertEquals("8765", booked.chairmanPassword); // joining terminals get it to check the chair's password against

        host.click(id("main_tv_meeting"));
        ListView meetings = home.findViewById(id("meeting_lv_list"));
        // The meeting list loads from the server asynchronously after switching tabs.
        host.await("booked meeting listed", () -> meetings.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a fresh row, which the test can read without
        // the list being laid out.
        View row = meetings.getAdapter().getView(0, null, meetings);
        assertEquals("Design review", ((TextView) row.findViewById(id("list_item_meeting_tv_name"))).getText().toString());
        row.findViewById(id("list_item_meeting_btn_details")).performClick();
        MeetingDetailsActivity details = host.awaitFront(MeetingDetailsActivity.class);
        assertEquals("Design review", ((TextView) details.findViewById(id("details_tv_name"))).getText().toString());
        host.click(id("details_ll_members"));
        ListView members = details.findViewById(id("details_lv_members"));
        host.await("members listed", () -> members.getAdapter().getCount() == 2);
        // The lowercase query still narrows two members to one, so matching ignores case.
        type(details, "details_et_search", "bob"); // found by the name shown, "Bob(Branevia)"
        assertEquals(1, members.getAdapter().getCount());
        host.click(id("itc_tab_ll_back"));
        host.click(id("details_ll_code"));
        ImageView code = details.findViewById(id("details_iv_code"));
        // The QR image arrives asynchronously; the drawable stays null until it is set.
        host.await("QR code shown", () -> code.getDrawable() != null);
        host.click(id("itc_tab_ll_back"));
        // A second meeting is booked straight on the server before the delete, so the list refresh
        // after the delete must show it.
        server.bookMeeting("800300", "Live show", "", alice, null, "").liveStatus = 1; // its chair streams it
        // One terminal dials into the streamed meeting, which gives the "1/100" checked below.
        server.dialIn("800300", "Carol", 0, 1, null);
        host.click(id("details_btn_remove"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.returnFrom(details);
        // The server no longer knows the booked meeting's number once the details screen has
        // finished.
        assertNull(server.meeting(booked.number));
        host.await("only the streamed meeting listed", () -> meetings.getAdapter().getCount() == 1
                && texts(meetings.getAdapter().getView(0, null, meetings)).toString().contains("Live show"));
        assertTrue(texts(meetings.getAdapter().getView(0, null, meetings)).toString().contains("1/100"));
        // Tapping a live meeting opens a dialog rather than a new screen.
        tap(meetings, 0);
        assertTrue(AppHost.showing(MeetingDialog.class) != null); // join the meeting or watch its live

        // The scanner, cancelled, returns to the home; a frame with no code keeps it scanning; a meeting's code joins it.
        server.bookMeeting("800200", "All hands", "", 0, null, "");
        host.click(id("home_iv_scan"));
        Activity scan = host.awaitFront(CaptureActivity.class);
        // Cancelling the scanner finishes it; returnFrom must land back on the same home activity.
        host.click(id("capture_btn_cancel"));
        assertEquals(home, host.returnFrom(scan));
        assertEquals(text("scan_error_failed"), ShadowToast.getTextOfLatestToast());
        host.click(id("home_iv_scan"));
        scan = host.awaitFront(CaptureActivity.class);
        // A frame with no code must leave the scanner running.
        host.pointCamera(null);
        assertFalse(scan.isFinishing());
        // The path names the meeting's QR image by its server id, for example
        // "/file/7/meeting_qr_code.png" for id 7.
        host.pointCamera("/file/" + server.meeting("800200").id + "/meeting_qr_code.png");
        host.returnFrom(scan);
        // A recognised meeting code ends in a start request for the meeting screen.
        assertEquals("com.branevia.activity.VcsActivity", host.awaitRequest("com.branevia.activity.VcsActivity").getComponent().getClassName());
    }

}
