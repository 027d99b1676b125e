package com.selretro.yingdai.bean;

/**
 * A day the user signed in (/api/sign/sign_data).
 */
public class SignBean {
    public int year;
    /**
     * Ints, unlike the other beans, so a missing key reads as 0.
     */
    public int month;
    public int day;
}
