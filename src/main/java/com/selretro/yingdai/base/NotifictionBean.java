package com.selretro.yingdai.base;

import java.io.Serializable;

/**
 * System message (/api/index/notification); passed on in an Intent to its details screen.
 */
public class NotifictionBean implements Serializable {
    /**
     * All fields are Strings, which keeps the Intent extra serializable.
     */
    public String title;
    public String content;
    public String createtime;
}
