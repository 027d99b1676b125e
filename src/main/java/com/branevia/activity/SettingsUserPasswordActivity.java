/*
 * The change-password form. changePassword requires a logged-in user and three non-empty trimmed
 * fields. The new and repeated passwords must match, and the old one must equal the current user's
 * stored password. Only then is a VcsUser sent through sdkManager.updateUser. The screen registers
 * as a user listener in initData so that onUserModified can report the outcome, and it closes on
 * success.
 */
package com.branevia.activity;

import app.callback.ItemService;
import app.constants.SystemUtils;
import app.model.MeetingTypes.OperationResult;
import app.model.VcsUser;
import app.prefs.ToastUtil;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevia.conference.phone.R;

/**
 * 高级设置 - 登录 - 修改密码
 */
public class SettingsUserPasswordActivity extends BaseActivity implements ItemService {
    private EditText oldPasswordInput, newPasswordInput, repeatPasswordInput;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings_user_password;
    }

    @Override
    public void initView() {
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        TextView title = findViewById(R.id.itc_tab_tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.me_login_modify_password);
    }

    @Override
    public void initData() {
        // This registration is what routes the update result below back to onUserModified.
        sdkManager.addUserListener(this);
        oldPasswordInput = findViewById(R.id.user_password_et_old);
        newPasswordInput = findViewById(R.id.user_password_et_new);
        repeatPasswordInput = findViewById(R.id.user_password_et_new_repeat);
        findViewById(R.id.user_password_btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.itc_tab_ll_back:
                finish();
                break;
            case R.id.user_password_btn_save:
                changePassword();
                break;
            default:
                break;
        }
    }

    private void changePassword(){
        // With no logged-in user there is nothing to change, so the screen closes.
        VcsUser currentUser = sdkManager.getRtmpStatus();
        if (currentUser == null){
            finish();
            return;
        }
        // All three inputs are trimmed, so leading and trailing spaces never become part of a
        // password.
        String oldPassword = oldPasswordInput.getText().toString().trim();
        if (SystemUtils.isEmpty(oldPassword)) {
            ToastUtil.showToast(this, R.string.user_password_old_hint);
            return;
        }

        String newPassword = newPasswordInput.getText().toString().trim();
        if (SystemUtils.isEmpty(newPassword)) {
            ToastUtil.showToast(this, R.string.user_password_new_hint);
            return;
        }

        String repeatPassword = repeatPasswordInput.getText().toString().trim();
        if (SystemUtils.isEmpty(repeatPassword)) {
            ToastUtil.showToast(this, R.string.user_password_repeat_hint);
            return;
        }
        // Each field's emptiness is checked first, then the match, then the old password. For
        // example, new "abc" with repeat "abd" shows the mismatch toast, and the old password is
        // never compared.
        if (!newPassword.equals(repeatPassword)) {
            ToastUtil.showToast(this, R.string.user_password_modify_error);
            return;
        }
        // The old password is checked locally against the cached user, so a wrong value sends no
        // request.
        if (!oldPassword.equals(currentUser.getPassword())){
            ToastUtil.showToast(this,R.string.user_password_error);
            return;
        }

        // Sends only the old and new passwords in a fresh VcsUser: MeetingApi.updateUser reads the
        // new one from the password and the old one from the account field.
        VcsUser inst = new VcsUser();
        inst.setPassword(newPassword);
        inst.setAccount(oldPassword);
        sdkManager.updateUser(inst);
    }

    @Override
    public OperationResult onUserModified(int errorCode, VcsUser user) {
        int text;
        if (errorCode != 0){
            text = ToastUtil.getErrorMessage(errorCode);
            ToastUtil.showToast(this,text);
            return OperationResult.SUCCESS;
        }
        text =  R.string.user_modify_success;
        ToastUtil.showToast(this,text);
        // On success the screen shows a toast and closes. An error keeps the form filled so the
        // user can try again.
        initListeners();
        finish();
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onUserLoaded(int m, VcsUser muc) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onUserStatus(int status, int msg, int param) {
        return OperationResult.SUCCESS;
    }
}
