/*
 * Runs the meeting entry points from a logged-in start. Only a video room is actually held in
 * VcsActivity and hung up; meet now, join by number and the Service tab join are checked at the
 * Intent that would start VcsActivity, caught by awaitRequest. Addresses are built from the
 * conference.server property, and the number made by meet now is reused for joining and for the
 * records. The helpers press a picker's confirm button and find rows in the first shown
 * RecyclerView.
 */
package com.selretro.yingdai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selretro.yingdai.activity.AppointmentActivity;
import com.selretro.yingdai.activity.JoinmeetingActivity;
import com.selretro.yingdai.activity.MyRecordActivity;
import com.selretro.yingdai.activity.VideoListActivity;
import com.selretro.yingdai.dialog.BtnDialog;
import com.selretro.yingdai.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.selretro.yingdai.host.AppHost.find;
import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.showing;
import static com.selretro.yingdai.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: meet now, join by number, book an appointment, video rooms, joining from the
 * Service tab, and the records; a room's meeting is held in VcsActivity and hung up, its result shown by
 * the room list; the other meeting steps end at the Intent that starts VcsActivity.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.selretro.yingdai.host.RealSleep.class)
public class MeetingsFromAppTest {
    /**
     * The class name that awaitRequest watches for, in the steps that stop at the Intent.
     */
    private static final String VCS = "com.branevia.activity.VcsActivity";
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void meetingsFromTheStart() throws Exception {
        Activity main = host.startLoggedIn("13900000041", "secret41");
        // The conference server is read from a system property and must end every callAddress
        // checked below.
        String conference = System.getProperty("conference.server");

        host.click(id("tvVideo"));
        // A BtnDialog giving the permission reason comes first; its start button leads to the room
        // list.
        host.await("permission reason", () -> showing(BtnDialog.class) != null);
        Dialog why = showing(BtnDialog.class);
        why.findViewById(id("btnStart")).performClick();
        Activity rooms = host.awaitFront(VideoListActivity.class);
        host.await("rooms", () -> "法律咨询室".equals(text(row(rooms, 0), "tvCity")));
        row(rooms, 0).performClick();
        com.branevia.activity.VcsActivity vcs = host.awaitFront(com.branevia.activity.VcsActivity.class);
        // A room's address has the form VCS:number@server, here the room 800001.
        assertEquals("VCS:800001@" + conference, vcs.getIntent().getStringExtra("callAddress"));
        // The meeting counts as joined once the VCS layout is shown and the conference side holds
        // exactly one call for 800001.
        host.await("in the meeting", () -> vcs.findViewById(id("vcs_rl")).isShown() && host.conference.call("800001").size() == 1);
        host.click(id("conference_menu_tv_hang_up"));
        // Hanging up returns to the room list, and the toast reports code 0 with an empty message.
        assertEquals(rooms, host.returnFrom(vcs));
        assertEquals("code==>0;;msg==>", ShadowToast.getTextOfLatestToast());
        host.back();

        host.click(id("llMeetNow"));
        Intent meetNow = host.awaitRequest(VCS);
        // The server is quoted so its dots match literally, and matches() needs the whole address.
        // For example, VCS:123456@ followed by the server gives the number 123456.
        Matcher created = Pattern.compile("VCS:(\\d{6})@" + Pattern.quote(conference)).matcher(meetNow.getStringExtra("callAddress"));
        assertTrue(meetNow.getStringExtra("callAddress"), created.matches());
        assertTrue(meetNow.getStringExtra("callName").endsWith("的会议"));
        // The terminal name extra is the fixed 用户名.
        assertEquals("用户名", meetNow.getStringExtra("terminalName"));
        String number = created.group(1);

        host.click(id("llJoinmeeting"));
        Activity join = host.awaitFront(JoinmeetingActivity.class);
        ((TextView) join.findViewById(id("etNumber"))).setText("000000");
        // The all-zero number is refused first with the toast saying the meeting does not exist.
        host.click(id("tvAdd"));
        host.await("unknown number refused", () -> "会议不存在".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) join.findViewById(id("etNumber"))).setText(number);
        // The number made by meet now is accepted, and the same address comes back.
        host.click(id("tvAdd"));
        assertEquals("VCS:" + number + "@" + conference, host.awaitRequest(VCS).getStringExtra("callAddress"));
        host.back();

        host.click(id("llAppointment"));
        Activity booking = host.awaitFront(AppointmentActivity.class);
        host.await("cloud users", () -> {
            // tvUser is tapped again on each poll until a picker is showing and confirmed, so the
            // wait also covers loading the cloud users.
            host.click(id("tvUser"));
            return confirm();
        });
        assertEquals("张律师", ((TextView) booking.findViewById(id("tvUser"))).getText().toString());
        ((TextView) booking.findViewById(id("etName"))).setText("合同审查");
        ((TextView) booking.findViewById(id("etPassword"))).setText("1111");
        ((TextView) booking.findViewById(id("etZPasssword"))).setText("2222");
        ((TextView) booking.findViewById(id("etZbPassword"))).setText("3333");
        // Both time pickers must show and be confirmed with their default values.
        host.click(id("tvStarTime"));
        assertTrue(confirm());
        host.click(id("tvEndTime"));
        assertTrue(confirm());
        host.click(id("tvSubmit"));
        // A booking succeeds when the screen finishes and the toast starts with 预约成功.
        host.await("booked", () -> booking.isFinishing() && ShadowToast.getTextOfLatestToast().startsWith("预约成功"));
        host.destroyFinished();

        host.click(id("rbService"));
        host.await("service tab", () -> main.findViewById(id("mTabLayout")) != null);
        ((TabLayout) main.findViewById(id("mTabLayout"))).getTabAt(1).select();
        // After the second tab is selected, the join field is waited on until it exists and is
        // shown.
        host.await("join by number", () -> main.findViewById(id("etNumber")) != null && main.findViewById(id("etNumber")).isShown());
        ((TextView) main.findViewById(id("etNumber"))).setText("800001");
        // Joining a room from the Service tab gives the same address as tapping the room in the
        // list.
        host.click(id("tvAdd"));
        assertEquals("VCS:800001@" + conference, host.awaitRequest(VCS).getStringExtra("callAddress"));

        host.click(id("rbMy"));
        host.await("me tab", () -> main.findViewById(id("tvMyRecord")) != null);
        host.click(id("tvMyRecord"));
        Activity records = host.awaitFront(MyRecordActivity.class);
        host.await("consult record", () -> "合同审查".equals(text(row(records, 0), "tv_title")));
        ((TabLayout) records.findViewById(id("mTabLayout"))).getTabAt(1).select();
        // The meeting tab must list the created number in row 0 and room 800001 in row 1.
        host.await("meeting records", () -> text(row(records, 0), "tv_type").equals(number)
                && text(row(records, 1), "tv_type").equals("800001"));
    }

    /** Presses the confirm button of the picker in front, if one shows. */
    private static boolean confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // No dialog, or one already closed, counts as no picker yet.
        if (d == null || !d.isShowing()) return false;
        // The confirm button is found by its 确定 text; a dialog without one returns false.
        Button ok = find(d.getWindow().getDecorView(), Button.class, "确定");
        if (ok == null) return false;
        ok.performClick();
        return true;
    }

    /** The shown row at that position of the front list (the newest shown RecyclerView), or null. */
    private static View row(Activity a, int position) {
        // A list not found, or a position not bound yet, gives null.
        RecyclerView rv = shownList(a.getWindow().getDecorView());
        RecyclerView.ViewHolder h = rv == null ? null : rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private static RecyclerView shownList(View v) {
        // A hidden view ends the search for its whole subtree.
        if (!v.isShown()) return null;
        if (v instanceof RecyclerView) return (RecyclerView) v;
        RecyclerView found = null;
        // Children are searched depth-first in child order, and the loop stops at the first shown
        // RecyclerView.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount() && found == null; i++) found = shownList(((ViewGroup) v).getChildAt(i));
        return found;
    }
}
