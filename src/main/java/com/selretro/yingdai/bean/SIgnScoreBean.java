package com.selretro.yingdai.bean;

/**
 * Points log entry (/api/sign/score); typelist "1" is a gain.
 */
public class SIgnScoreBean {
    public String memo;
    public String createtime;
    public String score;
    /**
     * Compared as text; a missing key leaves it null, not "1".
     */
    public String typelist;
}
