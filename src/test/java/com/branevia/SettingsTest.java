package com.branevia;

import android.app.Activity;
import android.widget.Switch;
import android.widget.TextView;

import com.branevia.activity.SettingsBasicActivity;
import com.branevia.activity.SettingsUserActivity;
import com.branevia.activity.SettingsUserPasswordActivity;
import com.branevia.api.jni.Absphone;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.branevia.ConferenceHomeTest.text;
import static com.branevia.ConferenceHomeTest.type;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Job C11 from the conference home: a basic setting is changed, applied and still there when the screen is reopened;
 * the password change reaches the server, an empty field being refused first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class SettingsTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void settingsAreKeptAppliedAndThePasswordChanges() throws Exception {
        host.startStandIns();
        host.conference.addUser("zhang", "old-pass", "张三", "13900000111", 1);
        ConferenceHomeTest.homeLoggedIn(host, "zhang", "old-pass", false);
        host.click(id("main_tv_me"));

        host.click(id("me_rl_basic"));
        Activity basic = host.awaitFront(SettingsBasicActivity.class);
        type(basic, "basic_name", "会议室一");
        Switch tips = basic.findViewById(id("basic_tips"));
        boolean tipsBefore = tips.isChecked();
        tips.setChecked(!tipsBefore);
        host.click(id("basic_tv_bandwidth"));
        ShadowDialog.getLatestDialog().findViewById(id("bandwidth_btn_1")).performClick();
        host.click(id("basic_btn_save"));
        host.returnFrom(basic);
        assertEquals("会议室一", Absphone.getInstance().getTerminalName());
        host.click(id("me_rl_basic"));
        Activity again = host.awaitFront(SettingsBasicActivity.class);
        assertEquals("会议室一", ((TextView) again.findViewById(id("basic_name"))).getText().toString());
        assertEquals(!tipsBefore, ((Switch) again.findViewById(id("basic_tips"))).isChecked());
        assertEquals(text("bandwidth_1"), ((TextView) again.findViewById(id("basic_tv_bandwidth"))).getText().toString());
        host.click(id("itc_tab_ll_back"));
        host.returnFrom(again);

        host.click(id("me_rl_data"));
        Activity user = host.awaitFront(SettingsUserActivity.class);
        assertEquals("张三", ((TextView) user.findViewById(id("user_tv_name"))).getText().toString());
        host.click(id("user_rl_password"));
        Activity password = host.awaitFront(SettingsUserPasswordActivity.class);
        type(password, "user_password_et_old", "old-pass");
        type(password, "user_password_et_new_repeat", "new-pass");
        host.click(id("user_password_btn_save"));
        assertEquals(text("user_password_new_hint"), ShadowToast.getTextOfLatestToast());
        type(password, "user_password_et_new", "new-pass");
        host.click(id("user_password_btn_save"));
        host.await("password changed", () -> password.isFinishing() && text("user_modify_success").equals(ShadowToast.getTextOfLatestToast()));
        assertNull(host.conference.login("zhang", "old-pass"));
        assertNotNull(host.conference.login("zhang", "new-pass"));
    }
}
