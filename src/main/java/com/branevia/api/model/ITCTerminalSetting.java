/*
 * Root of a terminal settings tree: an id, a type and a list of ITCTerminalSettingsCategory, each
 * holding ITCTerminalSettingItem entries with their own key and value. The public constants are
 * setting keys grouped by prefix: network, others, basic, call, gk and audio. Each value is the
 * constant's name in lower camel case, for example GK_E164 is "gkE164".
 */
package com.branevia.api.model;

import java.util.List;

/**
 * 终端信息(单元)
 * 注意：type类型默认为20000
 */
public class ITCTerminalSetting {

    /**
     * Network keys come in two blocks; the DHCP, IP and mask keys are declared further down, after
     * the audio keys.
     */
    public static final String NETWORK_GATEWAY = "networkGateway";
    public static final String NETWORK_DNS1 = "networkDns1";
    public static final String NETWORK_DNS2 = "networkDns2";

    public static final String OTHERS_FLOW_CONTROL = "othersFlowControl";
    public static final String OTHERS_RESEND_VIDEO = "othersResendVideo";
    public static final String OTHERS_RESEND_AUDIO = "othersResendAudio";
    public static final String OTHERS_AUDIO3A = "othersAudio3A";
    public static final String OTHERS_CHECK_PORT = "othersCheckPort";
    public static final String OTHERS_H245_TUNNEL = "othersH245Tunnel";


    public static final String BASIC_TERMINAL_NAME = "basicTerminalName";
    public static final String BASIC_LIVE_MODE = "basicLiveMode";

    public static final String CALL_AUTO_MUTE = "callAutoMute";
    public static final String CALL_ANSWER_MODE = "callAnswerMode";
    public static final String CALL_VIDEO_MAIN_DEVICE = "callVideoMainDevice";
    public static final String CALL_BANDWIDTH = "callBandwidth";
    public static final String CALL_AUX_STYLE = "callAuxStyle";
    public static final String CALL_AUX_SCREEN_OUTPUT = "callAuxScreenOutput";

    public static final String GK_ENABLE = "gkEnable";
    public static final String GK_ADDRESS = "gkAddress";
    public static final String GK_E164 = "gkE164";
    public static final String GK_USER = "gkUser";
    public static final String GK_PASSWORD = "gkPassword";

    public static final String AUDIO_OUT_HDMI1 = "audioOutHdmi1";
    public static final String AUDIO_OUT_HDMI2 = "audioOutHdmi2";
    public static final String AUDIO_OUT_USB = "audioOutUsb";
    public static final String AUDIO_OUT_LINE = "audioOutLine";
    public static final String AUDIO_IN_TYPE = "audioInType";
    public static final String AUDIO_GAIN_MIC = "audioGainMic";
    public static final String AUDIO_GAIN_LINE = "audioGainLine";

    /**
     * These belong with the gateway and DNS keys declared at the top of the class.
     */
    public static final String NETWORK_DHCP = "networkDhcp";
    public static final String NETWORK_IP = "networkIp";
    public static final String NETWORK_MASK = "networkMask";

    private String id;//ID
    private int type = 20000;//默认20000
    /**
     * Null until setData is called. The list is not copied, so the setter's caller and every
     * getter share one list, and changes through any of them show in all.
     */
    private List<ITCTerminalSettingsCategory> data;//类别列表

    public List<ITCTerminalSettingsCategory> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setData(List<ITCTerminalSettingsCategory> category) {
        this.data = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
