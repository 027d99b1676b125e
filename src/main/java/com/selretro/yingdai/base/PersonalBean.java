package com.selretro.yingdai.base;

import java.io.Serializable;

/**
 * A user's home page (/api/index/personal): profile and counts; passed on in an Intent to the
 * profile editor.
 */
public class PersonalBean implements Serializable {
    public String avatar;
    public String username;
    public String mobile;
    public String birthday;
    public String company;
    /**
     * Counts are held as Strings, so they need parsing before any arithmetic.
     */
    public String qaa;
    public String vision;
    public String fabulous;
    public String follow;
}
