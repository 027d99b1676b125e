package com.selretro.yingdai.bean;

/**
 * The signed-in user's profile (/api/user/userinfo); business "1" means a merchant.
 */
public class UserBean {
    public String avatar;
    public String username;
    public String money;
    public String score;
    public String reputation;
    public String medal_grade;
    /**
     * Compare it with "1" as text; it is null when the key is absent.
     */
    public String business;
}
