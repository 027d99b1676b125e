/*
 * Carries the details used to join or book a meeting: host, port, meeting id and password, the
 * user's identity and token, and the booking fields for name, times, passwords and members. Every
 * string field starts as an empty string rather than null, so a reader gets "" until a setter
 * runs. Setters store whatever they are given, null included.
 */
package app.model;

public class ConnectionInfo {
    private String host;
    /**
     * Kept as a string, so nothing here parses it or checks its range.
     */
    private String port;
    private String meetingId;
    private String meetingPassword;
    private String userName;
    private String userId;
    private String nickname;
    private String avatar;
    private String token;
    // 预约会议参数
    private String name = "";
    /**
     * Stored exactly as given; no time format is parsed, and nothing compares it with endTime.
     */
    private String startTime = "";
    private String endTime = "";
    private String chairmanPassword = "";
    private String livePassword = "";
    private String members = "";

    /**
     * Only the fields without an initializer are set here; the booking fields already default to
     * "" where they are declared.
     */
    public ConnectionInfo() {
        host = "";
        port = "";
        meetingId = "";
        meetingPassword = "";
        userName = "";
        userId = "";
        nickname = "";
        avatar = "";
        token = "";
    }

    public String getNickname() {
        return nickname;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    /**
     * Writes the same userId field as setUserId, so whichever of the two runs last decides the
     * stored value.
     */
    public void setUserIdAlt(String userIdAlt) {
        this.userId = userIdAlt;
    }

    public String getHost() {
        return host;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getMeetingPassword() {
        return meetingPassword;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingPassword(String meetingPassword) {
        this.meetingPassword = meetingPassword;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setChairmanPassword(String chairmanPassword) {
        this.chairmanPassword = chairmanPassword;
    }

    public void setLivePassword(String livePassword) {
        this.livePassword = livePassword;
    }

    /**
     * Member ids joined by ";".
     */
    public void setMembers(String members) {
        // Kept as one string; nothing here splits it or checks the ids.
        this.members = members;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getChairmanPassword() {
        return chairmanPassword;
    }

    public String getLivePassword() {
        return livePassword;
    }

    public String getMembers() {
        return members;
    }
}
