/*
 * Edits the SIP settings held by the media engine. initView sets up the title bar and the save
 * button, initData finds the widgets and fills the protocol spinner, initListeners copies
 * sdkManager.getSipParams() into those widgets, and save builds a new ITCSipParams from them and
 * applies it. initListeners dereferences widgets found in initData, so it needs initData to have
 * run first. The spinner's selected position is the protocol number, both when the value is read
 * and when it is saved.
 */
package com.branevia.activity.setting;

import app.constants.SystemUtils;
import app.prefs.ToastUtil;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.branevia.activity.BaseActivity;
import com.branevia.api.model.ITCSipParams;
import com.branevia.conference.phone.R;

/**
 * 高级设置 - SIP设置: SIP on or off, registration with its account, server, proxy, timeout and
 * transport, read from and written to the media engine.
 */
public class SettingsSipActivity extends BaseActivity {

    /**
     * Each name's array index is the number passed to setProtocol and read from getProtocol, so
     * reordering these entries changes what gets saved.
     */
    private static final String[] PROTOCOLS = {"UDP", "TCP", "TLS"};

    private Switch enableSwitch, registerSwitch;
    private EditText domainInput, userInput, authInput, passwordInput, proxyInput, timeoutInput;
    private Spinner protocolSpinner;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings_sip;
    }

    @Override
    public void initView() {
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        TextView title = findViewById(R.id.itc_tab_tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.me_sip);
        findViewById(R.id.sip_btn_save).setOnClickListener(this);
    }

    @Override
    public void initData() {
        enableSwitch = findViewById(R.id.sip_sw_enable);
        registerSwitch = findViewById(R.id.sip_sw_register);
        domainInput = findViewById(R.id.sip_et_domain);
        userInput = findViewById(R.id.sip_et_user);
        authInput = findViewById(R.id.sip_et_auth);
        passwordInput = findViewById(R.id.sip_et_password);
        proxyInput = findViewById(R.id.sip_et_proxy);
        timeoutInput = findViewById(R.id.sip_et_timeout);
        protocolSpinner = findViewById(R.id.sip_sp_protocol);
        // The adapter is set here so that the setSelection call in initListeners finds items to
        // select.
        protocolSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, PROTOCOLS));
    }

    @Override
    public void initListeners() {
        ITCSipParams params = sdkManager.getSipParams();
        enableSwitch.setChecked(params.isEnable());
        registerSwitch.setChecked(params.isEnableReg());
        SystemUtils.setTextSafe(domainInput, params.getDomain());
        userInput.setText(params.getUserName());
        authInput.setText(params.getAuthName());
        passwordInput.setText(params.getPassword());
        proxyInput.setText(params.getProxies());
        // The timeout is shown as decimal text; save parses it back with Integer.parseInt.
        timeoutInput.setText(Integer.toString(params.getRegTimeout()));
        // An out-of-range protocol leaves the spinner on its first item, so saving without
        // touching it writes 0 (UDP).
        if (params.getProtocol() >= 0 && params.getProtocol() < PROTOCOLS.length) {
            protocolSpinner.setSelection(params.getProtocol());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.itc_tab_ll_back) {
            finish();
        } else if (id == R.id.sip_btn_save) {
            save();
        }
    }

    private void save() {
        String timeout = timeoutInput.getText().toString();
        // A non-numeric entry stops the save with a hint toast before the parse below runs.
        if (!SystemUtils.isNumeric(timeout)) {
            ToastUtil.showToast(this, R.string.sip_timeout_hint);
            return;
        }
        // A fresh object is filled from every widget, so each field is replaced by what is on
        // screen, not merged with the engine's old values.
        ITCSipParams params = new ITCSipParams();
        params.setEnable(enableSwitch.isChecked());
        params.setEnableReg(registerSwitch.isChecked());
        params.setDomain(domainInput.getText().toString());
        params.setUserName(userInput.getText().toString());
        params.setAuthName(authInput.getText().toString());
        params.setPassword(passwordInput.getText().toString());
        params.setProxies(proxyInput.getText().toString());
        params.setRegTimeout(Integer.parseInt(timeout));
        params.setProtocol(protocolSpinner.getSelectedItemPosition());
        // The screen closes only when the engine accepts the settings. On failure it stays open
        // with the entries intact so they can be corrected.
        if (sdkManager.applySipParams(params)) {
            ToastUtil.showToast(this, R.string.save_success);
            finish();
        } else {
            ToastUtil.showToast(this, R.string.sip_save_failed);
        }
    }
}
