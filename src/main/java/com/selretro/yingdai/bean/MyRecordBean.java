package com.selretro.yingdai.bean;

/**
 * Meeting or consult record (/api/user/my_record).
 */
public class MyRecordBean {
    public String number;
    public String title;
    /**
     * Shown as given by ZxRecordAdapter; no date parsing takes place.
     */
    public String starttime;
    public String username;
}
