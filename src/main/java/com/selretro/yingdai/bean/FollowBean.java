package com.selretro.yingdai.bean;

/**
 * Followed user (/api/user/my_follow).
 */
public class FollowBean {
    /**
     * Either field is null when its key is missing.
     */
    public String avatar;
    public String username;
}
