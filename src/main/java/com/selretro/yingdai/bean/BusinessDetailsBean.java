/*
 * Plain data holder; every field is a String except background, which is a list of strings.
 */
package com.selretro.yingdai.bean;

import java.util.List;

/**
 * Merchant's own shop figures (/api/user/business_details).
 */
public class BusinessDetailsBean {
    public String name;
    public String avatar;
    public String address;
    public List<String> background;
    public String sales;
    public String order;
    public String balance;
    public String today_money;
    public String today_order;
}
