/*
 * Plain holder for one after-sales request. Its goods, the request details and the delivery
 * contact each sit in their own nested class, and every value, status included, is a String.
 */
package com.selretro.yingdai.bean;

import java.util.List;

/**
 * After-sales request (/api/user/sales): status "1" pending, "2" rejected, "3" done.
 */
public class UserSalesBean {
    public String id;
    public String key;
    public String num;
    public String money;
    public String status;
    public Goods goods;
    public SalesInfo sales_info;
    public Address address;

    public static class Goods {
        public String name;
        public String image;
    }

    public static class SalesInfo {
        public String refund;
        public String reject;
        public String number;
        /**
         * This is the request's own money, separate from the order-level money field of the outer
         * class.
         */
        public String money;
        public String createtime;
        public List<String> images;
    }

    public static class Address {
        public String name;
        public String mobile;
        public String address;
    }
}
