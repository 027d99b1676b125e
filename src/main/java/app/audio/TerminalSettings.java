/*
 * Builds the terminal's settings as labelled categories of items, serialises them with Gson and
 * sends them over the controller's websocket, and applies the flat key/value map that comes back.
 * sendSettings reads the current DeviceState, DeviceConfig, gatekeeper parameters and last network
 * state from singletons, then calls the private builders in a fixed order. saveSettings reads the
 * same item keys the other way, filling fresh model objects and handing them to the controller.
 * Key strings and value encodings ("1"/"0" checkboxes, ordinal or index selects) must match on
 * both sides, and the configured device model decides which categories and options exist.
 */
package app.audio;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.AvIoConfig;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.MeetingTypes;
import app.model.NetworkConfig;
import app.model.VcsUser;

import android.os.SystemClock;

import com.branevia.api.model.ITCGkParams;
import com.branevia.api.model.ITCKeyValue;
import com.branevia.api.model.ITCTerminalSetting;
import com.branevia.api.model.ITCTerminalSettingItem;
import com.branevia.api.model.ITCTerminalSettingsCategory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Holds no state of its own apart from the singleton reference, so each build method's output
 * depends only on its arguments and on what the controller and message-queue singletons return at
 * the time of the call.
 */
public class TerminalSettings {

    private static TerminalSettings instance = null;

    /**
     * Creates the single instance lazily on the first call; every later call returns that same
     * object, since the constructor is private and nothing else assigns the field.
     */
    public static TerminalSettings getInstance() {
        if (instance == null) {
            instance = new TerminalSettings();
        }

        return instance;
    }

    private TerminalSettings() {

    }

    /**
     * Gatekeeper category: its keyed items (gkEnable, gkAddress, gkE164, gkUser, gkPassword) are
     * read back together by saveSettings, which applies them only when all five keys are present.
     * Every field comes from the controller's ITCGkParams at the moment of the call.
     */
    private ITCTerminalSettingsCategory buildH323Settings(MeetingTypes.Language eLang) {
        ITCTerminalSettingsCategory category = new ITCTerminalSettingsCategory();
        category.setLabel(eLang == MeetingTypes.Language.CHINESE ? "H.323设置" : "H.323 settings");
        category.setMode(MeetingTypes.SelectMode.CATEGORY);

        ArrayList<ITCTerminalSettingItem> items = new ArrayList<>();

        /**
         * H323-Set
         */
        ITCGkParams gkParams = MeetingController.getInstance().getGkParams();

        ITCTerminalSettingItem setting_H323_Gk_Register = new ITCTerminalSettingItem();
        setting_H323_Gk_Register.setLabel(eLang == MeetingTypes.Language.CHINESE ? "注册网守" : "Register");
        setting_H323_Gk_Register.setKey("gkEnable");
        // Checkbox values use the strings "1" and "0"; saveSettings treats exactly "1" as enabled
        // and any other string as disabled.
        setting_H323_Gk_Register.setValue(gkParams.isEnable() ? "1" : "0");
        setting_H323_Gk_Register.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_H323_Gk_Register);

        ITCTerminalSettingItem setting_H323_Gk_Address = new ITCTerminalSettingItem();
        setting_H323_Gk_Address.setLabel(eLang == MeetingTypes.Language.CHINESE ? "网守地址" : "Address");
        setting_H323_Gk_Address.setKey("gkAddress");
        setting_H323_Gk_Address.setValue(gkParams.getIp());
        setting_H323_Gk_Address.setType(MeetingTypes.FieldType.INPUT);
        // AddressFormat.NONE with a length of 100 is passed through to the settings page as the
        // input limit; the same pair is repeated for the E.164, user and password fields below.
        setting_H323_Gk_Address.setLimit(MeetingTypes.AddressFormat.NONE);
        setting_H323_Gk_Address.setLength(100);
        items.add(setting_H323_Gk_Address);

        ITCTerminalSettingItem setting_H323_Gk_E164 = new ITCTerminalSettingItem();
        setting_H323_Gk_E164.setLabel("E.164");
        setting_H323_Gk_E164.setKey("gkE164");
        setting_H323_Gk_E164.setValue(gkParams.getE164());
        setting_H323_Gk_E164.setType(MeetingTypes.FieldType.INPUT);
        setting_H323_Gk_E164.setLimit(MeetingTypes.AddressFormat.NONE);
        setting_H323_Gk_E164.setLength(100);
        items.add(setting_H323_Gk_E164);

        ITCTerminalSettingItem setting_H323_Gk_User = new ITCTerminalSettingItem();
        setting_H323_Gk_User.setLabel(eLang == MeetingTypes.Language.CHINESE ? "用户名" : "User");
        setting_H323_Gk_User.setKey("gkUser");
        setting_H323_Gk_User.setValue(gkParams.getName());
        setting_H323_Gk_User.setType(MeetingTypes.FieldType.INPUT);
        setting_H323_Gk_User.setLimit(MeetingTypes.AddressFormat.NONE);
        setting_H323_Gk_User.setLength(100);
        items.add(setting_H323_Gk_User);

        ITCTerminalSettingItem setting_H323_Gk_Pwd = new ITCTerminalSettingItem();
        setting_H323_Gk_Pwd.setLabel(eLang == MeetingTypes.Language.CHINESE ? "密码" : "Password");
        setting_H323_Gk_Pwd.setKey("gkPassword");
        setting_H323_Gk_Pwd.setValue(gkParams.getPassword());
        setting_H323_Gk_Pwd.setType(MeetingTypes.FieldType.INPUT);
        setting_H323_Gk_Pwd.setLimit(MeetingTypes.AddressFormat.NONE);
        setting_H323_Gk_Pwd.setLength(100);
        items.add(setting_H323_Gk_Pwd);

        // Status item has no key, so it is display-only: saveSettings has no branch for it and any
        // value echoed back is ignored.
        ITCTerminalSettingItem setting_H323_Gk_Status = new ITCTerminalSettingItem();
        setting_H323_Gk_Status.setLabel(eLang == MeetingTypes.Language.CHINESE ? "注册状态" : "Status");
        // The displayed text is picked only from isRegistered(); unlike the other labels in this
        // method it is not switched on eLang.
        setting_H323_Gk_Status.setValue(gkParams.isRegistered() ? "已注册" : "未注册");
        setting_H323_Gk_Status.setType(MeetingTypes.FieldType.TEXT);
        items.add(setting_H323_Gk_Status);

        category.setItems(items);

        return category;
    }

    /**
     * Basic category with two editable items whose keys, basicTerminalName and basicLiveMode, are
     * read back individually by saveSettings into a new DeviceState.
     */
    private ITCTerminalSettingsCategory buildBasicSettings(MeetingTypes.Language eLang, DeviceState state) {
        ITCTerminalSettingsCategory category = new ITCTerminalSettingsCategory();
        category.setLabel(eLang == MeetingTypes.Language.CHINESE ? "基本配置" : "Basic settings");
        category.setMode(MeetingTypes.SelectMode.SINGLE);

        ArrayList<ITCTerminalSettingItem> items = new ArrayList<>();

        /**
         * Terminal name
         */
        ITCTerminalSettingItem setting_terminal_name = new ITCTerminalSettingItem();
        setting_terminal_name.setLabel(eLang == MeetingTypes.Language.CHINESE ? "终端名称" : "Terminal name");
        setting_terminal_name.setKey("basicTerminalName");
        // The terminal name shown and edited here is DeviceState's device id; saveSettings writes
        // an edited name back through setDeviceId on a fresh DeviceState.
        setting_terminal_name.setValue(state.getDeviceId());
        setting_terminal_name.setType(MeetingTypes.FieldType.INPUT);
        // AddressFormat.EMPTY is the limit for this field, unlike the NONE used for the gatekeeper
        // inputs.
        setting_terminal_name.setLimit(MeetingTypes.AddressFormat.EMPTY);
        setting_terminal_name.setLength(100);
        items.add(setting_terminal_name);

        /**
         * Live Mode
         */
        ITCTerminalSettingItem setting_live_mode = new ITCTerminalSettingItem();
        setting_live_mode.setLabel(eLang == MeetingTypes.Language.CHINESE ? "观看直播模式" : "Live mode");
        setting_live_mode.setKey("basicLiveMode");
        // Select values are enum ordinals turned into decimal strings, and each option key is
        // built the same way, so the page can match the current value to an option. saveSettings
        // converts the chosen string back with QualityMode.values()[parseInt], so reordering
        // QualityMode constants changes what a stored selection means.
        setting_live_mode.setValue(Integer.toString(state.getMode().ordinal()));
        setting_live_mode.setType(MeetingTypes.FieldType.SELECT);
        ArrayList<ITCKeyValue> mode_options = new ArrayList<>();

        ITCKeyValue mode_realtime = new ITCKeyValue();
        MeetingTypes.QualityMode mode_realtime_qm = MeetingTypes.QualityMode.REALTIME;
        mode_realtime.setKey(Integer.toString(mode_realtime_qm.ordinal()));
        mode_realtime.setValue(eLang == MeetingTypes.Language.CHINESE ? "实时" : "Realtime");
        mode_options.add(mode_realtime);

        ITCKeyValue mode_middle = new ITCKeyValue();
        MeetingTypes.QualityMode mode_middle_qm = MeetingTypes.QualityMode.MIDDLE;
        mode_middle.setKey(Integer.toString(mode_middle_qm.ordinal()));
        mode_middle.setValue(eLang == MeetingTypes.Language.CHINESE ? "中等" : "Middle");
        mode_options.add(mode_middle);

        ITCKeyValue mode_fluent = new ITCKeyValue();
        MeetingTypes.QualityMode mode_fluent_qm = MeetingTypes.QualityMode.FLUENT;
        mode_fluent.setKey(Integer.toString(mode_fluent_qm.ordinal()));
        mode_fluent.setValue(eLang == MeetingTypes.Language.CHINESE ? "流畅" : "Fluent");
        mode_options.add(mode_fluent);

        // Options are listed in the order they were added (realtime, middle, fluent), which need
        // not match ordinal order if the enum is reordered.
        setting_live_mode.setOptions(mode_options);
        items.add(setting_live_mode);

        category.setItems(items);

        return category;
    }

    /**
     * Call category whose contents depend on AppConstants.ServerConfig.deviceType: the main-device
     * and aux-style selects appear only for MT03B, while the extra bandwidth steps and the
     * aux-output select appear for MT03 and MT03B. Every keyed item here is read back one by one
     * in saveSettings' call-settings block.
     */
    private ITCTerminalSettingsCategory buildCallSettings(MeetingTypes.Language eLang, DeviceState state, DeviceConfig config) {
        ITCTerminalSettingsCategory category = new ITCTerminalSettingsCategory();
        category.setLabel(eLang == MeetingTypes.Language.CHINESE ? "呼叫设置" : "Call settings");
        category.setMode(MeetingTypes.SelectMode.SINGLE);

        ArrayList<ITCTerminalSettingItem> items = new ArrayList<>();

        /**
         * Auto Mute
         */
        ITCTerminalSettingItem setting_mute = new ITCTerminalSettingItem();
        setting_mute.setLabel(eLang == MeetingTypes.Language.CHINESE ? "入会静音" : "Auto mute");
        setting_mute.setKey("callAutoMute");
        // The auto-mute checkbox reflects DeviceState.isActive(); saveSettings writes it back
        // through setActive, so both sides must keep using that same field.
        setting_mute.setValue(state.isActive() ? "1" : "0");
        setting_mute.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_mute);

        /**
         * Answer Mode
         */
        ITCTerminalSettingItem setting_answer_mode = new ITCTerminalSettingItem();
        setting_answer_mode.setLabel(eLang == MeetingTypes.Language.CHINESE ? "应答方式" : "Answer mode");
        setting_answer_mode.setKey("callAnswerMode");
        // The current answer mode is the ordinal of state.getState(), while option keys are
        // AnswerMode2 ordinals; saveSettings passes the parsed integer straight to setState(int),
        // so the two enums' ordinals must line up for the selection to round-trip.
        setting_answer_mode.setValue(Integer.toString(state.getState().ordinal()));
        setting_answer_mode.setType(MeetingTypes.FieldType.SELECT);
        ArrayList<ITCKeyValue> answer_options = new ArrayList<>();

        ITCKeyValue answer_manual = new ITCKeyValue();
        answer_manual.setKey(Integer.toString(MeetingTypes.AnswerMode2.MANUAL.ordinal()));
        answer_manual.setValue(eLang == MeetingTypes.Language.CHINESE ? "手动应答" : "Manual response");
        answer_options.add(answer_manual);

        ITCKeyValue answer_auto = new ITCKeyValue();
        answer_auto.setKey(Integer.toString(MeetingTypes.AnswerMode2.AUTO.ordinal()));
        answer_auto.setValue(eLang == MeetingTypes.Language.CHINESE ? "自动应答" : "Automatic answer");
        answer_options.add(answer_auto);

        ITCKeyValue answer_dnd = new ITCKeyValue();
        answer_dnd.setKey(Integer.toString(MeetingTypes.AnswerMode2.DONOTDISTURB.ordinal()));
        answer_dnd.setValue(eLang == MeetingTypes.Language.CHINESE ? "勿扰模式" : "Do Not Disturb");
        answer_options.add(answer_dnd);

        setting_answer_mode.setOptions(answer_options);

        items.add(setting_answer_mode);

        /**
         * Main Device
         */
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {

            // Main-device select, built only for MT03B: value is the ordinal of the configured
            // video main device and options are InputSource CAMERA and HDMI. Other models never
            // send callVideoMainDevice, so saveSettings leaves that field unset for them.
            ITCTerminalSettingItem setting_main_device = new ITCTerminalSettingItem();
            setting_main_device.setLabel(eLang == MeetingTypes.Language.CHINESE ? "主流设备" : "Main device");
            setting_main_device.setKey("callVideoMainDevice");
            setting_main_device.setValue(Integer.toString(config.getVideoMainDevice().ordinal()));
            setting_main_device.setType(MeetingTypes.FieldType.SELECT);
            ArrayList<ITCKeyValue> main_options = new ArrayList<>();

            ITCKeyValue main_camera = new ITCKeyValue();
            MeetingTypes.InputSource source_camera = MeetingTypes.InputSource.CAMERA;
            main_camera.setKey(Integer.toString(source_camera.ordinal()));
            main_camera.setValue(eLang == MeetingTypes.Language.CHINESE ? "摄像机" : "Camera");
            main_options.add(main_camera);

            ITCKeyValue main_hdmi = new ITCKeyValue();
            MeetingTypes.InputSource source_hdmi = MeetingTypes.InputSource.HDMI;
            main_hdmi.setKey(Integer.toString(source_hdmi.ordinal()));
            main_hdmi.setValue("HDMI IN2");
            main_options.add(main_hdmi);

            setting_main_device.setOptions(main_options);

            items.add(setting_main_device);
        }

        /**
         * Bandwidth
         */
        ITCTerminalSettingItem setting_bandwidth = new ITCTerminalSettingItem();
        setting_bandwidth.setLabel(eLang == MeetingTypes.Language.CHINESE ? "呼叫带宽" : "Call bandwidth");
        setting_bandwidth.setKey("callBandwidth");
        // The bandwidth value is the ordinal of config.getBandwidth(), and each option key is the
        // ordinal of a Resolution constant, while the shown text is a bit rate. For example,
        // picking "512 Kbps" sends back the ordinal of Resolution.WVGA, which saveSettings passes
        // to config.setBandwidth(int).
        setting_bandwidth.setValue(Integer.toString(config.getBandwidth().ordinal()));
        setting_bandwidth.setType(MeetingTypes.FieldType.SELECT);
        ArrayList<ITCKeyValue> bandwidth_options = new ArrayList<>();

        ITCKeyValue bandwidth_384 = new ITCKeyValue();
        MeetingTypes.Resolution resolution_384 = MeetingTypes.Resolution.CIF;
        bandwidth_384.setKey(Integer.toString(resolution_384.ordinal()));
        bandwidth_384.setValue("384 Kbps");
        bandwidth_options.add(bandwidth_384);

        ITCKeyValue bandwidth_512 = new ITCKeyValue();
        MeetingTypes.Resolution resolution_512 = MeetingTypes.Resolution.WVGA;
        bandwidth_512.setKey(Integer.toString(resolution_512.ordinal()));
        bandwidth_512.setValue("512 Kbps");
        bandwidth_options.add(bandwidth_512);

        ITCKeyValue bandwidth_1024 = new ITCKeyValue();
        MeetingTypes.Resolution resolution_1024 = MeetingTypes.Resolution.P7201024;
        bandwidth_1024.setKey(Integer.toString(resolution_1024.ordinal()));
        bandwidth_1024.setValue("1024 Kbps");
        bandwidth_options.add(bandwidth_1024);

        ITCKeyValue bandwidth_1536 = new ITCKeyValue();
        MeetingTypes.Resolution resolution_P7201536 = MeetingTypes.Resolution.P7201536;
        bandwidth_1536.setKey(Integer.toString(resolution_P7201536.ordinal()));
        bandwidth_1536.setValue("1536 Kbps");
        bandwidth_options.add(bandwidth_1536);

        ITCKeyValue bandwidth_2048 = new ITCKeyValue();
        MeetingTypes.Resolution resolution_2048 = MeetingTypes.Resolution.P10802048;
        bandwidth_2048.setKey(Integer.toString(resolution_2048.ordinal()));
        bandwidth_2048.setValue("2048 Kbps");
        bandwidth_options.add(bandwidth_2048);

        // MT03 and MT03B get six more bandwidth steps, from 2560 up to 6144 Kbps; other models
        // stop at 2048 Kbps, so a stored bandwidth above that has no matching option there.
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03) || (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) {

            ITCKeyValue bandwidth_2560 = new ITCKeyValue();
            MeetingTypes.Resolution resolution_2560 = MeetingTypes.Resolution.P10802560;
            bandwidth_2560.setKey(Integer.toString(resolution_2560.ordinal()));
            bandwidth_2560.setValue("2560 Kbps");
            bandwidth_options.add(bandwidth_2560);

            ITCKeyValue bandwidth_3072 = new ITCKeyValue();
            MeetingTypes.Resolution resolution_3072 = MeetingTypes.Resolution.P10803072;
            bandwidth_3072.setKey(Integer.toString(resolution_3072.ordinal()));
            bandwidth_3072.setValue("3072 Kbps");
            bandwidth_options.add(bandwidth_3072);

            ITCKeyValue bandwidth_3584 = new ITCKeyValue();
            MeetingTypes.Resolution resolution_3584 = MeetingTypes.Resolution.P10803584;
            bandwidth_3584.setKey(Integer.toString(resolution_3584.ordinal()));
            bandwidth_3584.setValue("3584 Kbps");
            bandwidth_options.add(bandwidth_3584);

            ITCKeyValue bandwidth_4096 = new ITCKeyValue();
            MeetingTypes.Resolution resolution_4096 = MeetingTypes.Resolution.P10804096;
            bandwidth_4096.setKey(Integer.toString(resolution_4096.ordinal()));
            bandwidth_4096.setValue("4096 Kbps");
            bandwidth_options.add(bandwidth_4096);

            ITCKeyValue bandwidth_5120 = new ITCKeyValue();
            MeetingTypes.Resolution resolution_5120 = MeetingTypes.Resolution.P10805120;
            bandwidth_5120.setKey(Integer.toString(resolution_5120.ordinal()));
            bandwidth_5120.setValue("5120 Kbps");
            bandwidth_options.add(bandwidth_5120);

            ITCKeyValue bandwidth_6144 = new ITCKeyValue();
            MeetingTypes.Resolution resolution_6144 = MeetingTypes.Resolution.P10806144;
            bandwidth_6144.setKey(Integer.toString(resolution_6144.ordinal()));
            bandwidth_6144.setValue("6144 Kbps");
            bandwidth_options.add(bandwidth_6144);

        }

        // The options list is attached only after the model-dependent steps are added, so it holds
        // five entries for most models and eleven for MT03/MT03B.
        setting_bandwidth.setOptions(bandwidth_options);

        items.add(setting_bandwidth);

        /**
         * Aux Input Channel
         */
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {

            // Aux-style select for MT03B only, keyed callAuxStyle: option keys are ConnectType
            // ordinals for WIRELESS and HDMI, and saveSettings hands the parsed integer to
            // config.setAuxStyle.
            ITCTerminalSettingItem setting_aux_input = new ITCTerminalSettingItem();
            setting_aux_input.setLabel(eLang == MeetingTypes.Language.CHINESE ? "辅流方式" : "Aux style");
            setting_aux_input.setKey("callAuxStyle");
            setting_aux_input.setValue(Integer.toString(config.getAuxStyle().ordinal()));
            setting_aux_input.setType(MeetingTypes.FieldType.SELECT);
            ArrayList<ITCKeyValue> aux_input_options = new ArrayList<>();

            ITCKeyValue aux_wireless = new ITCKeyValue();
            MeetingTypes.ConnectType wireless = MeetingTypes.ConnectType.WIRELESS;
            aux_wireless.setKey(Integer.toString(wireless.ordinal()));
            aux_wireless.setValue(eLang == MeetingTypes.Language.CHINESE ? "无线辅流" : "Wireless");
            aux_input_options.add(aux_wireless);

            ITCKeyValue aux_hdmi1 = new ITCKeyValue();
            MeetingTypes.ConnectType hdmi1 = MeetingTypes.ConnectType.HDMI;
            aux_hdmi1.setKey(Integer.toString(hdmi1.ordinal()));
            aux_hdmi1.setValue("HDMI IN1");
            aux_input_options.add(aux_hdmi1);

            setting_aux_input.setOptions(aux_input_options);

            items.add(setting_aux_input);
        }

        /**
         * Aux Output
         */
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03) || (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) {

            // Aux-output select for MT03 and MT03B; its option keys are AudioSource ordinals
            // (AUTO, LOCAL, AUX) even though the value read and written is the config's aux screen
            // output.
            ITCTerminalSettingItem setting_aux_output = new ITCTerminalSettingItem();
            setting_aux_output.setLabel(eLang == MeetingTypes.Language.CHINESE ? "辅屏输出内容" : "Aux output");
            setting_aux_output.setKey("callAuxScreenOutput");
            // A missing aux screen output would throw here when ordinal() is called; the value
            // comes straight from the DeviceConfig the controller returned.
            setting_aux_output.setValue(Integer.toString(config.getAuxScreenOutput().ordinal()));
            setting_aux_output.setType(MeetingTypes.FieldType.SELECT);
            ArrayList<ITCKeyValue> aux_output_options = new ArrayList<>();

            ITCKeyValue aux_auto = new ITCKeyValue();
            MeetingTypes.AudioSource source_auto = MeetingTypes.AudioSource.AUTO;
            aux_auto.setKey(Integer.toString(source_auto.ordinal()));
            aux_auto.setValue(eLang == MeetingTypes.Language.CHINESE ? "自动" : "Auto");
            aux_output_options.add(aux_auto);

            ITCKeyValue aux_local = new ITCKeyValue();
            MeetingTypes.AudioSource source_local = MeetingTypes.AudioSource.LOCAL;
            aux_local.setKey(Integer.toString(source_local.ordinal()));
            aux_local.setValue(eLang == MeetingTypes.Language.CHINESE ? "本地主流" : "Local main");
            aux_output_options.add(aux_local);

            ITCKeyValue aux_aux = new ITCKeyValue();
            MeetingTypes.AudioSource source_aux = MeetingTypes.AudioSource.AUX;
            aux_aux.setKey(Integer.toString(source_aux.ordinal()));
            aux_aux.setValue(eLang == MeetingTypes.Language.CHINESE ? "本地/远端辅流" : "Local / remote aux");
            aux_output_options.add(aux_aux);

            setting_aux_output.setOptions(aux_output_options);

            items.add(setting_aux_output);
        }

        category.setItems(items);

        return category;
    }

    /**
     * Audio category, built only for MT03 and MT03B by sendSettings. All seven keyed items are
     * read from the config's AvIoConfig, and saveSettings applies them only as a complete set,
     * replacing the whole audio device object.
     */
    private ITCTerminalSettingsCategory buildAudioSettings(MeetingTypes.Language eLang, DeviceConfig config) {
        ITCTerminalSettingsCategory category = new ITCTerminalSettingsCategory();
        category.setLabel(eLang == MeetingTypes.Language.CHINESE ? "音频设置" : "Audio settings");
        category.setMode(MeetingTypes.SelectMode.CATEGORY);

        ArrayList<ITCTerminalSettingItem> items = new ArrayList<>();

        // One AvIoConfig read feeds all output checkboxes, the input type and both gain selects,
        // so they show a consistent snapshot.
        AvIoConfig avIoConfig = config.getAudioDevice();

        /**
         * Audio Output
         */
        ITCTerminalSettingItem setting_output_hdmi1 = new ITCTerminalSettingItem();
        setting_output_hdmi1.setLabel(eLang == MeetingTypes.Language.CHINESE ? "HDMI1音频输出" : "HDMI1 output");
        setting_output_hdmi1.setKey("audioOutHdmi1");
        // Each output checkbox maps one boolean of AvIoConfig; several can be "1" at once, and
        // saveSettings sets each of the four independently.
        setting_output_hdmi1.setValue(avIoConfig.isHdmi1() ? "1" : "0");
        setting_output_hdmi1.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_output_hdmi1);

        ITCTerminalSettingItem setting_output_hdmi2 = new ITCTerminalSettingItem();
        setting_output_hdmi2.setLabel(eLang == MeetingTypes.Language.CHINESE ? "HDMI2音频输出" : "HDMI2 output");
        setting_output_hdmi2.setKey("audioOutHdmi2");
        setting_output_hdmi2.setValue(avIoConfig.isHdmi2() ? "1" : "0");
        setting_output_hdmi2.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_output_hdmi2);

        ITCTerminalSettingItem setting_output_usb = new ITCTerminalSettingItem();
        setting_output_usb.setLabel(eLang == MeetingTypes.Language.CHINESE ? "USB音频输出" : "USB output");
        setting_output_usb.setKey("audioOutUsb");
        setting_output_usb.setValue(avIoConfig.isUsb() ? "1" : "0");
        setting_output_usb.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_output_usb);

        ITCTerminalSettingItem setting_output_line = new ITCTerminalSettingItem();
        setting_output_line.setLabel(eLang == MeetingTypes.Language.CHINESE ? "线性音频输出" : "Line-out");
        setting_output_line.setKey("audioOutLine");
        setting_output_line.setValue(avIoConfig.isLine() ? "1" : "0");
        setting_output_line.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_output_line);

        /**
         * Audio Input
         */
        ITCTerminalSettingItem setting_audio_input = new ITCTerminalSettingItem();
        setting_audio_input.setLabel(eLang == MeetingTypes.Language.CHINESE ? "音频输入类型" : "Input type");
        setting_audio_input.setKey("audioInType");
        // Input type is the ordinal of AudioInput; saveSettings restores it with
        // AudioInput.values()[parseInt], so an out-of-range number throws and is caught there,
        // dropping the whole audio group.
        setting_audio_input.setValue(Integer.toString(avIoConfig.getInType().ordinal()));
        setting_audio_input.setType(MeetingTypes.FieldType.SELECT);
        ArrayList<ITCKeyValue> input_options = new ArrayList<>();

        ITCKeyValue input_auto = new ITCKeyValue();
        MeetingTypes.AudioInput input_auto_ai = MeetingTypes.AudioInput.AUTO;
        input_auto.setKey(Integer.toString(input_auto_ai.ordinal()));
        input_auto.setValue(eLang == MeetingTypes.Language.CHINESE ? "自动" : "Auto");
        input_options.add(input_auto);

        ITCKeyValue input_mic = new ITCKeyValue();
        MeetingTypes.AudioInput input_mic_ai = MeetingTypes.AudioInput.MIC;
        input_mic.setKey(Integer.toString(input_mic_ai.ordinal()));
        input_mic.setValue(eLang == MeetingTypes.Language.CHINESE ? "内置麦克风" : "Mic");
        input_options.add(input_mic);

        ITCKeyValue input_usb = new ITCKeyValue();
        MeetingTypes.AudioInput input_usb_ai = MeetingTypes.AudioInput.USB;
        input_usb.setKey(Integer.toString(input_usb_ai.ordinal()));
        input_usb.setValue("USB");
        input_options.add(input_usb);

        ITCKeyValue input_line = new ITCKeyValue();
        MeetingTypes.AudioInput input_line_ai = MeetingTypes.AudioInput.LINE;
        input_line.setKey(Integer.toString(input_line_ai.ordinal()));
        input_line.setValue(eLang == MeetingTypes.Language.CHINESE ? "Line-in(非平衡)" : "Line-in");
        input_options.add(input_line);

        // MIC_IN is offered only on MT03B, giving five input options there and four elsewhere.
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {

            ITCKeyValue input_mic_in = new ITCKeyValue();
            MeetingTypes.AudioInput input_mic_in_ai = MeetingTypes.AudioInput.MIC_IN;
            input_mic_in.setKey(Integer.toString(input_mic_in_ai.ordinal()));
            input_mic_in.setValue("Mic-in");
            input_options.add(input_mic_in);

        }
        setting_audio_input.setOptions(input_options);
        items.add(setting_audio_input);

        /**
         * Mic Gain
         */
        ITCTerminalSettingItem setting_mic_gain = new ITCTerminalSettingItem();
        setting_mic_gain.setLabel(eLang == MeetingTypes.Language.CHINESE ? "内置麦克风增益" : "Mic gain");
        setting_mic_gain.setKey("audioGainMic");
        // Mic gain is stored as an index, not as the displayed figure: option keys run "0" to "7"
        // and the values are the labels shown. For example a stored gain of 3 gives the value "3",
        // which matches the option labelled "15", and saveSettings stores parseInt("3") = 3 back.
        setting_mic_gain.setValue(Integer.toString(avIoConfig.getMicGain()));
        setting_mic_gain.setType(MeetingTypes.FieldType.SELECT);

        ArrayList<ITCKeyValue> gain_options_mic = new ArrayList<>();
        // The eight mic gain steps must stay in index order because the key, not the label, is
        // what getMicGain/setMicGain carry.
        ITCKeyValue mic_gain_0 = new ITCKeyValue();
        mic_gain_0.setKey("0");
        mic_gain_0.setValue("0");
        gain_options_mic.add(mic_gain_0);

        ITCKeyValue mic_gain_8 = new ITCKeyValue();
        mic_gain_8.setKey("1");
        mic_gain_8.setValue("8");
        gain_options_mic.add(mic_gain_8);

        ITCKeyValue mic_gain_12 = new ITCKeyValue();
        mic_gain_12.setKey("2");
        mic_gain_12.setValue("12");
        gain_options_mic.add(mic_gain_12);

        ITCKeyValue mic_gain_15 = new ITCKeyValue();
        mic_gain_15.setKey("3");
        mic_gain_15.setValue("15");
        gain_options_mic.add(mic_gain_15);

        ITCKeyValue mic_gain_18 = new ITCKeyValue();
        mic_gain_18.setKey("4");
        mic_gain_18.setValue("18");
        gain_options_mic.add(mic_gain_18);

        ITCKeyValue mic_gain_24 = new ITCKeyValue();
        mic_gain_24.setKey("5");
        mic_gain_24.setValue("24");
        gain_options_mic.add(mic_gain_24);

        ITCKeyValue mic_gain_30 = new ITCKeyValue();
        mic_gain_30.setKey("6");
        mic_gain_30.setValue("30");
        gain_options_mic.add(mic_gain_30);

        ITCKeyValue mic_gain_36 = new ITCKeyValue();
        mic_gain_36.setKey("7");
        mic_gain_36.setValue("36");
        gain_options_mic.add(mic_gain_36);

        setting_mic_gain.setOptions(gain_options_mic);
        items.add(setting_mic_gain);


        /**
         * Line Gain
         */
        ITCTerminalSettingItem setting_line_gain = new ITCTerminalSettingItem();
        setting_line_gain.setLabel(eLang == MeetingTypes.Language.CHINESE ? "线性增益" : "Line gain");
        setting_line_gain.setKey("audioGainLine");
        // Line gain uses the same index scheme with five steps: key "0" to "4" shown as 0, 12, 18,
        // 24 and 30, so a stored line gain of 2 appears as "18".
        setting_line_gain.setValue(Integer.toString(avIoConfig.getLineGain()));
        setting_line_gain.setType(MeetingTypes.FieldType.SELECT);

        ArrayList<ITCKeyValue> gain_options_line = new ArrayList<>();

        ITCKeyValue line_gain_0 = new ITCKeyValue();
        line_gain_0.setKey("0");
        line_gain_0.setValue("0");
        gain_options_line.add(line_gain_0);

        ITCKeyValue line_gain_12 = new ITCKeyValue();
        line_gain_12.setKey("1");
        line_gain_12.setValue("12");
        gain_options_line.add(line_gain_12);

        ITCKeyValue line_gain_18 = new ITCKeyValue();
        line_gain_18.setKey("2");
        line_gain_18.setValue("18");
        gain_options_line.add(line_gain_18);

        ITCKeyValue line_gain_24 = new ITCKeyValue();
        line_gain_24.setKey("3");
        line_gain_24.setValue("24");
        gain_options_line.add(line_gain_24);

        ITCKeyValue line_gain_30 = new ITCKeyValue();
        line_gain_30.setKey("4");
        line_gain_30.setValue("30");
        gain_options_line.add(line_gain_30);

        setting_line_gain.setOptions(gain_options_line);
        items.add(setting_line_gain);

        category.setItems(items);
        return category;
    }

    /**
     * Returns the network category only for a wired connection; it returns null when no state is
     * available in time, when the link is down, or when the type is WIFI, and sendSettings then
     * leaves the category out. The call blocks the calling thread while it polls.
     */
    private ITCTerminalSettingsCategory buildNetworkSettings(MeetingTypes.Language eLang) {

        MeetingController.getInstance().getLayoutIndex();

        // Poll for the latest network state; gives up after 20 attempts
        for (int i = 0; ; i++) {

            // The sleep comes before the limit check, so the first read happens after 50 ms and
            // the worst case is 21 sleeps, about 1050 ms, before null is returned.
            SystemClock.sleep(50);

            if (i >= 20) {
                return null;
            }

            // Only a null state leads to another attempt; the first non-null NetworkConfig ends
            // the loop, either by building the category or by the return null below.
            NetworkConfig config = MeetingMsgQueue.getInstance().getLastState();

            if (config == null) {
                continue;
            }

            // Wired check: a connected link whose type is anything but WIFI gets the editable
            // category.
            if (config.isConnected() && (config.getType() != MeetingTypes.NetworkType.WIFI)) {

                ITCTerminalSettingsCategory category = new ITCTerminalSettingsCategory();
                category.setLabel(eLang == MeetingTypes.Language.CHINESE ? "网络配置" : "Network settings");
                category.setMode(MeetingTypes.SelectMode.CATEGORY);

                ArrayList<ITCTerminalSettingItem> items = new ArrayList<>();

                /**
                 * DHCP
                 */
                ITCTerminalSettingItem setting_dhcp = new ITCTerminalSettingItem();
                setting_dhcp.setLabel("DHCP");
                setting_dhcp.setKey("networkDhcp");
                // The six keyed items here (DHCP, IP, mask, gateway, DNS1, DNS2) are applied by
                // saveSettings only when all six come back together, as one NetworkConfig passed
                // to sendEthernetParams.
                setting_dhcp.setValue(config.isDhcp() ? "1" : "0");
                setting_dhcp.setType(MeetingTypes.FieldType.CHECKBOX);
                items.add(setting_dhcp);

                /**
                 * IP Address
                 */
                ITCTerminalSettingItem setting_ip = new ITCTerminalSettingItem();
                setting_ip.setLabel(eLang == MeetingTypes.Language.CHINESE ? "IP地址" : "IP");
                setting_ip.setKey("networkIp");
                setting_ip.setValue(config.getIp());
                setting_ip.setType(MeetingTypes.FieldType.INPUT);
                // IP, mask and gateway carry the IPV4 limit, while the two DNS fields below use
                // NONE.
                setting_ip.setLimit(MeetingTypes.AddressFormat.IPV4);
                setting_ip.setLength(100);
                items.add(setting_ip);

                ITCTerminalSettingItem setting_mask = new ITCTerminalSettingItem();
                setting_mask.setLabel(eLang == MeetingTypes.Language.CHINESE ? "子网掩码" : "Mask");
                setting_mask.setKey("networkMask");
                setting_mask.setValue(config.getMask());
                setting_mask.setType(MeetingTypes.FieldType.INPUT);
                setting_mask.setLimit(MeetingTypes.AddressFormat.IPV4);
                setting_mask.setLength(100);
                items.add(setting_mask);

                ITCTerminalSettingItem setting_gateway = new ITCTerminalSettingItem();
                setting_gateway.setLabel(eLang == MeetingTypes.Language.CHINESE ? "默认网关" : "Gateway");
                setting_gateway.setKey("networkGateway");
                setting_gateway.setValue(config.getGateway());
                setting_gateway.setType(MeetingTypes.FieldType.INPUT);
                setting_gateway.setLimit(MeetingTypes.AddressFormat.IPV4);
                setting_gateway.setLength(100);
                items.add(setting_gateway);

                ITCTerminalSettingItem setting_dns1 = new ITCTerminalSettingItem();
                setting_dns1.setLabel("DNS1");
                setting_dns1.setKey("networkDns1");
                setting_dns1.setValue(config.getDns1());
                setting_dns1.setType(MeetingTypes.FieldType.INPUT);
                setting_dns1.setLimit(MeetingTypes.AddressFormat.NONE);
                setting_dns1.setLength(100);
                items.add(setting_dns1);

                ITCTerminalSettingItem setting_dns2 = new ITCTerminalSettingItem();
                setting_dns2.setLabel("DNS2");
                setting_dns2.setKey("networkDns2");
                setting_dns2.setValue(config.getDns2());
                setting_dns2.setType(MeetingTypes.FieldType.INPUT);
                setting_dns2.setLimit(MeetingTypes.AddressFormat.NONE);
                setting_dns2.setLength(100);
                items.add(setting_dns2);

                /**
                 * MAC
                 */
                ITCTerminalSettingItem setting_mac = new ITCTerminalSettingItem();
                setting_mac.setLabel(eLang == MeetingTypes.Language.CHINESE ? "MAC地址" : "MAC");
                // MAC has no key and is TEXT, so it is shown but never saved.
                setting_mac.setValue(config.getMac());
                setting_mac.setType(MeetingTypes.FieldType.TEXT);
                items.add(setting_mac);

                category.setItems(items);

                return category;
            }

            // Reached when the first available state is disconnected or is WiFi; the network
            // category is then omitted rather than shown empty.
            return null;
        }
    }

    /**
     * Read-only summary category: none of its items set a key, so saveSettings never receives
     * anything from it. It re-reads the controller's VCS user and gatekeeper parameters instead of
     * taking them as arguments.
     */
    private ITCTerminalSettingsCategory buildInfoSettings(MeetingTypes.Language eLang, DeviceState state, DeviceConfig config) {
        ITCTerminalSettingsCategory category = new ITCTerminalSettingsCategory();
        category.setLabel(eLang == MeetingTypes.Language.CHINESE ? "本机信息" : "Info");
        category.setMode(MeetingTypes.SelectMode.SINGLE);

        ArrayList<ITCTerminalSettingItem> items = new ArrayList<>();

        MeetingController controller = MeetingController.getInstance();

        /**
         * Local IP
         */
        ITCTerminalSettingItem setting_ip = new ITCTerminalSettingItem();
        setting_ip.setLabel(eLang == MeetingTypes.Language.CHINESE ? "本机IP" : "IP address");
        // The item labelled as the local IP takes its value from the controller's getDeviceId(),
        // distinct from the DeviceState id used for the terminal name just below.
        setting_ip.setValue(controller.getDeviceId());
        setting_ip.setType(MeetingTypes.FieldType.TEXT);
        items.add(setting_ip);

        /**
         * Terminal name
         */
        ITCTerminalSettingItem setting_terminal_name = new ITCTerminalSettingItem();
        setting_terminal_name.setLabel(eLang == MeetingTypes.Language.CHINESE ? "终端名称" : "Terminal name");
        setting_terminal_name.setValue(state.getDeviceId());
        setting_terminal_name.setType(MeetingTypes.FieldType.TEXT);
        items.add(setting_terminal_name);

        /**
         * Register Status
         */
        VcsUser user = controller.getRtmpStatus();

        ITCTerminalSettingItem setting_vcs_status = new ITCTerminalSettingItem();
        setting_vcs_status.setLabel(eLang == MeetingTypes.Language.CHINESE ? "VCS登录状态" : "VCS status");
        // A null VcsUser from getRtmpStatus means not logged in; the account item below then shows
        // an empty string instead of calling getAccount().
        setting_vcs_status.setValue(user == null ? (eLang == MeetingTypes.Language.CHINESE ? "未登录" : "Unlogin") : (eLang == MeetingTypes.Language.CHINESE ? "已登录" : "Logined"));
        setting_vcs_status.setType(MeetingTypes.FieldType.TEXT);
        items.add(setting_vcs_status);

        ITCTerminalSettingItem setting_vcs_user = new ITCTerminalSettingItem();
        setting_vcs_user.setLabel(eLang == MeetingTypes.Language.CHINESE ? "VCS账号" : "VCS account");
        setting_vcs_user.setValue(user == null ? "" : user.getAccount());
        setting_vcs_user.setType(MeetingTypes.FieldType.TEXT);
        items.add(setting_vcs_user);

        /**
         * GK Status
         */
        ITCGkParams gkParams = controller.getGkParams();

        ITCTerminalSettingItem setting_gk_status = new ITCTerminalSettingItem();
        setting_gk_status.setLabel(eLang == MeetingTypes.Language.CHINESE ? "网守注册状态" : "GK status");
        // Unlike the H.323 category, this status text follows eLang, giving
        // "Registered"/"Unregistered" in English.
        setting_gk_status.setValue(gkParams.isRegistered() ? (eLang == MeetingTypes.Language.CHINESE ? "已注册" : "Registered") : (eLang == MeetingTypes.Language.CHINESE ? "未注册" : "Unregistered"));
        setting_gk_status.setType(MeetingTypes.FieldType.TEXT);
        items.add(setting_gk_status);

        ITCTerminalSettingItem setting_e164 = new ITCTerminalSettingItem();
        setting_e164.setLabel("E.164");
        setting_e164.setValue(gkParams.getE164());
        setting_e164.setType(MeetingTypes.FieldType.TEXT);
        items.add(setting_e164);

        // Audio input and output summaries appear only on MT03 and MT03B, matching the models that
        // get the editable audio category.
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03) || (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) {

            AvIoConfig avIoConfig = config.getAudioDevice();

            /**
             * Audio Input Device
             */
            MeetingTypes.AudioInput input = avIoConfig.getInType();

            ITCTerminalSettingItem setting_audio_input = new ITCTerminalSettingItem();
            setting_audio_input.setLabel(eLang == MeetingTypes.Language.CHINESE ? "音频输入设备" : "Audio input device");
            // Nested choice covering AUTO, MIC, USB and LINE; any other input type, such as
            // MIC_IN, shows an empty string.
            setting_audio_input.setValue(input == MeetingTypes.AudioInput.AUTO ? (eLang == MeetingTypes.Language.CHINESE ? "自动" : "Auto") : (input == MeetingTypes.AudioInput.MIC ? (eLang == MeetingTypes.Language.CHINESE ? "内置麦克风" : "Mic") : (input == MeetingTypes.AudioInput.USB ? "USB" : (input == MeetingTypes.AudioInput.LINE ? "Line-in" : ""))));
            setting_audio_input.setType(MeetingTypes.FieldType.TEXT);
            items.add(setting_audio_input);

            /**
             * Audio Output Device
             */
            ITCTerminalSettingItem setting_audio_output = new ITCTerminalSettingItem();
            setting_audio_output.setLabel(eLang == MeetingTypes.Language.CHINESE ? "音频输出设备" : "Audio output device");

            // Output summary joins the enabled outputs in a fixed order; for example HDMI1 and
            // Line-out enabled gives "HDMI1 + Line-out".
            StringBuilder audio_output_builder = new StringBuilder();

            if (avIoConfig.isHdmi1()) {
                audio_output_builder.append("HDMI1 + ");
            }

            if (avIoConfig.isHdmi2()) {
                audio_output_builder.append("HDMI2 + ");
            }

            if (avIoConfig.isUsb()) {
                audio_output_builder.append("USB + ");
            }

            if (avIoConfig.isLine()) {
                audio_output_builder.append("Line-out");
            }

            setting_audio_output.setValue(audio_output_builder.toString());
            setting_audio_output.setType(MeetingTypes.FieldType.TEXT);
            items.add(setting_audio_output);
        }

        /**
         * Version
         */
        ITCTerminalSettingItem setting_version = new ITCTerminalSettingItem();
        setting_version.setLabel(eLang == MeetingTypes.Language.CHINESE ? "版本信息" : "Version");
        // Version text comes from DeviceState.getStatusText() of the state passed in by
        // sendSettings.
        setting_version.setValue(state.getStatusText());
        setting_version.setType(MeetingTypes.FieldType.TEXT);
        items.add(setting_version);

        category.setItems(items);

        return category;
    }

    /**
     * Checkbox category for MT03 and MT03B. Each item reads one boolean from DeviceState or
     * DeviceConfig, and saveSettings writes the same field back through the matching setter, so
     * the read and write pairs must be changed together.
     */
    private ITCTerminalSettingsCategory buildOthersSettings(MeetingTypes.Language eLang, DeviceState state, DeviceConfig config) {

        ITCTerminalSettingsCategory category = new ITCTerminalSettingsCategory();
        category.setLabel(eLang == MeetingTypes.Language.CHINESE ? "其他设置" : "Others settings");
        category.setMode(MeetingTypes.SelectMode.SINGLE);

        ArrayList<ITCTerminalSettingItem> items = new ArrayList<>();

        /**
         * Flow Control
         */
        ITCTerminalSettingItem setting_flow_control = new ITCTerminalSettingItem();
        setting_flow_control.setLabel(eLang == MeetingTypes.Language.CHINESE ? "网络自适应" : "Flow control");
        setting_flow_control.setKey("othersFlowControl");
        // Flow control is carried by DeviceState's verified flag; the two resend items below use
        // the locked and push-enabled flags in the same way.
        setting_flow_control.setValue(state.isVerified() ? "1" : "0");
        setting_flow_control.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_flow_control);

        /**
         * Video Resend
         */
        ITCTerminalSettingItem setting_resend_video = new ITCTerminalSettingItem();
        setting_resend_video.setLabel(eLang == MeetingTypes.Language.CHINESE ? "视频智能重传" : "Video rtp over tcp");
        setting_resend_video.setKey("othersResendVideo");
        setting_resend_video.setValue(state.isLocked() ? "1" : "0");
        setting_resend_video.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_resend_video);

        /**
         * Audio Resend
         */
        ITCTerminalSettingItem setting_resend_audio = new ITCTerminalSettingItem();
        setting_resend_audio.setLabel(eLang == MeetingTypes.Language.CHINESE ? "音频智能重传" : "Audio rtp over tcp");
        setting_resend_audio.setKey("othersResendAudio");
        setting_resend_audio.setValue(state.isPushEnabled() ? "1" : "0");
        setting_resend_audio.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_resend_audio);

        /**
         * Audio 3A
         */
        ITCTerminalSettingItem setting_3a = new ITCTerminalSettingItem();
        setting_3a.setLabel(eLang == MeetingTypes.Language.CHINESE ? "音频3A" : "Audio 3A");
        setting_3a.setKey("othersAudio3A");
        // Audio 3A is the only item here that lives in DeviceConfig rather than DeviceState, and
        // saveSettings restores it with config.setAudio3A.
        setting_3a.setValue(config.getAudio3A() ? "1" : "0");
        setting_3a.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_3a);

        /**
         * Check Port
         */
        ITCTerminalSettingItem setting_check_port = new ITCTerminalSettingItem();
        setting_check_port.setLabel(eLang == MeetingTypes.Language.CHINESE ? "自动端口检测" : "Auto port check");
        setting_check_port.setKey("othersCheckPort");
        // Port check is carried by DeviceState's connected flag and H.245 tunnel by its visible
        // flag, written back by setConnected and setVisible.
        setting_check_port.setValue(state.isConnected() ? "1" : "0");
        setting_check_port.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_check_port);

        /**
         * H245 Tunnel
         */
        ITCTerminalSettingItem setting_H245Tunnel = new ITCTerminalSettingItem();
        setting_H245Tunnel.setLabel(eLang == MeetingTypes.Language.CHINESE ? "H.245隧道" : "H.245 tunnel");
        setting_H245Tunnel.setKey("othersH245Tunnel");
        setting_H245Tunnel.setValue(state.isVisible() ? "1" : "0");
        setting_H245Tunnel.setType(MeetingTypes.FieldType.CHECKBOX);
        items.add(setting_H245Tunnel);

        /**
         * End: Put Settings
         */
        category.setItems(items);

        return category;
    }

    /**
     * Answers a settings request: jSetting must hold a "language" field; "0" selects Chinese and
     * any other number English. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException, which this method does not catch. Only MT03, MT03B and MT06 answer at
     * all. The method can block for about a second while the network state is polled.
     */
    public void sendSettings(JSONObject jSetting) {

        if ((AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT03) &&
                (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT03B) &&
                (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06)) {
            return;
        }

        int languageId = Integer.parseInt(SystemUtils.getJsonString(jSetting, "language"));
        MeetingTypes.Language eLang = languageId == 0 ? MeetingTypes.Language.CHINESE : MeetingTypes.Language.ENGLISH;

        MeetingController controller = MeetingController.getInstance();
        // DeviceState and DeviceConfig are read once and shared by every builder, so all
        // categories describe the same snapshot.
        DeviceState state = controller.getLayoutInfo();
        DeviceConfig config = MeetingController.getInstance().getConfigFile();

        ITCTerminalSetting terminalSetting = new ITCTerminalSetting();
        // The message id is the controller's meeting id; the category list becomes the data field
        // of the serialised object.
        terminalSetting.setId(controller.getMeetingId());

        ArrayList<ITCTerminalSettingsCategory> settingsCategory = new ArrayList<>();

        // Category order in the sent list is basic, call, H.323, audio (MT03/MT03B), network (when
        // available), others (MT03/MT03B), then info. MT06 therefore receives basic, call, H.323,
        // optional network and info.
        settingsCategory.add(buildBasicSettings(eLang, state));
        settingsCategory.add(buildCallSettings(eLang, state, config));
        settingsCategory.add(buildH323Settings(eLang));

        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03) || (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) {
            settingsCategory.add(buildAudioSettings(eLang, config));
        }

        // Network is the only category that may be missing, because buildNetworkSettings returns
        // null for WiFi, a down link or no state.
        ITCTerminalSettingsCategory nsc = buildNetworkSettings(eLang);

        if (nsc != null) {
            settingsCategory.add(nsc);
        }

        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03) || (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) {
            settingsCategory.add(buildOthersSettings(eLang, state, config));
        }

        settingsCategory.add(buildInfoSettings(eLang, state, config));

        terminalSetting.setData(settingsCategory);

        // Gson serialises the whole tree, including items without keys and their option lists,
        // into one JSON string sent over the websocket.
        String strSend = new Gson().toJson(terminalSetting);

        controller.sendWebsocketMessage(strSend);
    }

    /**
     * Applies a page submission found under the "data" object of jData. It fills a new
     * DeviceConfig and DeviceState only with fields whose keys are present, sends network and
     * gatekeeper settings immediately, and at the end always calls applyConfig and setVideoLayout
     * with those objects. Each group sits in its own try block, so a bad value drops the rest of
     * that group while later groups are still saved.
     */
    public void saveSettings(JSONObject jData) {

        if ((AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT03) &&
                (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT03B) &&
                (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06)) {
            return;
        }

        MeetingController controller = MeetingController.getInstance();
        // Fresh objects rather than the controller's current ones: anything the submission leaves
        // out stays at whatever a new DeviceConfig or DeviceState holds.
        DeviceConfig config = new DeviceConfig();
        DeviceState state = new DeviceState();

        JSONObject jSetting = null;

        // A missing or non-object "data" raises JSONException; it is printed, jSetting stays null,
        // and the check below logs a failure and returns without applying anything.
        try {
            jSetting = jData.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jSetting == null) {
            SystemUtils.logDebug("保存设置失败");
            return;
        }

        try {

            if (jSetting.has("basicTerminalName")) {
                String basicTerminalName = SystemUtils.getJsonString(jSetting, "basicTerminalName");
                state.setDeviceId(basicTerminalName);
            }

            if (jSetting.has("basicLiveMode")) {
                String basicLiveMode = SystemUtils.getJsonString(jSetting, "basicLiveMode");
                // An index outside QualityMode's range throws here; the catch logs it, but a
                // terminal name already set above is kept.
                state.setMode(MeetingTypes.QualityMode.values()[Integer.parseInt(basicLiveMode)]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            SystemUtils.logDebug("基本设置保存失败");
        }

        try {

            if (jSetting.has("callAutoMute")) {
                String callAutoMute = SystemUtils.getJsonString(jSetting, "callAutoMute");
                // Checkbox keys are decoded by exact match, so "1" is true and "0", "true" or any
                // other string is false.
                state.setActive("1".equals(callAutoMute));
            }

            if (jSetting.has("callAnswerMode")) {
                String callAnswerMode = SystemUtils.getJsonString(jSetting, "callAnswerMode");
                // Answer mode, main device, bandwidth, aux style and aux output are passed on as
                // raw integers; a non-numeric string throws and skips every later key in this call
                // block.
                state.setState(Integer.parseInt(callAnswerMode));
            }

            if (jSetting.has("callVideoMainDevice")) {
                String callMainDevice = SystemUtils.getJsonString(jSetting, "callVideoMainDevice");
                config.setVideoMainDevice(Integer.parseInt(callMainDevice));
            }

            if (jSetting.has("callBandwidth")) {
                String callBandwidth = SystemUtils.getJsonString(jSetting, "callBandwidth");
                config.setBandwidth(Integer.parseInt(callBandwidth));
            }

            if (jSetting.has("callAuxStyle")) {
                String callAuxStyle = SystemUtils.getJsonString(jSetting, "callAuxStyle");
                config.setAuxStyle(Integer.parseInt(callAuxStyle));
            }

            if (jSetting.has("callAuxScreenOutput")) {
                String callAuxOutput = SystemUtils.getJsonString(jSetting, "callAuxScreenOutput");
                config.setAuxScreenOutput(Integer.parseInt(callAuxOutput));
            }

        } catch (Exception e) {
            e.printStackTrace();
            SystemUtils.logDebug("呼叫设置保存失败");
        }

        // Network settings are all-or-nothing: if any of the six keys is missing the block is
        // skipped and no ethernet parameters are sent, so a partial network form changes nothing.
        if (jSetting.has("networkDhcp") && jSetting.has("networkIp") && jSetting.has("networkMask") && jSetting.has("networkGateway") && jSetting.has("networkDns1") && jSetting.has("networkDns2")) {

            try {
                String dhcp = SystemUtils.getJsonString(jSetting, "networkDhcp");
                String networkIp = SystemUtils.getJsonString(jSetting, "networkIp");
                String networkMask = SystemUtils.getJsonString(jSetting, "networkMask");
                String networkGateway = SystemUtils.getJsonString(jSetting, "networkGateway");
                String networkDns1 = SystemUtils.getJsonString(jSetting, "networkDns1");
                String networkDns2 = SystemUtils.getJsonString(jSetting, "networkDns2");

                // Built from scratch, so fields not in the form, such as the MAC, keep
                // NetworkConfig's defaults when passed to sendEthernetParams.
                NetworkConfig networkConfig = new NetworkConfig();
                networkConfig.setDhcp("1".equals(dhcp));
                networkConfig.setIp(networkIp);
                networkConfig.setMask(networkMask);
                networkConfig.setGateway(networkGateway);
                networkConfig.setDns1(networkDns1);
                networkConfig.setDns2(networkDns2);

                controller.sendEthernetParams(networkConfig);

            } catch (Exception e) {
                e.printStackTrace();
                SystemUtils.logDebug("网络设置保存失败");
            }
        }

        // Gatekeeper settings also need all five keys; they then replace the controller's
        // gatekeeper parameters in one call.
        if (jSetting.has("gkEnable") && jSetting.has("gkAddress") && jSetting.has("gkE164") && jSetting.has("gkUser") && jSetting.has("gkPassword")) {

            try {

                String gkEnable = SystemUtils.getJsonString(jSetting, "gkEnable");
                String gkAddress = SystemUtils.getJsonString(jSetting, "gkAddress");
                String gkE164 = SystemUtils.getJsonString(jSetting, "gkE164");
                String gkUser = SystemUtils.getJsonString(jSetting, "gkUser");
                String gkPassword = SystemUtils.getJsonString(jSetting, "gkPassword");

                ITCGkParams gkParams = new ITCGkParams();
                gkParams.setEnable("1".equals(gkEnable));
                gkParams.setIp(gkAddress);
                gkParams.setE164(gkE164);
                gkParams.setName(gkUser);
                gkParams.setPassword(gkPassword);

                controller.setGkParams(gkParams);

            } catch (Exception e) {
                e.printStackTrace();
                SystemUtils.logDebug("GK设置保存失败");
            }
        }

        // Audio is saved only on MT03 or MT03B and only when all seven audio keys are present,
        // matching what buildAudioSettings sends.
        if (((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03) ||
                (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) &&
                jSetting.has("audioOutHdmi1") && jSetting.has("audioOutHdmi2") &&
                jSetting.has("audioOutUsb") && jSetting.has("audioOutLine") && jSetting.has("audioInType") &&
                jSetting.has("audioGainMic") && jSetting.has("audioGainLine")) {

            try {

                String audioOutHdmi1 = SystemUtils.getJsonString(jSetting, "audioOutHdmi1");
                String audioOutHdmi2 = SystemUtils.getJsonString(jSetting, "audioOutHdmi2");
                String audioOutUsb = SystemUtils.getJsonString(jSetting, "audioOutUsb");
                String audioOutLine = SystemUtils.getJsonString(jSetting, "audioOutLine");
                String audioInType = SystemUtils.getJsonString(jSetting, "audioInType");
                String audioGainMic = SystemUtils.getJsonString(jSetting, "audioGainMic");
                String audioGainLine = SystemUtils.getJsonString(jSetting, "audioGainLine");

                AvIoConfig avIoConfig = new AvIoConfig();
                avIoConfig.setHdmi1("1".equals(audioOutHdmi1));
                avIoConfig.setHdmi2("1".equals(audioOutHdmi2));
                avIoConfig.setUsb("1".equals(audioOutUsb));
                avIoConfig.setLine("1".equals(audioOutLine));
                // Unlike the gains, the input type is turned back into an AudioInput constant
                // here, so an out-of-range index throws and the audio device is not set on config.
                avIoConfig.setInType(MeetingTypes.AudioInput.values()[Integer.parseInt(audioInType)]);
                // Gains are stored as the option index, not the displayed figure: choosing the
                // "24" mic gain sends key "5" and stores 5.
                avIoConfig.setMicGain(Integer.parseInt(audioGainMic));
                avIoConfig.setLineGain(Integer.parseInt(audioGainLine));

                config.setAudioDevice(avIoConfig);

            } catch (Exception e) {
                e.printStackTrace();
                SystemUtils.logDebug("音频设备设置保存失败");
            }
        }

        // The "others" flags are read with JSONObject.getString behind has() checks and applied
        // one by one, so a failure part way keeps the flags already set.
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03) || (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B)) {

            try {

                if (jSetting.has("othersFlowControl")) {
                    String strFlowControl = jSetting.getString("othersFlowControl");
                    state.setVerified("1".equals(strFlowControl));
                }

                if (jSetting.has("othersResendVideo")) {
                    String strResendVideo = jSetting.getString("othersResendVideo");
                    state.setLocked("1".equals(strResendVideo));
                }

                if (jSetting.has("othersResendAudio")) {
                    String strResendAudio = jSetting.getString("othersResendAudio");
                    state.setPushEnabled("1".equals(strResendAudio));
                }

                if (jSetting.has("othersAudio3A")) {
                    String strAudio3A = jSetting.getString("othersAudio3A");
                    config.setAudio3A("1".equals(strAudio3A));
                }

                if (jSetting.has("othersCheckPort")) {
                    String strCheckPort = jSetting.getString("othersCheckPort");
                    state.setConnected("1".equals(strCheckPort));
                }

                if (jSetting.has("othersH245Tunnel")) {
                    String strH245Tunnel = jSetting.getString("othersH245Tunnel");
                    state.setVisible("1".equals(strH245Tunnel));
                }

            } catch (Exception e) {
                e.printStackTrace();
                SystemUtils.logDebug("其他设置保存失败");
            }

        }

        // Runs for every submission that got past the "data" check, even if every group failed, so
        // the controller always receives both objects.
        controller.applyConfig(config);
        // Applied after the config, with the DeviceState collected from the basic, call and other
        // settings.
        controller.setVideoLayout(state);
    }
}
