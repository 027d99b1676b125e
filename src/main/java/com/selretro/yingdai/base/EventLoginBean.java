/*
 * Immutable record of an event type plus a login result's openid, image URL and nickname, all set
 * once through the constructor.
 */
package com.selretro.yingdai.base;

public class EventLoginBean {
    /**
     * None of the arguments are checked, so null values are stored as given.
     */
    public EventLoginBean(int eventType, String openid, String imgUrl, String nickname) {
        this.eventType = eventType;
        this.openid = openid;
        this.imgUrl = imgUrl;
        this.nickname = nickname;
    }

    private int eventType;
    private String openid;
    private String imgUrl;
    private String nickname;

    public int getEventType() {
        return eventType;
    }

    public String getOpenid() {
        return openid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getNickname() {
        return nickname;
    }
}
