/*
 * Edits the VCS server address and its web and login ports. initListeners fills the fields from
 * meetingInfo and shows the SDK default address as a hint. save requires both ports, uses the
 * default address when that field is left empty, and applies a DeviceConfig with all three values.
 * It then shows a toast and closes the screen.
 */
package com.branevia.activity;

import app.constants.SystemUtils;
import app.model.DeviceConfig;
import app.prefs.ToastUtil;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevia.conference.phone.R;

/**
 * 高级设置 - VCS
 */
public class SettingsVcsActivity extends BaseActivity implements View.OnClickListener {
    private EditText portLoginInput, portWebInput, addressInput;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings_vcs;
    }

    @Override
    public void initListeners() {
        // The hint shows the default address, which save also uses when the field is left empty.
        SystemUtils.setTextSafe(addressInput,meetingInfo.getDomain());
        addressInput.setHint(sdkManager.getDefaultVcsAddress());
        // The web port comes from getPort and the login port from getVcsPort; save writes them
        // back in the same pairing.
        portWebInput.setText(Integer.toString(meetingInfo.getPort()));
        portLoginInput.setText(Integer.toString(meetingInfo.getVcsPort()));
    }

    @Override
    public void initView() {
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        TextView title = findViewById(R.id.itc_tab_tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.me_vcs);
    }

    @Override
    public void initData() {
        addressInput = findViewById(R.id.vcs_et_address);
        portWebInput = findViewById(R.id.vcs_et_port_web);
        portLoginInput = findViewById(R.id.vcs_et_port_login);
        findViewById(R.id.vcs_btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.itc_tab_ll_back:
                finish();
                break;
            case R.id.vcs_btn_save:
                save();
                break;
            default:
                break;
        }
    }

    private void save(){
        String portLogin = portLoginInput.getText().toString();
        // The login port is checked before the web port. The first empty one shows its hint and
        // aborts the save.
        if (SystemUtils.isEmpty(portLogin)){
            ToastUtil.showToast(this,R.string.vcs_port_login_hint);
            return;
        }

        String portWeb = portWebInput.getText().toString();
        if (SystemUtils.isEmpty(portWeb)){
            ToastUtil.showToast(this,R.string.vcs_port_web_hint);
            return;
        }

        String address = addressInput.getText().toString();
        if (SystemUtils.isEmpty(address)){
            // An empty address is replaced by the default instead of being rejected.
            address = sdkManager.getDefaultVcsAddress();
        }

        DeviceConfig config = new DeviceConfig();
        config.setDomain(address);
        // Both port strings go straight to Integer.parseInt as decimal values.
        config.setPort(Integer.parseInt(portWeb));
        config.setVcsPort(Integer.parseInt(portLogin));
        sdkManager.applyConfig(config);
        ToastUtil.showToast(this, R.string.save_success);
        finish();
    }
}
