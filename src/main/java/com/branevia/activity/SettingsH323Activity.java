/*
 * Edits the gatekeeper registration settings: the enable switch, IP, E.164, name and password.
 * initListeners copies the SDK's current ITCGkParams into the widgets, and it needs initData to
 * have bound them first. The back button and the save button both go to onClick. save packs the
 * widgets into a new ITCGkParams and hands it to sdkManager, then shows a toast and closes the
 * screen.
 */
package com.branevia.activity;

import app.constants.SystemUtils;
import app.prefs.ToastUtil;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.branevia.api.model.ITCGkParams;
import com.branevia.conference.phone.R;

/**
 * 高级设置 - H323设置
 */
public class SettingsH323Activity extends BaseActivity {
    private Switch registerSwitch;
    private EditText ipInput,e164Input,nameInput,passwordInput;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings_h323;
    }

    @Override
    public void initListeners() {
        // Reads the live parameters every time the screen is set up. Only the IP goes through
        // setTextSafe; the other three fields use setText directly.
        ITCGkParams params = sdkManager.getGkParams();
        registerSwitch.setChecked(params.isEnable());
        SystemUtils.setTextSafe(ipInput,params.getIp());
        e164Input.setText(params.getE164());
        nameInput.setText(params.getName());
        passwordInput.setText(params.getPassword());
    }

    @Override
    public void initView() {
        // container is the shared back control inherited from BaseActivity; its clicks arrive in
        // onClick below and close the screen.
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        TextView title = findViewById(R.id.itc_tab_tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.me_h323);
        findViewById(R.id.h323_btn_save).setOnClickListener(this);
    }

    @Override
    public void initData() {
        registerSwitch = findViewById(R.id.h323_register);
        ipInput = findViewById(R.id.h323_et_ip);
        e164Input = findViewById(R.id.h323_et_e164);
        nameInput = findViewById(R.id.h323_et_name);
        passwordInput = findViewById(R.id.h323_et_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.itc_tab_ll_back:
                finish();
                break;
            case R.id.h323_btn_save:
                save();
                break;
            default:
                break;
        }
    }

    private void save(){
        // Values are taken exactly as typed, with no validation, so empty strings are saved as
        // they are.
        boolean register = registerSwitch.isChecked();
        String ip = ipInput.getText().toString();
        String e164 = e164Input.getText().toString();
        String name = nameInput.getText().toString();
        String password = passwordInput.getText().toString();

        // A fresh object is built instead of editing the one read in initListeners, so it carries
        // only the five values set below.
        ITCGkParams params = new ITCGkParams();
        params.setEnable(register);
        params.setIp(ip);
        params.setE164(e164);
        params.setName(name);
        params.setPassword(password);
        sdkManager.setGkParams(params);
        // The success toast follows setGkParams directly, with no result checked, and the screen
        // then closes.
        ToastUtil.showToast(this,R.string.save_success);
        finish();
    }

}
