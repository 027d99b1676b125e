/*
 * Edits basic device settings: the display name, answer mode, bandwidth and live quality mode,
 * plus switches for pad mode, auto mute, tips, chairman sync, aux audio and the three
 * audio-processing flags. initData binds the views, and initListeners fills them from
 * sdkManager.getConfigFile() and getLayoutInfo(); initListeners needs the views bound by initData,
 * so it must run after it. Bandwidth and live mode are chosen in bottom dialogs that share one
 * dialog field and send their button clicks back through onClick. saveSettings splits the values
 * into a DeviceConfig and a DeviceState carrying an ITCAudio3A, hands both to sdkManager and
 * closes the page.
 */
package com.branevia.activity;

import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.MeetingTypes;
import app.prefs.PrefsStore;
import app.prefs.ToastUtil;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.api.model.ITCAudio3A;
import com.branevia.conference.phone.R;

/**
 * 类描述：基本设置页面
 */
public class SettingsBasicActivity extends BaseActivity
{
    private EditText nameInput;
    private TextView liveModeText;
    private TextView bandwidthText;
    private Spinner answerModeSpinner;
    private Switch padModeSwitch;
    private Switch autoMuteSwitch;
    private Switch tipsSwitch;
    private Switch chairmanSyncSwitch;
    private Switch auxAudioSwitch;

    private Switch aecSwitch;
    private Switch nsSwitch;
    private Switch agcSwitch;

    /**
     * Current bandwidth choice: loaded in initListeners, replaced by the bandwidth dialog buttons,
     * and saved by its ordinal in saveSettings.
     */
    private MeetingTypes.Resolution bandwidth;
    /**
     * Current live quality choice: loaded in initListeners, replaced by the live-mode dialog
     * buttons, and saved into DeviceState.
     */
    private MeetingTypes.QualityMode liveMode;
    /**
     * Both pickers assign this field, so the cancel calls in onClick close whichever dialog was
     * opened last.
     */
    private Dialog dialog;

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_settings_basic;
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        if (viewId == R.id.itc_tab_ll_back)
        {
            finish();
        }
        else if (viewId == R.id.basic_btn_save)
        {
            saveSettings();
        }
        else if (viewId == R.id.basic_tv_bandwidth)
        {
            showBandwidthDialog();
        }
        else if (viewId == R.id.basic_tv_live_mode)
        {
            showLiveModeDialog();
        }
        else if (viewId == R.id.bandwidth_btn_0)
        {
            // The five bandwidth buttons, 0 to 4, map in order to CIF, WVGA, P7201024, P7201536
            // and P10802048; each one updates the label and closes the dialog.
            bandwidth = MeetingTypes.Resolution.CIF;
            showBandwidth(bandwidth);
            dialog.cancel();
        }
        else if (viewId == R.id.bandwidth_btn_1)
        {
            bandwidth = MeetingTypes.Resolution.WVGA;
            showBandwidth(bandwidth);
            dialog.cancel();
        }
        else if (viewId == R.id.bandwidth_btn_2)
        {
            bandwidth = MeetingTypes.Resolution.P7201024;
            showBandwidth(bandwidth);
            dialog.cancel();
        }
        else if (viewId == R.id.bandwidth_btn_3)
        {
            bandwidth = MeetingTypes.Resolution.P7201536;
            showBandwidth(bandwidth);
            dialog.cancel();
        }
        else if (viewId == R.id.bandwidth_btn_4)
        {
            bandwidth = MeetingTypes.Resolution.P10802048;
            showBandwidth(bandwidth);
            dialog.cancel();
        }
        else if (viewId == R.id.bandwidth_btn_cancel)
        {
            dialog.cancel();
        }
        else if (viewId == R.id.live_mode_btn_real_time)
        {
            // The three live-mode buttons set REALTIME, MIDDLE or FLUENT in the same way.
            liveMode = MeetingTypes.QualityMode.REALTIME;
            showLiveMode(liveMode);
            dialog.cancel();
        }
        else if (viewId == R.id.live_mode_btn_middle)
        {
            liveMode = MeetingTypes.QualityMode.MIDDLE;
            showLiveMode(liveMode);
            dialog.cancel();
        }
        else if (viewId == R.id.live_mode_btn_fluent)
        {
            liveMode = MeetingTypes.QualityMode.FLUENT;
            showLiveMode(liveMode);
            dialog.cancel();
        }
        else if (viewId == R.id.live_mode_btn_cancel)
        {
            dialog.cancel();
        }
    }

    private void showLiveMode(MeetingTypes.QualityMode mode)
    {
        int textResId;
        // Any mode that is neither REALTIME nor MIDDLE, null included, is shown with the fluent
        // text.
        if (mode == MeetingTypes.QualityMode.REALTIME)
        {
            textResId = R.string.me_basic_live_mode_real_time;
        }
        else if (mode == MeetingTypes.QualityMode.MIDDLE)
        {
            textResId = R.string.me_basic_live_mode_middle;
        }
        else
        {
            textResId = R.string.me_basic_live_mode_fluent;
        }
        liveModeText.setText(textResId);
    }

    private void showBandwidth(MeetingTypes.Resolution bandwidth)
    {
        int textResId;
        // The last branch covers P10802048 and any other value, null included.
        if (bandwidth == MeetingTypes.Resolution.CIF)
        {
            textResId = R.string.bandwidth_0;
        }
        else if (bandwidth == MeetingTypes.Resolution.WVGA)
        {
            textResId = R.string.bandwidth_1;
        }
        else if (bandwidth == MeetingTypes.Resolution.P7201024)
        {
            textResId = R.string.bandwidth_2;
        }
        else if (bandwidth == MeetingTypes.Resolution.P7201536)
        {
            textResId = R.string.bandwidth_3;
        }
        else
        {
            textResId = R.string.bandwidth_4;
        }
        bandwidthText.setText(textResId);
    }

    private void saveSettings()
    {
        String name = nameInput.getText().toString();
        // An empty name shows the name hint and returns, so nothing is saved and the page stays
        // open.
        if (SystemUtils.isEmpty(name))
        {
            ToastUtil.showToast(this, R.string.me_basic_name_hint);
            return;
        }
        // initListeners selects the spinner row by the state's ordinal; the selected item id is
        // stored here as an int for the state.
        int peerState = (int) answerModeSpinner.getSelectedItemId();
        boolean padMode = padModeSwitch.isChecked();
        boolean autoMute = autoMuteSwitch.isChecked();
        boolean showTips = tipsSwitch.isChecked();
        boolean auxEnabled = auxAudioSwitch.isChecked();
        boolean chairmanSync = chairmanSyncSwitch.isChecked();
        boolean aec = aecSwitch.isChecked();
        boolean ns = nsSwitch.isChecked();
        boolean agc = agcSwitch.isChecked();

        DeviceConfig config = new DeviceConfig();
        config.setPadMode(padMode);
        PrefsStore prefsStore = new PrefsStore();
        // Pad mode is written both into DeviceConfig and separately through PrefsStore.
        prefsStore.saveType(padMode, this);
        // Bandwidth is saved as the enum's ordinal, so reordering the Resolution constants changes
        // what stored values mean; bandwidth must be non-null here because ordinal() on null
        // throws.
        config.setBandwidth(bandwidth.ordinal());
        config.setShowTips(showTips);
        config.setAuxAudio(auxEnabled);
        sdkManager.applyConfig(config);
        // 保存设备状态信息
        DeviceState state = new DeviceState();
        state.setDeviceId(name);
        state.setState(peerState);
        state.setMode(liveMode);
        // autoMute is stored as active and chairmanSync as online, the same pairing initListeners
        // uses when it reads them back.
        state.setActive(autoMute);
        state.setOnline(chairmanSync);
        // 保存音频3A配置
        ITCAudio3A audio3A = new ITCAudio3A();
        audio3A.setAec(aec);
        audio3A.setNs(ns);
        audio3A.setAgc(agc);
        state.setAudio3A(audio3A);
        sdkManager.setVideoLayout(state);
        ToastUtil.showToast(this, R.string.save_success);
        // The success toast and finish follow the two sdkManager calls directly.
        finish();
    }

    private void showBandwidthDialog()
    {
        // 弹出带宽显示
        View view = View.inflate(this, R.layout.dialog_spinner_bandwidth, null);
        Button firstButton = view.findViewById(R.id.bandwidth_btn_0);
        firstButton.setOnClickListener(this);
        // The button for the current choice gets the dialog_spinner_s background, so the user sees
        // the selection in force.
        if (bandwidth == MeetingTypes.Resolution.CIF)
        {
            firstButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_spinner_s));
        }
        Button secondButton = view.findViewById(R.id.bandwidth_btn_1);
        secondButton.setOnClickListener(this);
        if (bandwidth == MeetingTypes.Resolution.WVGA)
        {
            secondButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_spinner_s));
        }
        Button thirdButton = view.findViewById(R.id.bandwidth_btn_2);
        thirdButton.setOnClickListener(this);
        if (bandwidth == MeetingTypes.Resolution.P7201024)
        {
            thirdButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_spinner_s));
        }
        Button fourthButton = view.findViewById(R.id.bandwidth_btn_3);
        fourthButton.setOnClickListener(this);
        if (bandwidth == MeetingTypes.Resolution.P7201536)
        {
            fourthButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_spinner_s));
        }
        Button fifthButton = view.findViewById(R.id.bandwidth_btn_4);
        fifthButton.setOnClickListener(this);
        if (bandwidth == MeetingTypes.Resolution.P10802048)
        {
            fifthButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_spinner_s));
        }
        Button cancelButton = view.findViewById(R.id.bandwidth_btn_cancel);
        cancelButton.setOnClickListener(this);
        // 组装对话框信息
        dialog = new Dialog(this, R.style.dialog_spinner_theme);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_spinner_animation);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // A y offset equal to the full display height pushes the window to the bottom edge; width
        // -1 and height -2 are MATCH_PARENT and WRAP_CONTENT.
        layoutParams.y = point.y;
        layoutParams.width = -1;
        layoutParams.height = -2;
        // Applies the changed attributes to the dialog window before it is shown.
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showLiveModeDialog()
    {
        // 显示直播模式设置界面
        View view = View.inflate(this, R.layout.dialog_spinner_live_mode, null);
        Button firstButton = view.findViewById(R.id.live_mode_btn_real_time);
        firstButton.setOnClickListener(this);
        // The live-mode dialog is built the same way as the bandwidth dialog, highlighting the
        // current liveMode.
        if (liveMode == MeetingTypes.QualityMode.REALTIME)
        {
            firstButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_spinner_s));
        }
        Button secondButton = view.findViewById(R.id.live_mode_btn_middle);
        secondButton.setOnClickListener(this);
        if (liveMode == MeetingTypes.QualityMode.MIDDLE)
        {
            secondButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_spinner_s));
        }
        Button thirdButton = view.findViewById(R.id.live_mode_btn_fluent);
        thirdButton.setOnClickListener(this);
        if (liveMode == MeetingTypes.QualityMode.FLUENT)
        {
            thirdButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_spinner_s));
        }
        Button cancelButton = view.findViewById(R.id.live_mode_btn_cancel);
        cancelButton.setOnClickListener(this);
        dialog = new Dialog(this, R.style.dialog_spinner_theme);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_spinner_animation);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        layoutParams.y = point.y;
        layoutParams.width = -1;
        layoutParams.height = -2;
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void initData()
    {
        nameInput = findViewById(R.id.basic_name);
        bandwidthText = findViewById(R.id.basic_tv_bandwidth);
        bandwidthText.setOnClickListener(this);
        liveModeText = findViewById(R.id.basic_tv_live_mode);
        liveModeText.setOnClickListener(this);
        answerModeSpinner = findViewById(R.id.basic_sp_answer_mode);
        aecSwitch = findViewById(R.id.basic_aec);
        nsSwitch = findViewById(R.id.basic_ns);
        agcSwitch = findViewById(R.id.basic_agc);
        tipsSwitch = findViewById(R.id.basic_tips);
        chairmanSyncSwitch = findViewById(R.id.basic_chairman_sync);
        auxAudioSwitch = findViewById(R.id.basic_aux_audio);
        // The aux audio row is made visible only when debugEnabled is on and the device runs
        // Android 10 (API 29) or later.
        if (AppConstants.debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            findViewById(R.id.basic_rl_aux_audio).setVisibility(View.VISIBLE);
        }
        padModeSwitch = findViewById(R.id.basic_pad_mode);
        autoMuteSwitch = findViewById(R.id.basic_auto_mute);
        Button saveButton = findViewById(R.id.basic_btn_save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void initView()
    {
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        TextView titleText = findViewById(R.id.itc_tab_tv_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.me_basic);
    }

    @Override
    public void initListeners()
    {
        // 赋值数据
        padModeSwitch.setChecked(sdkManager.getConfigFile().getPadMode());
        // Autosave state, chairman sync, answer mode, audio processing flags and device name all
        // come from this DeviceState.
        DeviceState deviceState = sdkManager.getLayoutInfo();
        autoMuteSwitch.setChecked(deviceState.isActive());
        tipsSwitch.setChecked(sdkManager.getConfigFile().getShowTips());
        chairmanSyncSwitch.setChecked(deviceState.isOnline());
        bandwidth = sdkManager.getConfigFile().getBandwidth();
        showBandwidth(bandwidth);
        liveMode = sdkManager.getLayoutInfo().getMode();
        showLiveMode(liveMode);
        ITCAudio3A audio3A = deviceState.getAudio3A();
        // The answer-mode row index is the state's ordinal, so the spinner rows must follow the
        // order of that enum.
        answerModeSpinner.setSelection(deviceState.getState().ordinal());
        auxAudioSwitch.setChecked(sdkManager.getConfigFile().getAuxAudio());
        aecSwitch.setChecked(audio3A.isAec());
        nsSwitch.setChecked(audio3A.isNs());
        agcSwitch.setChecked(audio3A.isAgc());
        SystemUtils.setTextSafe(nameInput, deviceState.getDeviceId());
    }
}
