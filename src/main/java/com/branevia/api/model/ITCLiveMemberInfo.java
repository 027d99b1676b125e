/*
 * Holds one live-view member's name, number, id, meeting id, join state, speaking-request flag and
 * platform code. Every field is a plain value with a getter and a setter, and nothing is derived
 * or validated. Platform stays a raw int here, unlike ITCMember, which converts it to an enum by
 * ordinal.
 */
package com.branevia.api.model;

/**
 * 直播观看用户信息
 */
public class ITCLiveMemberInfo {
    private String name;//终端名称
    private String number;//终端号码
    private String id;//终端ID
    private String meetingId;//会议ID
    private boolean join;//是否在会场中“上下会”，join表示入会状态（上会），false表示离会（下会）
    /**
     * The explicit false matches the field default; setApply changes it independently of join.
     */
    private boolean apply = false;//true表示申请发言，false表示取消申请发言;默认false
    private int platform;//终端类型 TerminalType-》Platform

    public String getId() {
        return id;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getPlatform() {
        return platform;
    }

    public boolean isApply() {
        return apply;
    }

    public boolean isJoin() {
        return join;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
