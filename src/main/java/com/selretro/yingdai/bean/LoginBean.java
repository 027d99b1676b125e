package com.selretro.yingdai.bean;

/**
 * Answer of log-in, register, WeChat log-in and password reset: the session token, and the
 * user's numeric id, which LoginActivity stores as "openId" (the invite code).
 */
public class LoginBean {
    public String token;
    /**
     * A null user_id is stored by LoginActivity as "0".
     */
    public String user_id;
}
