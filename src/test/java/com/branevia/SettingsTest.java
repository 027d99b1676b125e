package com.branevia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.branevia.activity.ITCActivity;
import com.branevia.activity.SettingsBasicActivity;
import com.branevia.activity.SettingsLoginActivity;
import com.branevia.activity.SettingsUserActivity;
import com.branevia.activity.SettingsUserPasswordActivity;
import com.branevia.api.jni.Absphone;
import com.selretro.yingdai.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job C11 from the conference home: a basic setting is shown, changed, applied and still there when the screen is
 * reopened; after a log-in the password change reaches the server, an empty field being refused first.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppHost host = new AppHost(false);
    static { org.robolectric.shadows.ShadowLog.stream = System.out; }

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void settingsAreKeptAppliedAndThePasswordChanges() throws Exception {
        host.startStandIns();
        host.conference.addUser("zhang", "old-pass", "张三", "13900000111", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), ITCActivity.class.getName()));
        ShadowDialog.getLatestDialog().findViewById(id("agree_but")).performClick();
        host.click(id("main_tv_me"));

        host.click(id("me_rl_basic"));
        Activity basic = host.awaitFront(SettingsBasicActivity.class);
        ((TextView) basic.findViewById(id("basic_name"))).setText("会议室一");
        Switch tips = basic.findViewById(id("basic_tips"));
        boolean tipsBefore = tips.isChecked();
        tips.setChecked(!tipsBefore);
        host.click(id("basic_tv_bandwidth"));
        ShadowDialog.getLatestDialog().findViewById(id("bandwidth_btn_1")).performClick();
        host.click(id("basic_btn_save"));
        host.await("saved", basic::isFinishing);
        host.destroyFinished();
        assertEquals("会议室一", Absphone.getInstance().getTerminalName());
        host.click(id("me_rl_basic"));
        Activity again = host.awaitFront(SettingsBasicActivity.class);
        assertEquals("会议室一", ((TextView) again.findViewById(id("basic_name"))).getText().toString());
        assertEquals(!tipsBefore, ((Switch) again.findViewById(id("basic_tips"))).isChecked());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.selretro.yingdai.R.string.bandwidth_1),
                ((TextView) again.findViewById(id("basic_tv_bandwidth"))).getText().toString());
        host.click(id("itc_tab_ll_back"));
        host.destroyFinished();

        host.click(id("me_rl_data"));
        Activity login = host.awaitFront(SettingsLoginActivity.class);
        ((TextView) login.findViewById(id("login_et_account"))).setText("zhang");
        ((TextView) login.findViewById(id("login_et_password"))).setText("old-pass");
        host.click(id("login_btn_login"));
        host.run(3000); Thread.sleep(3000); host.run(3000);
        System.out.println("DBG toast=" + ShadowToast.getTextOfLatestToast() + " member=" + app.audio.MeetingMsgQueue.getMember() + " vcs=" + Absphone.getInstance().isVCSLogined() + " session=" + app.audio.MeetingMsgQueue.getSession().getUrl());
        host.await("logged in", login::isFinishing);
        host.destroyFinished();
        host.click(id("me_rl_data"));
        Activity user = host.awaitFront(SettingsUserActivity.class);
        assertEquals("张三", ((TextView) user.findViewById(id("user_tv_name"))).getText().toString());
        host.click(id("user_rl_password"));
        Activity password = host.awaitFront(SettingsUserPasswordActivity.class);
        ((TextView) password.findViewById(id("user_password_et_old"))).setText("old-pass");
        ((TextView) password.findViewById(id("user_password_et_new_repeat"))).setText("new-pass");
        host.click(id("user_password_btn_save"));
        assertEquals(password.getString(com.selretro.yingdai.R.string.user_password_new_hint), ShadowToast.getTextOfLatestToast());
        assertNotNull(host.conference.login("zhang", "old-pass"));
        ((TextView) password.findViewById(id("user_password_et_new"))).setText("new-pass");
        host.click(id("user_password_btn_save"));
        host.await("password changed", password::isFinishing);
        assertNotNull(host.conference.login("zhang", "new-pass"));
    }
}
