package com.selretro.yingdai.bean;

/**
 * User coupon (/api/user/coupon); condition is the order amount it needs.
 */
public class CouponBean {
    public String id;
    public String name;
    public String money;
    /**
     * A Gson null here makes the adapter show "满元可用".
     */
    public String condition;
}
