/*
 * Works through the "me" tab's settings screens in one ordered test, checking each change both
 * where it is applied and after the screen is reopened. Basic settings go to Absphone and persist;
 * the password screen refuses an empty new field, then changes the login on the server. A photo
 * written by the camera becomes the avatar the server serves; the H.323 gatekeeper reaches
 * Absphone's parameters; the information screen shows the account and the Wi-Fi address. Later
 * steps log in with the new password, so the password step must come before the avatar check.
 */
package com.branevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Switch;
import android.widget.TextView;

import com.branevia.activity.SettingsBasicActivity;
import com.branevia.activity.SettingsH323Activity;
import com.branevia.activity.SettingsInfoActivity;
import com.branevia.activity.SettingsUserActivity;
import com.branevia.activity.SettingsUserPasswordActivity;
import com.branevia.api.jni.Absphone;
import com.branevia.api.model.ITCGkParams;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.branevia.ConferenceHomeTest.text;
import static com.branevia.ConferenceHomeTest.type;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the conference home: basic settings are changed, applied (the terminal name also renames the user on
 * the server) and still there when the screen is reopened;
 * the password change reaches the server, an empty field being refused first; the H.323 gatekeeper is applied and kept;
 * the information screen shows the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class SettingsTest {
    /**
     * A new AppHost for each test method, shared with stop().
     */
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void settingsAreKeptAppliedAndThePasswordChanges() throws Exception {
        host.startStandIns();
        // The user exists on the server before the app logs in with it.
        host.conference.addUser("zhang", "old-pass", "张三", "13900000111", 1);
        ConferenceHomeTest.homeLoggedIn(host, "zhang", "old-pass", false);
        host.click(id("main_tv_me"));

        host.click(id("me_rl_basic"));
        Activity basic = host.awaitFront(SettingsBasicActivity.class);
        type(basic, "basic_name", "会议室一");
        Switch tips = basic.findViewById(id("basic_tips"));
        // The switch is flipped from whatever it starts as, so the check holds for either default.
        boolean tipsBefore = tips.isChecked();
        tips.setChecked(!tipsBefore);
        host.click(id("basic_tv_bandwidth"));
        // The bandwidth dialog's first button sets the value shown as bandwidth_1 below.
        ShadowDialog.getLatestDialog().findViewById(id("bandwidth_btn_1")).performClick();
        host.click(id("basic_btn_save"));
        host.returnFrom(basic);
        // Saving hands the terminal name to Absphone.
        assertEquals("会议室一", Absphone.getInstance().getTerminalName());
        host.click(id("me_rl_basic"));
        Activity again = host.awaitFront(SettingsBasicActivity.class);
        // The reopened screen shows the saved name, switch and bandwidth.
        assertEquals("会议室一", ((TextView) again.findViewById(id("basic_name"))).getText().toString());
        assertEquals(!tipsBefore, ((Switch) again.findViewById(id("basic_tips"))).isChecked());
        assertEquals(text("bandwidth_1"), ((TextView) again.findViewById(id("basic_tv_bandwidth"))).getText().toString());
        host.click(id("itc_tab_ll_back"));
        host.returnFrom(again);

        host.click(id("me_rl_data"));
        Activity user = host.awaitFront(SettingsUserActivity.class);
        // The new terminal name is also the user's name on the server.
        assertEquals("会议室一", ((TextView) user.findViewById(id("user_tv_name"))).getText().toString());
        host.click(id("user_rl_password"));
        Activity password = host.awaitFront(SettingsUserPasswordActivity.class);
        type(password, "user_password_et_old", "old-pass");
        // The repeat field is filled but the new one is left empty, so saving must be refused with
        // the new-password hint.
        type(password, "user_password_et_new_repeat", "new-pass");
        host.click(id("user_password_btn_save"));
        assertEquals(text("user_password_new_hint"), ShadowToast.getTextOfLatestToast());
        type(password, "user_password_et_new", "new-pass");
        host.click(id("user_password_btn_save"));
        host.await("password changed", () -> password.isFinishing() && text("user_modify_success").equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses the old password and accepts the new one.
        assertNull(host.conference.login("zhang", "old-pass"));
        assertNotNull(host.conference.login("zhang", "new-pass"));
        host.returnFrom(password);
        // A new avatar from the camera app, which writes the photo to the file it was given and answers without a bitmap.
        ShadowToast.reset();
        host.click(id("user_rl_header"));
        ShadowDialog.getLatestDialog().findViewById(id("photo_btn_photo")).performClick();
        // The photo button starts the camera app for a result; its intent carries the output
        // file's URI.
        ShadowActivity.IntentForResult camera = shadowOf(user).getNextStartedActivityForResult();
        // Also takes the next start off the application's list of started activities.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // An 8 by 8 black JPEG made in memory, kept to compare with what the server returns.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (java.io.OutputStream out = user.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg.toByteArray());
        }
        // An empty result intent: the app must read the photo from the file, not from a bitmap
        // extra.
        shadowOf(user).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        host.await("avatar changed", () -> text("user_modify_success").equals(ShadowToast.getTextOfLatestToast()));
        String avatar = host.conference.login("zhang", "new-pass").avatar;
        // The avatar path from login is fetched from the server named by the conference.server
        // property and must match the bytes written.
        assertArrayEquals(jpeg.toByteArray(), new java.net.URL("http://" + System.getProperty("conference.server") + avatar).openStream().readAllBytes());
        host.click(id("itc_tab_ll_back"));
        host.returnFrom(user);

        // The H.323 gatekeeper: handed to the call library and shown again; the information screen shows the account.
        host.click(id("me_rl_h323"));
        Activity h323 = host.awaitFront(SettingsH323Activity.class);
        type(h323, "h323_et_ip", "gk.example");
        type(h323, "h323_et_e164", "80012");
        host.click(id("h323_btn_save"));
        host.returnFrom(h323);
        ITCGkParams gk = new ITCGkParams();
        // getGKParameters fills the given object in place.
        Absphone.getInstance().getGKParameters(gk);
        assertEquals("gk.example", gk.getIp());
        host.click(id("me_rl_h323"));
        Activity h323Again = host.awaitFront(SettingsH323Activity.class);
        // The reopened screen shows the saved E.164 number again.
        assertEquals("80012", ((TextView) h323Again.findViewById(id("h323_et_e164"))).getText().toString());
        host.click(id("itc_tab_ll_back"));
        host.returnFrom(h323Again);
        // The phone is on Wi-Fi with the address 10.0.0.5.
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        // DhcpInfo holds the address with the first octet in the low byte: 10 | 5 << 24 is
        // 83886090, which reads as 10.0.0.5.
        dhcp.ipAddress = 10 | 5 << 24;
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        host.click(id("me_rl_info"));
        Activity info = host.awaitFront(SettingsInfoActivity.class);
        assertEquals("zhang", ((TextView) info.findViewById(id("info_tv_vcs_account"))).getText().toString());
        // The information screen shows the account name and the Wi-Fi address.
        assertEquals("10.0.0.5", ((TextView) info.findViewById(id("info_tv_ip"))).getText().toString());
    }
}
