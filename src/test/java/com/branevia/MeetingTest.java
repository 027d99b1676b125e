/*
 * Runs the meeting screen under Robolectric against the ConferenceServer in host.conference, with
 * static helpers that MembersTest and other tests reuse. The first test starts a meeting from the
 * services app, waits until the VcsActivity is shown and this terminal is in the call. It then
 * checks each control both on screen and on the server: a second terminal's window, microphone and
 * camera toggles, camera switch, taking the chair, broadcast mode, releasing the chair and hanging
 * up. The second test removes a room from the server after it is listed and checks that joining it
 * is refused with the server's error toast. The helpers read views and resources by name through
 * AppHost.id and the application's resources.
 */
package com.branevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.conference.MeetingController;

import com.branevia.activity.VcsActivity;
import com.selretro.yingdai.activity.VideoListActivity;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.DeviceSurfaces;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.conference.ConferenceServer;

import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start: meet now in the services app, the meeting screen and its controls, hang up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealSleep.class, DeviceSurfaces.class})
public class MeetingTest {
    // JUnit builds a new test object for each test method, so each test gets its own AppHost,
    // shared with stop().
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        // Runs even when the test fails, so the next test starts without what this one started.
        host.stopStandIns();
    }

    /** The device has a back and a front camera. */
    static void cameras() {
        // Registers both cameras, using each facing constant as its camera id, so the camera
        // switch has a second camera to move to.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Waits until the meeting screen is built and this terminal is in the meeting's call. */
    static VcsActivity inMeeting(AppHost host) {
        VcsActivity vcs = host.awaitFront(VcsActivity.class);
        // The screen is only usable once its layout is visible, MeetingController has a current
        // call and at least one member is known; all three are polled together.
        host.await("meeting screen", () -> vcs.findViewById(id("vcs_rl")).getVisibility() == View.VISIBLE
                && MeetingController.getInstance().getCurrentCall() != null && MeetingController.getInstance().getMembers().size() > 0);
        return vcs;
    }

    static ConferenceServer.Terminal terminal(ConferenceServer server, String number, long id) {
        // Linear search by terminal id; null means the terminal is not in the call, which the
        // hang-up checks rely on.
        for (ConferenceServer.Terminal t : server.call(number)) if (t.id == id) return t;
        return null;
    }

    static String text(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for an unknown name, and getString then throws, so a typo in a
        // resource name fails loudly.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** The resource id of the drawable at the right of this text. */
    static int rightIcon(View v) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; the order is left, top,
        // right, bottom.
        android.graphics.drawable.Drawable icon = ((TextView) v).getCompoundDrawables()[2];
        // Gives 0 when there is no icon, so it never equals a real drawable id from drawable().
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    static int drawable(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // Like text(), this returns 0 when no drawable has that name.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    /** Opens the more menu and taps its item with this title. */
    static void more(AppHost host, String title) {
        host.click(id("conference_menu_tv_more"));
        // The grid is looked up on whatever activity is in front once the menu has opened.
        GridView grid = host.front().findViewById(id("vcs_more_gv_menu"));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A fresh view per item, matched by its shown text against the localized title, so the
            // menu order does not matter.
            View item = grid.getAdapter().getView(i, null, grid);
            if (texts(item).contains(text(title))) {
                item.performClick();
                // Runs the work the click posted to the main looper before the caller goes on.
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No item showing that title means the menu differs from what the test expects.
        throw new AssertionError("no item " + title);
    }

    /** The texts shown in this view and below it, joined by "|". */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // Depth-first: a view's own text comes before its children's, for example a row holding
        // "Bob" and "Online" gives "Bob|Online|".
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void meetNowControlsAndHangUp() throws Exception {
        host.startStandIns();
        cameras();
        host.startLoggedIn("13900000061", "secret61");
        host.click(id("llMeetNow"));
        VcsActivity vcs = inMeeting(host);
        // Keeps only the digits between "VCS:" and "@", for example "VCS:800123@host" becomes
        // "800123".
        String number = vcs.getIntent().getStringExtra("callAddress").replaceAll("VCS:(\\d+)@.*", "$1");
        ConferenceServer server = host.conference;
        MeetingController controller = MeetingController.getInstance();
        long self = controller.getCurrentCall().getLocalId();
        // The server must list this terminal under the given name.
        assertEquals("用户名", terminal(server, number, self).name);

        // Another terminal dials in: the screen splits into two windows, the newcomer's named.
        ConferenceServer.Terminal bob = server.dialIn(number, "Bob", 0, 1, null);
        // Bob's name may land in either window, so both are accepted.
        host.await("Bob's window", () -> "Bob".contentEquals(((TextView) vcs.findViewById(id("vcs_tv_2"))).getText())
                || "Bob".contentEquals(((TextView) vcs.findViewById(id("vcs_tv_1"))).getText()));

        // Microphone off and on: the menu shows it and the others see it; camera off and on; camera switch.
        View audio = vcs.findViewById(id("conference_menu_tv_audio"));
        host.click(id("conference_menu_tv_audio"));
        // Muting must show both on the server's record of this terminal and in the menu's
        // right-hand icon.
        host.await("muted", () -> !terminal(server, number, self).audio && rightIcon(audio) == drawable("menu_audio_close"));
        host.click(id("conference_menu_tv_audio"));
        host.await("unmuted", () -> terminal(server, number, self).audio && rightIcon(audio) == drawable("menu_audio_open"));
        View video = vcs.findViewById(id("conference_menu_tv_video"));
        host.click(id("conference_menu_tv_video"));
        host.await("camera off", () -> rightIcon(video) == drawable("menu_video_close"));
        host.click(id("conference_menu_tv_video"));
        host.await("camera on", () -> rightIcon(video) == drawable("menu_video_open"));
        // The current role is read before the switch; from FRONT the toast must name the back
        // camera, otherwise the front one.
        String facing = controller.getCurrentRole().name();
        host.click(id("conference_menu_camera"));
        assertEquals(text(facing.equals("FRONT") ? "camera_switch_back" : "camera_switch_front"), ShadowToast.getTextOfLatestToast());

        // The chair, through the more menu: taken with the (empty) chairman password, then given back.
        more(host, "more_chairman_control");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast, the server's chairman id and the local call must all agree before the test
        // goes on.
        host.await("in the chair", () -> text("chairman_apply_success").equals(ShadowToast.getTextOfLatestToast())
                && server.meeting(number).chairman == self && controller.getCurrentCall().isChairman());
        // A tap on the screen shows the chair's menu: its broadcast, then back to the chair's mode.
        View screen = vcs.findViewById(id("vcs_rl"));
        // A down and an up at the same point 50 ms apart make one tap on the meeting screen.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        host.await("chair's menu", () -> vcs.findViewById(id("vcs_ll_menu_chairman")).getVisibility() == View.VISIBLE);
        TextView mode = vcs.findViewById(id("vcs_tv_meeting_mode")), speech = vcs.findViewById(id("vcs_btn_speech"));
        host.click(id("vcs_btn_speech"));
        // Broadcasting changes both the mode label and the button text to its cancel form.
        host.await("broadcasting", () -> text("meeting_mode_chairman_speech").contentEquals(mode.getText())
                && text("chairman_speech_cancel").contentEquals(speech.getText()));
        host.click(id("vcs_btn_speech"));
        host.await("chair mode", () -> text("meeting_mode_chairman").contentEquals(mode.getText())
                && text("chairman_speech").contentEquals(speech.getText()));
        // Used again while in the chair, the same item releases it at once, without a dialog.
        more(host, "more_chairman_control");
        assertEquals(text("chairman_release_success"), ShadowToast.getTextOfLatestToast());
        // The server marks a free chair as -1.
        host.await("chair free", () -> server.meeting(number).chairman == -1 && !controller.getCurrentCall().hasChairman());

        // Hang up: the terminal leaves the call and the screen hands back its result.
        host.click(id("conference_menu_tv_hang_up"));
        // Hang-up finishes the meeting screen.
        host.await("hung up", vcs::isFinishing);
        // The result intent carries result_code 0; -1 is only the default when the extra is
        // missing.
        assertEquals(0, shadowOf(vcs).getResultIntent().getIntExtra("result_code", -1));
        assertEquals(1, server.call(number).size());
        // Only Bob is left in the call, so this terminal left it while the meeting went on.
        assertEquals(bob.id, server.call(number).get(0).id);
    }

    @Test
    public void aRoomTheConferenceServerNoLongerHasIsRefusedWithItsErrorText() throws Exception {
        host.startStandIns();
        host.startLoggedIn("13900000062", "secret62");
        host.click(id("tvVideo"));
        // Opening the video rooms first shows a dialog explaining the permission request.
        host.await("permission reason", () -> AppHost.showing(com.selretro.yingdai.dialog.BtnDialog.class) != null);
        AppHost.showing(com.selretro.yingdai.dialog.BtnDialog.class).findViewById(id("btnStart")).performClick();
        Activity rooms = host.awaitFront(VideoListActivity.class);
        // The row is taken before the room is removed, so it still points at meeting 800001.
        View room = host.row(id("mRecyclerView"), 0);
        // Removing the room on the server makes the join that follows fail.
        assertTrue(host.conference.removeMeeting("800001"));
        room.performClick();
        VcsActivity vcs = host.awaitFront(VcsActivity.class);
        // The join must show the server error text and finish the meeting screen.
        host.await("refused", () -> text("error_code_server").equals(ShadowToast.getTextOfLatestToast()) && vcs.isFinishing());
        assertEquals(rooms, host.returnFrom(vcs));
        // The most recent toast is the raw code and message the server returned.
        assertEquals("code==>10002;;msg==>", ShadowToast.getTextOfLatestToast());
    }
}
