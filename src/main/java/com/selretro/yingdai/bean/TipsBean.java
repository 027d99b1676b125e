package com.selretro.yingdai.bean;

/**
 * Tip (silk bag) in the list (/api/index/silk).
 */
public class TipsBean {
    /**
     * All fields are text; a key the list entry lacks stays null.
     */
    public String id;
    public String avatar;
    public String username;
    public String title;
    public String comment;
    public String collection;
}
