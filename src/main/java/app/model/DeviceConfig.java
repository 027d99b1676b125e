/*
 * Holds a device's saved settings as one Serializable object: server domain and ports, login
 * account and auto-login, video and audio sources, caption, camera, screen-saver, one-key, web
 * server and audio I/O sub-configs, plus UI options such as language, keyboard mode and volume.
 * Plain setters store what they are given. The enum-typed fields are set from int ordinals, which
 * the setter maps through that enum's values() array, and they are read back as enum constants.
 * Most fields are boxed types that stay null until set, so readers must treat null as "not
 * configured". toString flattens every instance field into one line of text.
 */
package app.model;

import java.io.Serializable;

import app.model.MeetingTypes.AudioSource;
import app.model.MeetingTypes.ConnectType;
import app.model.MeetingTypes.Resolution;
import app.model.MeetingTypes.CameraFacing;
import app.model.MeetingTypes.Language;
import app.model.MeetingTypes.SplitMode;
import app.model.MeetingTypes.InputSource;

public class DeviceConfig implements Serializable {
    /**
     * Fixed so that instances serialized earlier can still be read; changing it makes those older
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 226472158344903721L;
    /**
     * domain, account and password start as empty strings rather than null. A fresh object
     * therefore returns "" from their getters, and toString prints them as ''.
     */
    private String domain = "";
    /**
     * Boxed and null until setPort or setVcsPort is called, so auto-unboxing the getter result
     * into an int throws NullPointerException on an unconfigured object.
     */
    private Integer port;
    private Integer vcsPort;
    //自动登陆
    private Boolean autoLogin;
    private String account = "";
    private String password = "";


    //视频主设备
    private InputSource videoMainDevice;
    /**
     * Stored as a Resolution constant even though setBandwidth takes an int ordinal.
     */
    private Resolution bandwidth;
    //辅屏显示样式
    private ConnectType auxStyle;

    //字幕设置
    private CaptionConfig memberName;

    /**
     * banner and scroll use the same CaptionConfig type as memberName but are held as separate
     * references.
     */
    private CaptionConfig banner;
    private CaptionConfig scroll;
    //镜头转向
    private CameraFacing cameraDir;
    //静音
    private Boolean silence;

    //一键会议
    private RemoteConfig oneKey;

    private WebServerConfig web;

    //开启屏保
    private TimerConfig screenSave;

    //摄像头参数配置
    private ImageSettings cameraParams;

    //音量
    private Integer systemVolume;


    //开启AEC
    private Boolean audio3A;

    //AV输出
    private AudioSource auxScreenOutput;

    /**
     * Boxed Boolean like the other flags; null means setInversion was never called, which is not
     * the same as false.
     */
    private Boolean inversion;

    //镜像
    private Boolean mirror;

    //登陆信息提示
    private Boolean showTips;

    //user_input_data保存用户输入的信息
    private SignInfo userInput;

    //uid 设备号
    private String machineCode;
    //虚拟键盘模式
    private Boolean padMode;

    //辅流是否自动全屏
    private Boolean auxAutoFullScreen;

    //是否全屏发送
    private Boolean auxAutoSendFullScreen;

    //表情版本
    private Integer expressionVersion;

    //虚拟键盘高度
    private Integer softwareKeyboardHeight;

    //语言
    private Language language;

    //音频输入输出方式
    private AvIoConfig audioDevice;

    //VCS布局
    private SplitMode vcsLayoutMode;

    //音频辅流静音开关
    private Boolean auxAudio;

    /**
     * Leaves every field at its initializer: the three strings empty and all other fields null.
     */
    public DeviceConfig() {
    }

    /**
     * Like the other getters, returns the stored reference or null, with no default filled in.
     */
    public String getMachineCode() {
        return machineCode;
    }

    public CaptionConfig getMemberName() {
        return memberName;
    }

    public Boolean getMirror() {
        return mirror;
    }

    public RemoteConfig getOneKey() {
        return oneKey;
    }

    public Boolean getPadMode() {
        return padMode;
    }

    public String getPassword() {
        return password;
    }

    public Integer getPort() {
        return port;
    }

    public TimerConfig getScreenSave() {
        return screenSave;
    }

    public CaptionConfig getScroll() {
        return scroll;
    }

    public Boolean getShowTips() {
        return showTips;
    }

    public Boolean getSilence() {
        return silence;
    }

    public Integer getSoftwareKeyboardHeight() {
        return softwareKeyboardHeight;
    }

    public Integer getSystemVolume() {
        return systemVolume;
    }

    public SignInfo getUserInput() {
        return userInput;
    }

    public SplitMode getVcsLayoutMode() {
        return vcsLayoutMode;
    }

    public Integer getVcsPort() {
        return vcsPort;
    }

    public InputSource getVideoMainDevice() {
        return videoMainDevice;
    }

    public WebServerConfig getWeb() {
        return web;
    }

    /**
     * Keeps the caller's SignInfo reference, so later changes the caller makes to that object show
     * up here.
     */
    public void setUserInput(SignInfo userInput) {
        this.userInput = userInput;
    }

    public void setAuxScreenOutput(int output) {
        // The int is an AudioSource ordinal; out-of-range values throw
        // ArrayIndexOutOfBoundsException. The other int setters below follow the same rule for
        // their own enums.
        this.auxScreenOutput = AudioSource.values()[output];
    }


    public void setBanner(CaptionConfig banner) {
        this.banner = banner;
    }

    public void setAudioDevice(AvIoConfig audioDevice) {
        this.audioDevice = audioDevice;
    }

    public void setScreenSave(TimerConfig timer) {
        this.screenSave = timer;
    }

    public void setCameraParams(ImageSettings imageSettings) {
        this.cameraParams = imageSettings;
    }

    public void setWeb(WebServerConfig web) {
        this.web = web;
    }

    public void setOneKey(RemoteConfig oneKey) {
        this.oneKey = oneKey;
    }

    public void setAudio3A(Boolean audio3A) {
        this.audio3A = audio3A;
    }

    public void setExpressionVersion(Integer expressionVersion) {
        this.expressionVersion = expressionVersion;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setAutoLogin(Boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * No range check; any Integer, including null, is stored as given.
     */
    public void setPort(Integer port) {
        this.port = port;
    }

    public void setMemberName(CaptionConfig memberName) {
        this.memberName = memberName;
    }

    public void setAuxStyle(int style) {
        // Takes an ConnectType ordinal.
        this.auxStyle = ConnectType.values()[style];
    }


    public void setBandwidth(int bandwidth) {
        // Takes a Resolution ordinal.
        this.bandwidth = Resolution.values()[bandwidth];
    }

    public void setScroll(CaptionConfig scroll) {
        this.scroll = scroll;
    }

    public void setAuxAudio(Boolean auxAudio) {
        this.auxAudio = auxAudio;
    }

    public void setSoftwareKeyboardHeight(Integer softwareKeyboardHeight) {
        this.softwareKeyboardHeight = softwareKeyboardHeight;
    }

    public void setCameraDir(int dir) {
        // Takes a CameraFacing ordinal.
        this.cameraDir = CameraFacing.values()[dir];
    }

    public void setAuxAutoFullScreen(Boolean auxAutoFullScreen) {
        this.auxAutoFullScreen = auxAutoFullScreen;
    }

    /**
     * Stored unchecked; the class enforces no volume range.
     */
    public void setSystemVolume(Integer systemVolume) {
        this.systemVolume = systemVolume;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Takes a Language ordinal. Because the mapping follows declaration order, reordering Language
     * constants changes what previously stored ints mean.
     */
    public void setLanguage(int language) {
        this.language = Language.values()[language];
    }

    public void setAuxAutoSendFullScreen(Boolean auxAutoSendFullScreen) {
        this.auxAutoSendFullScreen = auxAutoSendFullScreen;
    }

    public void setVcsPort(Integer vcsPort) {
        this.vcsPort = vcsPort;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public void setVcsLayoutMode(int layoutMode) {
        // Takes a SplitMode ordinal.
        this.vcsLayoutMode = SplitMode.values()[layoutMode];
    }

    public void setInversion(Boolean inversion) {
        this.inversion = inversion;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getAudio3A() {
        return audio3A;
    }

    public void setVideoMainDevice(int videoMainDevice) {
        // Takes a InputSource ordinal.
        this.videoMainDevice = InputSource.values()[videoMainDevice];
    }


    public void setMirror(Boolean mirror) {
        this.mirror = mirror;
    }

    public AvIoConfig getAudioDevice() {
        return audioDevice;
    }

    public void setPadMode(Boolean padMode) {
        this.padMode = padMode;
    }

    public Boolean getAutoLogin() {
        return autoLogin;
    }

    /**
     * Stores the tips flag; null is accepted and kept.
     */
    public void setShowTips(Boolean boolean1) {
        this.showTips = boolean1;
    }

    public void setSilence(Boolean silence) {
        this.silence = silence;
    }

    public Boolean getAuxAudio() {
        return auxAudio;
    }

    public Boolean getAuxAutoFullScreen() {
        return auxAutoFullScreen;
    }

    public Boolean getAuxAutoSendFullScreen() {
        return auxAutoSendFullScreen;
    }

    public AudioSource getAuxScreenOutput() {
        return auxScreenOutput;
    }

    public ConnectType getAuxStyle() {
        return auxStyle;
    }

    public Resolution getBandwidth() {
        return bandwidth;
    }

    public CaptionConfig getBanner() {
        return banner;
    }


    @Override
    public String toString() {
        // Fields appear in declaration order. String fields are wrapped in single quotes, while
        // nested configs and enums print through their own toString, and a null value prints as
        // "null". userInput is printed under the label userInputData.
        return "ITCConfig{" +
                "domain='" + domain + '\'' +
                ", port=" + port +
                ", vcsPort=" + vcsPort +
                ", autoLogin=" + autoLogin +
                ", account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", videoMainDevice=" + videoMainDevice +
                ", bandwidth=" + bandwidth +
                ", auxStyle=" + auxStyle +
                ", memberName=" + memberName +
                ", banner=" + banner +
                ", scroll=" + scroll +
                ", cameraDir=" + cameraDir +
                ", silence=" + silence +
                ", oneKey=" + oneKey +
                ", web=" + web +
                ", screenSave=" + screenSave +
                ", cameraParams=" + cameraParams +
                ", systemVolume=" + systemVolume +
                ", audio3A=" + audio3A +
                ", auxScreenOutput=" + auxScreenOutput +
                ", inversion=" + inversion +
                ", mirror=" + mirror +
                ", showTips=" + showTips +
                ", userInputData=" + userInput +
                ", machineCode='" + machineCode + '\'' +
                ", padMode=" + padMode +
                ", auxAutoFullScreen=" + auxAutoFullScreen +
                ", auxAutoSendFullScreen=" + auxAutoSendFullScreen +
                ", expressionVersion=" + expressionVersion +
                ", softwareKeyboardHeight=" + softwareKeyboardHeight +
                ", language=" + language +
                ", audioDevice=" + audioDevice +
                ", vcsLayoutMode=" + vcsLayoutMode +
                ", auxAudio=" + auxAudio +
                '}';
    }

    /**
     * Returns null until setCameraDir has been called with an ordinal.
     */
    public CameraFacing getCameraDir() {
        return cameraDir;
    }

    public ImageSettings getCameraParams() {
        return cameraParams;
    }

    public String getDomain() {
        return domain;
    }

    public Integer getExpressionVersion() {
        return expressionVersion;
    }

    public Boolean getInversion() {
        return inversion;
    }

    /**
     * Null until setLanguage is called; after setLanguage(0) it returns Language.values()[0].
     */
    public Language getLanguage() {
        return language;
    }

}
