/*
 * Mutable snapshot of a device's runtime status: online, ready, busy, locked, recording, paused
 * and similar flags, plus task state, quality mode, audio processing settings and a status text.
 * Each flag is a boxed Boolean that stays null until its setter runs, and the is-getters return
 * that Boolean as stored. Only two setters transform their input: setState, which drops
 * out-of-range ints, and setStatusText, which appends the device scale.
 */
package app.model;

import com.branevia.api.model.ITCAudio3A;

import app.constants.SystemUtils;
import app.model.MeetingTypes.AnswerMode2;
import app.model.MeetingTypes.QualityMode;

/**
 * 设备状态
 */
public class DeviceState {
    //在线 deviceonline
    private Boolean online;
    //准备就绪 deviceready
    private Boolean ready;
    // 任务状态 currentTask
    private AnswerMode2 state;
    //设备id  deviceid
    private String deviceId;
    //设备使能
    private Boolean enabled;
    //锁的状态
    private Boolean locked;
    /**
     * Never holds the raw text passed in; setStatusText always stores it with the scale suffix
     * attached.
     */
    private String statusText;
    //是否开启多流  pushmulticameraenable
    private Boolean pushEnabled;
    //任务是否可用
    private Boolean active;
    //繁忙 devicebusy
    private Boolean busy;
    //是否recording
    private Boolean recording;
    private Boolean connected;
    //是否通过认证 devicelogin
    private Boolean verified;
    private Boolean visible;

    //录播模式
    private QualityMode mode;
    /**
     * Holds an audio processing settings object from an external API package, stored by reference.
     */
    private ITCAudio3A audio3A;
    //录播暂停 devicerecordstatuspause
    private Boolean paused;

    public AnswerMode2 getState() {
        return state;
    }

    /**
     * Accepts only 0 to 3; other values return early and keep the previous state. For example,
     * setState(2) stores AnswerMode2.values()[2], while setState(-1) or setState(4) change
     * nothing.
     */
    public void setState(int nState) {
        if (nState < 0)
            return;

        if (nState > 3)
            return;

        // Assumes AnswerMode2 has at least four constants.
        this.state = AnswerMode2.values()[nState];
    }

    public void setMode(QualityMode mode) {
        this.mode = mode;
    }

    public void setAudio3A(ITCAudio3A audio3A) {
        this.audio3A = audio3A;
    }

    public void setPushEnabled(Boolean enabled) {
        this.pushEnabled = enabled;
    }

    public void setDeviceId(String device) {
        this.deviceId = device;
    }

    public ITCAudio3A getAudio3A() {
        return audio3A;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setStatusText(String statusText) {
        // Appends the current device scale in parentheses. A text of "Idle" becomes "Idle(" +
        // scale + ")", and a null argument becomes "null(...)" through string concatenation.
        this.statusText = statusText + "(" + SystemUtils.getDeviceScale() + ")";
    }

    /**
     * Returns the boxed value, which is null before setPushEnabled; using it directly in an if
     * condition would throw NullPointerException.
     */
    public Boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public Boolean isActive() {
        return active;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Boolean isConnected() {
        return connected;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }

    public Boolean isOnline() {
        return online;
    }

    public void setBusy(Boolean busy) {
        this.busy = busy;
    }

    public Boolean isReady() {
        return ready;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public Boolean isBusy() {
        return busy;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean isVerified() {
        return verified;
    }

    public void setRecording(Boolean recording) {
        this.recording = recording;
    }

    public Boolean isVisible() {
        return visible;
    }

    public void setPaused(Boolean paused) {
        this.paused = paused;
    }

    public Boolean isRecording() {
        return recording;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public QualityMode getMode() {
        return mode;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public Boolean isPaused() {
        return paused;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getStatusText() {
        return statusText;
    }

    public Boolean isLocked() {
        return locked;
    }
}
