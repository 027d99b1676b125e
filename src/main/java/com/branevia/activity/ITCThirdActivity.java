/*
 * Handles a launch by another app that sets up the device from extras and then places a call or
 * joins a meeting or live. Once checkPermissions passes, handleExtras initialises the SDK and
 * builds a DeviceConfig and DeviceState. These hold the device id, bandwidth, pad mode, mute,
 * audio flags, server ports and VCS login; H323 gatekeeper parameters are sent directly. It then
 * dials an address, joins a meeting or joins a live, in that order of priority. Failures return to
 * the caller through finishWithResult as result_code and result_msg extras. Password-protected
 * meetings prompt for the password in a dialog before dialling.
 */
package com.branevia.activity;

import app.prefs.ToastUtil;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.MeetingTypes;
import app.constants.SystemUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import com.branevia.api.model.ITCAudio3A;
import com.branevia.api.model.ITCGkParams;
import com.branevia.conference.phone.R;

public class ITCThirdActivity extends BaseActivity {
    /** 结果字符串key */
    private static final String RESULT_CODE_KEY = "result_code";
    /** 结果字符串key */
    private static final String RESULT_MSG_KEY = "result_msg";
    /** 无权限 */
    private static final int RESULT_NO_PERMISSION = 1;
    /** 参数错误 */
    private static final int RESULT_PARAM_ERROR = 2;
    /** 呼叫失败 */
    private static final int RESULT_CALL_FAILED = 3;

    /**
     * Set in getLayoutResId and used as the toast context in joinWithPassword.
     */
    private Activity activity;

    @Override
    public int getLayoutResId() {
        activity = this;
        return R.layout.activity_third;
    }

    @Override
    public void initListeners() {
        // Extras are handled only when permissions are already granted; a denial reported later
        // returns result code 1.
        if (ToastUtil.checkPermissions(this)) {
            handleExtras();
        }
    }

    private void joinWithPassword(EditText editText, String pwd, String meetingNum, DialogInterface dialog, int which) {
        // The input is hashed with SystemUtils.md5 and must equal pwd; on a match the meeting is
        // dialled, otherwise an error toast is shown.
        String inputPwd = SystemUtils.md5(editText.getText().toString());
        if (pwd.equals(inputPwd)) {
            sdkManager.dialAddress(meetingNum, "", MeetingTypes.DialType.MEETING);
        } else {
//                            开窗密码输入错误
            ToastUtil.showToast(activity, R.string.meeting_password_error);
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public MeetingTypes.OperationResult onMeetingAuthResult(int error, String pwd, String meetingNum, String meetingSub) {
        // Codes 0 and 10000 are success; an empty pwd dials at once, and any other code closes
        // call dialogs and shows the mapped message.
        if (error == 0 || error == 10000) {
//                会议不需要入会密码
            if (SystemUtils.isEmpty(pwd)) {
                //继续入会
                sdkManager.dialAddress(meetingNum, "", MeetingTypes.DialType.MEETING);
            } else {
//                    开窗输入密码
                EditText editText = new EditText(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.meeting_password_hint);
                builder.setView(editText);
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    ITCThirdActivity.cancelDialog(dialog, which);
                });
                builder.setPositiveButton(R.string.determine, (dialog, which) -> {
                    this.joinWithPassword(editText,pwd,meetingNum,dialog,which);
                });
                builder.show();
            }
        } else {
            dismissCallDialogs();
            ToastUtil.showToast(this, ToastUtil.getErrorMessage(error));
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onCallStateChanged(MeetingTypes.ConnectionProtocol previousMode, MeetingTypes.ConnectionProtocol currentMode, int reasonCode) {
        super.onCallStateChanged(previousMode, currentMode, reasonCode);
        // After the superclass handles the change, any non-zero reason code finishes the activity
        // with code 3.
        if (reasonCode != 0) {
            finishWithResult(RESULT_CALL_FAILED);
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                // The first denied permission returns code 1 without running initAfterPermissions.
                finishWithResult(RESULT_NO_PERMISSION);
                return;
            }
        }
        initAfterPermissions();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** 处理外部传过来的信息，包括是呼叫还是入会 */
    private void handleExtras() {
        this.sdkManager.init(this);
        // The SDK is initialised and flagged as joined before the extras are read.
        this.sdkManager.setJoinedFlag(true);
        Bundle b = getIntent().getExtras();
        // With no extras at all the caller gets code 2.
        if (b == null) {
            finishWithResult(RESULT_PARAM_ERROR);
            return;
        }
        //用来呼叫
        DeviceConfig deviceC = new DeviceConfig();
        //用来修改配置参数等
        DeviceState devState = new DeviceState();
        //终端配置参数
        String localDeviceId = b.getString("terminalName", "");
        if (!SystemUtils.isEmpty(localDeviceId)) {
            devState.setDeviceId(localDeviceId);
        }
        //1.分辨率 2.带宽 3.是否是平板模式 4.是否静音
        MeetingTypes.Resolution lowestResolution = MeetingTypes.Resolution.WVGA;
        // Bandwidth defaults to 1 and is applied only for 0 to 4; -1 or 7 leaves the config's own
        // value.
        int bandwidthIndex = b.getInt("bandwidth", 1);
        MeetingTypes.Resolution videoRate = MeetingTypes.Resolution.CIF;
        if (bandwidthIndex >= 0) {
            MeetingTypes.Resolution highestResolution = MeetingTypes.Resolution.P10802048;
            if (bandwidthIndex <= 4) {
                deviceC.setBandwidth(bandwidthIndex);
            }
        }
//        是否使用pad模式
        boolean labelPad = b.getBoolean("padMode", false);
        deviceC.setPadMode(labelPad);
        //默认全部静音
        boolean muteAll = b.getBoolean("autoMute", false);
        // The autoMute flag is stored through setActive.
        devState.setActive(muteAll);

        //音频参数
        boolean AEC = b.getBoolean("aec", true);
        boolean NS = b.getBoolean("ns", true);
        boolean AGC = b.getBoolean("agc", true);
        ITCAudio3A audio3A = new ITCAudio3A();
        audio3A.setAec(AEC);
        audio3A.setNs(NS);
        audio3A.setAgc(AGC);
        devState.setAudio3A(audio3A);

//        ip 地址、登陆端口、web端口
        String domain = b.getString("ip", "");
        if (!SystemUtils.isEmpty(domain)) {
            deviceC.setDomain(domain);
        }
        int lPort = b.getInt("loginPort", 1790);
        // Ports are accepted only strictly between 1024 and 65535; 80 or 65535 is ignored, and the
        // defaults 1790 and 8090 are used when a key is absent.
        if (lPort > 1024 && lPort < 65535 ) {
            deviceC.setVcsPort(lPort);
        }
        int wPort = b.getInt("webPort", 8090);
        if (wPort > 1024 && wPort < 65535 ) {
            deviceC.setPort(Integer.valueOf(wPort));
        }

//        h323参数
        ITCGkParams cParams = new ITCGkParams();
        cParams.setEnable(b.getBoolean("h323Enable", false));
        cParams.setIp(b.getString("h323Ip", ""));
        cParams.setE164(b.getString("h323E164", ""));
        cParams.setName(b.getString("h323Name", ""));
        cParams.setPassword(b.getString("h323Password", ""));
        // Gatekeeper parameters are pushed at once, so they take effect even when the target check
        // below fails with code 2.
        this.sdkManager.setGkParams(cParams);

//        是否自动登陆VCS
        boolean vcsAutoLogin = b.getBoolean("vcsAutoLogin", false);
        deviceC.setAutoLogin(vcsAutoLogin);
//        提取vcs账号密码
        String vcsAccount = b.getString("vcsAccount", "");
        String vcsPassword = b.getString("vcsPassword", "");
        // The account and password are stored only as a pair.
        if (!SystemUtils.isEmpty(vcsAccount) && !SystemUtils.isEmpty(vcsPassword)) {
            deviceC.setAccount(vcsAccount);
            deviceC.setPassword(vcsPassword);
        }

//        提取呼叫or入会参数
        String callAddress = b.getString("callAddress", "");
        String joinMeetingNumber = b.getString("joinMeetingNumber", "");
        String joinLiveNumber = b.getString("joinLiveNumber", "");
        // At least one target is required; without one the activity returns code 2 before the
        // config and layout are applied.
        if (SystemUtils.isEmpty(callAddress)
                && SystemUtils.isEmpty(joinMeetingNumber)
                && SystemUtils.isEmpty(joinLiveNumber)) {
            finishWithResult(RESULT_PARAM_ERROR);
            return;
        }
        this.sdkManager.applyConfig(deviceC);
        this.sdkManager.setVideoLayout(devState);

        // callAddress wins over joinMeetingNumber, which wins over joinLiveNumber; callName falls
        // back to the address, and both joins use the current server info.
        if (!SystemUtils.isEmpty(callAddress)) {
            String callName = b.getString("callName", "");
            if (SystemUtils.isEmpty(callName)) {
                callName = callAddress;
            }
            this.sdkManager.dial(callAddress, callName);
        } else if (!SystemUtils.isEmpty(joinMeetingNumber)) {
            this.sdkManager.sendPresetAction(joinMeetingNumber, this.sdkManager.getServerInfo(), true);
        } else if (!SystemUtils.isEmpty(joinLiveNumber)) {
            this.sdkManager.sendInviteResult(joinLiveNumber, "", this.sdkManager.getServerInfo(), true);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        if (sdkManager != null) {
            // Registering this activity routes the auth and call-state callbacks above to this
            // screen.
            sdkManager.setListener(this);
        }
        super.onResume();
    }

    /** 关闭本界面，并返回失败原因
     * @param resultCode 失败原因码 */
    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        String txt = "";
        // Only codes 1 and 2 carry text, so code 3 returns an empty message; every result is sent
        // as RESULT_OK with the code in the extras.
        switch (resultCode) {
            case 1: {
                txt = "权限不够(需要同时具有相机、音频、本地存储权限)";
                break;
            }
            case 2: {
                txt = "参数错误";
                break;
            }
        }
        intent.putExtra(RESULT_CODE_KEY, resultCode);
        intent.putExtra(RESULT_MSG_KEY, txt);
        setResult(RESULT_OK, intent);
        finish();
    }
}
