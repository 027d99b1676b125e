/*
 * The VCS login form. initListeners loads the stored config into meetingInfo and fills the
 * account, password and auto-login icon from it. Tapping the auto-login control flips the flag and
 * saves it at once through applyConfig. Login validates both fields, shows a WaitingDialog and
 * calls sdkManager.login on a new thread. onLoginResult dismisses the dialog and closes the screen
 * after a fresh successful login. The screen registers as the SDK record callback in initData and
 * clears it in onDestroy.
 */
package com.branevia.activity;

import app.constants.SystemUtils;
import app.model.AppVersion;
import app.model.DeviceConfig;
import app.model.MeetingTypes.OperationResult;
import app.model.VcsUser;
import app.prefs.ToastUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevia.components.dialog.WaitingDialog;
import com.branevia.conference.phone.R;

/**
 * 高级设置 - 登录
 */
public class SettingsLoginActivity extends BaseActivity {
    /**
     * Login screen; autoLogin mirrors the stored device config and loginDialog is non-null only
     * while a login request is in flight.
     */
    private EditText accountInput;
    private EditText passwordInput;
    private TextView autoLoginView;
    private boolean autoLogin;
    private WaitingDialog loginDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void initListeners() {
        // meetingInfo is replaced here, and loginWithCredentials later reads its domain and port,
        // so this must run before any login.
        meetingInfo = sdkManager.getConfigFile();
        autoLogin = meetingInfo.getAutoLogin();
        SystemUtils.setLeftDrawable(this, autoLoginView, autoLogin ? R.drawable.login_auto_s : R.drawable.login_auto);
        SystemUtils.setTextSafe(accountInput,meetingInfo.getAccount());
        SystemUtils.setTextSafe(passwordInput,meetingInfo.getPassword());
    }

    @Override
    public void initData() {
        // Registers this screen as the SDK's record callback; onDestroy sets it back to null
        // before the base teardown.
        sdkManager.setRecordCallback(this);
        imageView = findViewById(R.id.login_iv_back);
        imageView.setOnClickListener(this);
        accountInput = findViewById(R.id.login_et_account);
        passwordInput = findViewById(R.id.login_et_password);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        autoLoginView = findViewById(R.id.login_tv_auto);
        autoLoginView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_iv_back:
                finish();
                break;
            case R.id.login_btn_login:
                attemptLogin();
                break;
            case R.id.login_tv_auto:
                // The flag is saved immediately through a DeviceConfig that holds only autoLogin,
                // whether or not a login follows.
                autoLogin = !autoLogin;
                SystemUtils.setLeftDrawable(this, autoLoginView, autoLogin ? R.drawable.login_auto_s : R.drawable.login_auto);
                DeviceConfig config = new DeviceConfig();
                config.setAutoLogin(autoLogin);
                sdkManager.applyConfig(config);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        sdkManager.setRecordCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean isBackIntercepted() {
        // Back is always consumed. While loginDialog is set it does nothing, so the screen stays
        // until onLoginResult clears the dialog; otherwise it closes the screen itself.
        if(loginDialog != null) {
            return true;
        }
        finish();
        return true;
    }

    private void attemptLogin(){
        String account = accountInput.getText().toString();
        // The account is checked before the password. The first empty one shows its hint and
        // aborts before any dialog appears.
        if (SystemUtils.isEmpty(account)) {
            ToastUtil.showToast(this, R.string.user_user_hint);
            return;
        }

        String password = passwordInput.getText().toString();
        if (SystemUtils.isEmpty(password)) {
            ToastUtil.showToast(this, R.string.user_password_hint);
            return;
        }
        View inflate = View.inflate(this, R.layout.dialog_on_calling, null);
        // The dialog is assigned before the thread starts, so back handling and onLoginResult see
        // the pending state even if the answer comes quickly.
        loginDialog = new WaitingDialog(inflate, this, 2,null);
        loginDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        loginDialog.start(getString(R.string.user_login_ing));
        loginDialog.setOnCallLoadingClickListener(this);
        // Runs the SDK login off the UI thread. autoLogin is read when the thread runs, not when
        // the button was pressed.
        new Thread(() -> loginWithCredentials(account, password)).start();
    }

    private void loginWithCredentials(String account, String password) {
        sdkManager.login(autoLogin, meetingInfo.getDomain(), account, password, meetingInfo.getPort());
    }

    @Override
    public OperationResult onVersionChecked(int errorCode, AppVersion version) {
        int text;
        if (errorCode != 0){
            text = ToastUtil.getErrorMessage(errorCode);
            ToastUtil.showToast(this, text);
        } else {
            int localVersionCode = sdkManager.getLocalVersionCode();
            int newestVersion = version.getVersionCode();
            if (localVersionCode < newestVersion){
                // Registers this screen as the record callback again before the dialog is shown.
                sdkManager.setRecordCallback(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.tips);
                builder.setMessage(R.string.upgrade_confirm);
                builder.setPositiveButton(R.string.determine, (dialog,btn)->confirmUpgrade(version,dialog,btn))
                        .setNegativeButton(R.string.cancel,(dialog,btn)->cancelUpgrade(dialog,btn));
                builder.setCancelable(false);
                builder.create().show();
            } else {
                text = R.string.upgrade_newest;
                ToastUtil.showToast(this, text);
            }
        }
        return OperationResult.SUCCESS;
    }

    private void confirmUpgrade(AppVersion version, DialogInterface dialog, int btn){
        // The dialog and button arguments exist only to match the listener lambda and are ignored.
        sdkManager.upgrade(version,true);
    }

    private void cancelUpgrade(DialogInterface dialog, int btn){
        finish();
    }

    @Override
    public OperationResult onLoginResult(int errorCode, VcsUser user, boolean cache) {
        // The base handling runs first. The dialog is stopped for any result, and the screen
        // closes only when errorCode is 0 and the result is not from cache, so a failure leaves
        // the form open for another try.
        super.onLoginResult(errorCode,user,cache);
        if(loginDialog != null) {
            loginDialog.stop();
            loginDialog = null;
        }
        if(errorCode == 0 && !cache){
            finish();
        }
        return OperationResult.SUCCESS;
    }
}
