/*
 * Plain holder for one partner's avatar and username, both Strings.
 */
package com.selretro.yingdai.bean;

/**
 * Partner (/api/index/partner).
 */
public class PartnerBean {
    public String avatar;
    public String username;
}
