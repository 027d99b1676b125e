package com.selretro.yingdai;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selretro.yingdai.activity.AgreementActivity;
import com.selretro.yingdai.activity.CancellationActivity;
import com.selretro.yingdai.activity.ForgetActivity;
import com.selretro.yingdai.activity.LoginActivity;
import com.selretro.yingdai.activity.MainActivity;
import com.selretro.yingdai.activity.RegisterActivity;
import com.selretro.yingdai.activity.SettingActivity;
import com.selretro.yingdai.dialog.ServiceAgreementDialog;
import com.selretro.yingdai.fragment.HomeFragment;
import com.selretro.yingdai.fragment.MessageFragment;
import com.selretro.yingdai.fragment.MyFragment;
import com.selretro.yingdai.fragment.ServiceFragment;
import com.selretro.yingdai.fragment.VideoFragment;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.manager.SharedPreferencesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start: agreement, log-in, register, password reset, log-out, account cancellation. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * As a rule, the host wraps each test, so every test starts with its own backend and app
     * state.
     */
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void agreementDeclinedAskedAgainThenLogInKeepsSession() throws Exception {
        // The user exists on the backend before launch, but the app holds no session for it.
        host.registerUser("13900000011", "secret1");
        Dialog first = launchToAgreement();
        // agreementText opens each link in turn and returns the HTML that was loaded, so both
        // texts are checked against what the WebView got.
        assertTrue(agreementText(first, "tvServiceAgreement", "用户协议").contains("用户协议：使用本应用即表示同意遵守平台规则。"));
        assertTrue(agreementText(first, "tvPrivacyPolicy", "隐私协议").contains("隐私政策：我们只为提供服务收集必要的信息。"));
        first.findViewById(id("btnCancel")).performClick();
        // Declining the agreement closes the app, leaving no activity in front.
        host.await("app closed", () -> host.front() == null);

        Dialog again = launchToAgreement();
        // A new dialog instance on the next launch shows that declining was not remembered.
        assertNotSame(first, again);
        again.findViewById(id("btnStart")).performClick();
        host.awaitFront(LoginActivity.class);
        host.click(id("tvLogin"));
        // Logging in with an empty phone field only shows the phone prompt toast.
        host.awaitToast("请输入手机号");
        host.click(id("tvWxLogin"));
        // tvWxLogin only shows its not-installed toast here.
        host.awaitToast("您还未安装微信客户端");
        logIn("13900000011", "wrong");
        host.awaitToast("手机号或密码错误");
        logIn("13900000011", "secret1");
        MainActivity main = host.awaitFront(MainActivity.class);
        // tabs and pages are index-aligned; rbHome comes last so the home tab is shown again at
        // the end.
        String[] tabs = {"rbMessage", "rbService", "rbVideo", "rbMy", "rbHome"};
        Class<?>[] pages = {MessageFragment.class, ServiceFragment.class, VideoFragment.class, MyFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            host.click(id(tabs[i]));
            Class<?> page = pages[i];
            host.await(tabs[i], () -> visible(main, page));
        }

        // Counts the agreement dialogs shown so far; an unchanged count after relaunch proves the
        // accepted agreement and the saved session skip both the dialog and the log-in.
        long asked = agreementDialogs();
        launch();
        host.await("main screen again", () -> host.front() != main && host.front() instanceof MainActivity);
        assertEquals(asked, agreementDialogs());
    }

    @Test
    public void registerWithSmsCodeThenResetPassword() throws Exception {
        launchToAgreement().findViewById(id("btnStart")).performClick();
        host.awaitFront(LoginActivity.class);
        host.click(id("tvRegister"));
        host.awaitFront(RegisterActivity.class);
        // Requesting a code with an empty phone field only shows the phone prompt.
        host.click(id("tvCode"));
        host.awaitToast("请输入手机号");
        String code = requestCode("13900000012");
        TextView button = host.front().findViewById(id("tvCode"));
        // Advances the main looper 61 seconds so the countdown has finished and the button reads
        // its retry label and is clickable again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
        // Prefixing "0" gives a wrong code, which the submit must reject.
        fill("0" + code, "secret1", "secret1");
        host.click(id("tvSubmit"));
        host.awaitToast("验证码错误");
        fill(code, "secret1", "secret1");
        host.click(id("tvSubmit"));
        // A successful registration returns to the log-in screen.
        host.awaitFront(LoginActivity.class);

        host.click(id("tvForget"));
        host.awaitFront(ForgetActivity.class);
        // A fresh code is requested on the reset screen and the password is changed to secret2.
        fill(requestCode("13900000012"), "secret2", "secret2");
        host.click(id("tvSubmit"));
        host.awaitToast("密码已重置");
        host.awaitFront(LoginActivity.class);
        // The old password now fails and only the new one logs in.
        logIn("13900000012", "secret1");
        host.awaitToast("手机号或密码错误");
        logIn("13900000012", "secret2");
        host.awaitFront(MainActivity.class);
    }

    @Test
    public void logOutThenCancelAccount() throws Exception {
        // Starts with the user registered and already logged in, on the main screen.
        host.startLoggedIn("13900000013", "secret1");
        openSettings();
        host.click(id("tvOut"));
        // Log-out asks for confirmation; its btnStart button confirms.
        ShadowDialog.getLatestDialog().findViewById(id("btnStart")).performClick();
        host.awaitFront(LoginActivity.class);
        // Log-out clears the stored token to the empty default.
        assertEquals("", token());

        logIn("13900000013", "secret1");
        host.awaitFront(MainActivity.class);
        openSettings();
        host.click(id("tvCancellation"));
        host.awaitFront(CancellationActivity.class);
        host.click(id("tvOut"));
        ShadowDialog.getLatestDialog().findViewById(id("btnStart")).performClick();
        host.awaitFront(LoginActivity.class);
        assertEquals("", token());
        logIn("13900000013", "secret1");
        // After cancellation the same credentials are rejected, because the account no longer logs
        // in.
        host.awaitToast("手机号或密码错误");
    }

    private void launch() {
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.selretro.yingdai.activity.LogoActivity"));
    }

    private Dialog launchToAgreement() {
        // The previous latest dialog is remembered so the wait only passes on a newly shown one;
        // the btnStart check makes sure it is the agreement dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        launch();
        host.await("agreement dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(id("btnStart")) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens an agreement from the dialog and returns the text that AgreementActivity shows, then goes back. */
    private String agreementText(Dialog dialog, String link, String title) {
        dialog.findViewById(id(link)).performClick();
        AgreementActivity page = host.awaitFront(AgreementActivity.class);
        WebView web = page.findViewById(id("wvDetail"));
        // Waits until the page has loaded its HTML through loadDataWithBaseURL, which is where the
        // text is read from.
        host.await(title, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(title, ((TextView) page.findViewById(id("tvTitle"))).getText().toString());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        host.click(id("ivReturn"));
        // Returning finishes the agreement page and leaves the dialog showing under it, ready for
        // the next link.
        assertTrue(page.isFinishing());
        assertTrue(dialog.isShowing());
        return html;
    }

    private String requestCode(String mobile) {
        ((TextView) host.front().findViewById(id("etPhone"))).setText(mobile);
        host.click(id("tvCode"));
        TextView button = host.front().findViewById(id("tvCode"));
        // While counting down, the button's label ends in "s" and it is not clickable.
        host.await("countdown", () -> button.getText().toString().endsWith("s"));
        assertFalse(button.isClickable());
        return host.backend.lastSmsCode(mobile);
    }

    private void fill(String code, String password, String again) {
        ((TextView) host.front().findViewById(id("etCode"))).setText(code);
        ((TextView) host.front().findViewById(id("etPassword"))).setText(password);
        ((TextView) host.front().findViewById(id("etTwoPassword"))).setText(again);
    }

    private void logIn(String mobile, String password) {
        // Clears earlier toasts so an identical older message cannot satisfy the next awaitToast.
        ShadowToast.reset();
        ((TextView) host.front().findViewById(id("etPhone"))).setText(mobile);
        ((TextView) host.front().findViewById(id("etPassword"))).setText(password);
        host.click(id("tvLogin"));
    }

    private void openSettings() {
        MainActivity main = host.awaitFront(MainActivity.class);
        host.click(id("rbMy"));
        host.await("me tab", () -> visible(main, MyFragment.class));
        host.click(id("ivSetting"));
        host.awaitFront(SettingActivity.class);
    }

    private static long agreementDialogs() {
        // Counts every dialog shown so far, closed ones included, that is a
        // ServiceAgreementDialog.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ServiceAgreementDialog).count();
    }

    private static boolean visible(FragmentActivity activity, Class<?> page) {
        // Fragments are found by a tag equal to their class name, so the lookup works only if the
        // app adds them under that tag.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(page.getName());
        return f != null && f.isVisible();
    }

    private static String token() {
        // Returns the empty default when no token is stored, which is what the log-out checks
        // expect.
        return SharedPreferencesManager.INSTANCE.loadString("TOKEN", "");
    }
}
