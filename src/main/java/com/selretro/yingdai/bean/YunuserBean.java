package com.selretro.yingdai.bean;

/**
 * Meeting account (/api/index/yunuser).
 */
public class YunuserBean {
    /**
     * Both fields are text; a key missing from the reply stays null.
     */
    public String id;
    public String name;
}
