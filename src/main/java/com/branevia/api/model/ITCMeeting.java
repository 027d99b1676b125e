/*
 * Models one meeting as listed to the user: identity, address and number, live address, times,
 * member counts, access type, status, remarks and password. Several setters derive other fields,
 * so call order matters. setAddress rewrites number, and setMt_id falls back to the address
 * already stored. setLiveAddress may turn on hasLive by asking MeetingController for the member
 * count. Access type and status are enum lookups by ordinal.
 */
package com.branevia.api.model;

import app.conference.MeetingController;
import app.constants.SystemUtils;
import app.model.MeetingTypes;

public class ITCMeeting {

    /**
     * 会议Id
     */
    private String mtId;

    /**
     * 会议地址（等同于Address）
     */
    private String address;

    /**
     * 会议名称
     */
    private String name;

    /**
     * 会议号码
     */
    private String number;

    /**
     * 直播地址
     */
    private String liveAddress;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

    /**
     * 在线成员
     */
    private int online;

    /**
     * 最大容量
     */
    private int capacity;

    /**
     * 会议类型（公开、私有）
     */
    private MeetingTypes.AccessType meetingType;

    /**
     * 会议状态（正在直播、录播）
     */
    private MeetingTypes.FileStatus status;

    /**
     * 会议备注
     */
    private String remarks;

    /**
     * 会议密码
     */
    private String password;

    /**
     * 是否有直播权限
     */
    private boolean hasLive = false;

    /**
     * 获取会议地址
     */
    public String getAddress() {
        return address;
    }

    /**
     * 获取最大容量
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * 获取结束时间
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * 获取直播地址
     */
    public String getLiveAddress() {
        return liveAddress;
    }

    /**
     * 获取会议类型（公开、私有）
     */
    public MeetingTypes.AccessType getMeetingType() {
        return meetingType;
    }

    /**
     * 获取会议ID
     */
    public String getMt_id() {
        return mtId;
    }

    /**
     * 获取会议名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取会议号码
     */
    public String getNumber() {
        return number;
    }

    /**
     * 获取在线成员
     */
    public int getOnline() {
        return online;
    }

    /**
     * 获取会议密码
     */
    public String getPassword() {
        return password;
    }

    /**
     * 获取会议备注
     */
    public String getRemarks() {
        return remarks;
    }

    /**
     * 获取开始时间
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * 获取会议状态（正在直播、录播）
     */
    public MeetingTypes.FileStatus getStatus() {
        return status;
    }

    /**
     * true表示有直播权限，false则无直播权限
     */
    public boolean isHasLive() {
        return hasLive;
    }

    /**
     * 设置会议地址
     */
    public void setAddress(String address) {
        this.address = address;
        // number is reset first, so a number set earlier is lost and stays empty if parsing fails;
        // call setNumber afterwards to override it.
        this.number = "";
        try {
            // Takes the part before "@", then the part after the first ":" if there is one:
            // "sip:8001@host" gives "8001", "8001@host" gives "8001", and "a:b:c@host" gives "b".
            String[] litera = address.split("@");
            String[] temp = litera[0].split(":");
            if (temp.length == 1) {
                this.number = litera[0];
            } else {
                this.number = temp[1];
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置最大容量
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /**
     * 设置结束时间
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * 设置直播地址
     */
    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
        //直播地址不为空且会议数大于等于400时拥有直播功能
        if (!SystemUtils.isEmpty(liveAddress) && MeetingController.getInstance().getMemberCount() >= 400) {
            this.hasLive = true;
        }
    }

    /**
     * 设置会议类型（公开、私有）
     */
    public void setMeetingType(int access) {
        // access is an ordinal into AccessType; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.meetingType = MeetingTypes.AccessType.values()[access];
    }

    /**
     * 设置会议ID
     * 会议id为空时使用会议地址代替会议id
     */
    public void setMt_id(String mtId) {
        this.mtId = mtId;
        // Run setAddress first: the fallback copies whatever address holds now, which is null
        // before it is set.
        if (SystemUtils.isEmpty(mtId)) {
            this.mtId = address;
        }
    }

    /**
     * 设置会议名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置会议号码
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * 设置在线成员
     */
    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * 设置会议密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 设置会议备注
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * 设置开始时间
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * 设置会议状态（正在直播、录播）
     */
    public void setStatus(int status) {
        // status is an ordinal into FileStatus; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.status = MeetingTypes.FileStatus.values()[status];
    }
}
