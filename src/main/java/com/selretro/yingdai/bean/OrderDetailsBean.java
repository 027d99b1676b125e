/*
 * Plain data holder for one order's details. Every value arrives as a String, amounts and status
 * included, and the delivery contact sits in the nested Address.
 */
package com.selretro.yingdai.bean;

/**
 * Order details (/api/index/order_good_sel) with its delivery address.
 */
public class OrderDetailsBean {
    public Address address;
    public String business_name;
    public String goods_name;
    public String goods_image;
    public String key;
    public String orderno;
    public String createtime;
    public String num;
    public String goods_money;
    public String price;
    public String coupon;
    public String status;
    public String type;

    public static class Address {
        public String name;
        public String mobile;
        public String address;
    }
}
