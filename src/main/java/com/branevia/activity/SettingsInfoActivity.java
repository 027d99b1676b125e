/*
 * A read-only status screen. initListeners fills it in one pass: H.323 registration and E.164,
 * login state and account, this device's IPv4 address, and the layout status text. The check
 * button calls sdkManager.checkForUpdate, and onVersionChecked handles the answer. Errors and an
 * up-to-date result end in a toast here, while a newer version is handed to the base class.
 * getLocalIp tries the Wi-Fi DHCP address first and then scans the network interfaces.
 */
package com.branevia.activity;

import app.constants.SystemUtils;
import app.model.AppVersion;
import app.model.MeetingTypes;
import app.model.VcsUser;
import app.prefs.ToastUtil;

import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.branevia.api.model.ITCGkParams;
import com.branevia.conference.phone.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 高级设置 - 信息
 */
public class SettingsInfoActivity extends BaseActivity {
    private TextView h323StatusView, h323E164View, vcsStatusView, vcsAccountView, ipView, versionView;

    /**
     * Example: a local code of 15 against a remote 15 shows the "newest" toast, while local 12
     * against remote 15 returns the base class's result and skips the toast.
     */
    @Override
    public MeetingTypes.OperationResult onVersionChecked(int errorCode, AppVersion o) {
        // Holds a string resource id, either mapped from the error code or the fixed "newest"
        // message.
        int text;
        if (errorCode != 0){
            text = ToastUtil.getErrorMessage(errorCode);
        } else {
            int localVersionCode = sdkManager.getLocalVersionCode();
            int newestVersion = o.getVersionCode();
            if (localVersionCode >= newestVersion){
                text = R.string.upgrade_newest;
            } else {
                return super.onVersionChecked(errorCode, o);
            }
        }
        ToastUtil.showToast(this, text);
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings_info;
    }

    @Override
    public void initListeners() {
        ITCGkParams params = sdkManager.getGkParams();
        // The E.164 value is shown only while registered; otherwise the field is cleared so no
        // stale number stays on screen.
        if (params.isRegistered()){
            h323StatusView.setText(R.string.me_info_registered);
            h323E164View.setText(params.getE164());
        } else {
            h323StatusView.setText(R.string.me_info_unregistered);
            h323E164View.setText("");
        }
        // A null user means nobody is logged in, and the account field is blanked.
        VcsUser currentUser = sdkManager.getRtmpStatus();
        if (currentUser == null){
            vcsStatusView.setText(R.string.me_info_unlogined);
            vcsAccountView.setText("");
        } else {
            vcsStatusView.setText(R.string.me_info_logined);
            vcsAccountView.setText(currentUser.getAccount());
        }
        // This can be an empty string when no usable address is found.
        String ip = getLocalIp();
        ipView.setText(ip);
        versionView.setText(sdkManager.getLayoutInfo().getStatusText());
    }

    @Override
    public void initView() {
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        TextView title = findViewById(R.id.itc_tab_tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.me_info);
    }

    @Override
    public void initData() {
        h323StatusView = findViewById(R.id.info_tv_h323_status);
        h323E164View = findViewById(R.id.info_tv_h323_e164);
        vcsStatusView = findViewById(R.id.info_tv_vcs_status);
        vcsAccountView = findViewById(R.id.info_tv_vcs_account);
        ipView = findViewById(R.id.info_tv_ip);
        versionView = findViewById(R.id.info_tv_version);
        // The check button is wired here, not in initView, but it still goes through the same
        // onClick.
        findViewById(R.id.info_btn_check).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.itc_tab_ll_back:
                finish();
                break;
            case R.id.info_btn_check:
                sdkManager.checkForUpdate();
                break;
            default:
                break;
        }
    }

    // get ip address
    private String getLocalIp() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ipAddress = formatIp(wifiManager.getDhcpInfo().ipAddress);
        if (!"0.0.0.0".equals(ipAddress)){
            return ipAddress;
        }

        try {
            // Returns the first non-loopback address that contains no "::" and passes
            // SystemUtils.isIpAddress. Any exception while enumerating is swallowed and leads to
            // the empty result.
            Enumeration<NetworkInterface> eis = NetworkInterface.getNetworkInterfaces();
            while (eis.hasMoreElements()){
                NetworkInterface networkInterface = eis.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()){
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress()){
                        String ip = address.getHostAddress();
                        if (!ip.contains("::") && SystemUtils.isIpAddress(ip)){
                            ipAddress = ip;
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (Exception ignored){
        }

        // Reached when no interface yields a matching address or the scan threw.
        return "";
    }

    /**
     * The lowest byte is printed first. For example, 0x0101A8C0 gives 192.168.1.1. Each & 0xFF
     * drops sign extension, so an octet of 128 or more prints as a positive value.
     */
    private String formatIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }
}
