package com.selretro.yingdai.bean;

/**
 * Video meeting room (/api/user/createmeeting, joinmeeting, meeting_sel): value2 the room number,
 * url the host, value3 the name, value9/value8 online count and capacity.
 */
public class VideoRoomBean {
    /**
     * All values are text; parse value8 and value9 before comparing them.
     */
    public String url;
    public String value2;
    public String value3;
    public String value8;
    public String value9;
}
