package com.selretro.yingdai.bean;

import java.io.Serializable;

/**
 * Order in a list (/api/user/order_good, /api/order/business_order); passed on in an Intent.
 * status: "1" unpaid, "2" to ship, "3" to receive, "4" to review, "5" after-sales (sales is its
 * state); type "1" is a money order, else a points order.
 */
public class OrderBean implements Serializable {
    public String id;
    public String orderno;
    public String business_name;
    public String goods_name;
    public String image;
    public String key;
    public String num;
    public String money;
    public String status;
    public String type;
    public String sales;
}
