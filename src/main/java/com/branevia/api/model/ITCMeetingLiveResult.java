/*
 * Carries a live-meeting result: a code, the meeting's id, number, address and password, the live
 * address and password, and the access type. Fields are stored as given. The fixed
 * serialVersionUID keeps Java serialization accepting instances as long as the fields stay
 * compatible.
 */
package com.branevia.api.model;

import app.model.MeetingTypes;

import java.io.Serializable;

public class ITCMeetingLiveResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;//合法性

    private String meetingId;//会议id信息
    private String meetingNumber;//会议号码
    private String meetingAddress;//会议地址
    private String meetingPassword;//会议密码
    private String liveAddress;//直播地址
    private String livePassword;//直播密码

    /**
     * Defaults to PRIVATE, so a result whose type is never set reads as private.
     */
    private MeetingTypes.AccessType meetingType = MeetingTypes.AccessType.PRIVATE;//会议类型

    public int getCode() {
        return code;
    }

    public String getLiveAddress() {
        return liveAddress;
    }

    public String getLivePassword() {
        return livePassword;
    }

    public String getMeetingAddress() {
        return meetingAddress;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public String getMeetingPassword() {
        return meetingPassword;
    }

    public MeetingTypes.AccessType getMeetingType() {
        return meetingType;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
    }

    public void setLivePassword(String livePassword) {
        this.livePassword = livePassword;
    }

    public void setMeetingAddress(String meetingAddress) {
        this.meetingAddress = meetingAddress;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public void setMeetingPassword(String meetingPassword) {
        this.meetingPassword = meetingPassword;
    }

    public void setMeetingType(int access) {
        // Unlike ITCMeeting's ordinal lookup, only 0 means PRIVATE here, and every other value,
        // out-of-range ones included, means PUBLIC, so this setter never throws.
        this.meetingType = access == 0 ? MeetingTypes.AccessType.PRIVATE : MeetingTypes.AccessType.PUBLIC;
    }
}
