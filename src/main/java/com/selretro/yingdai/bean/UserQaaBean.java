/*
 * Plain holder for one question; even counts and flags like count and follow are Strings.
 */
package com.selretro.yingdai.bean;

/**
 * Question of the Q&A (/api/user/qaa).
 */
public class UserQaaBean {
    public String id;
    public String user_id;
    public String user_avatar;
    public String user_name;
    public String content;
    public String count;
    public String collection;
    public String follow;
}
