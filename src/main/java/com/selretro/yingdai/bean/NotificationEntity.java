package com.selretro.yingdai.bean;

/**
 * Home pop-up notice (/api/index/popup).
 */
public class NotificationEntity {
    /**
     * Gson fills both fields by name; a key missing from the JSON stays null.
     */
    public String image;
    public String content;
}
