package com.selretro.yingdai.bean;

import java.util.List;

/**
 * Goods details (/api/index/goods_sel): its shop, pictures and specs. In each spec, key is the
 * name, value the price and answer the VIP price; vip "0" means the user pays value.
 */
public class GoodsDetailsBean {
    public String id;
    public String name;
    public String image;
    public List<String> images;
    public String price;
    public String vipprice;
    public String sales;
    public String content;
    public String collection;
    /**
     * vip is text: compare it with "0", not a number. For example, a spec with value "99" and
     * answer "79" costs 99 when vip is "0".
     */
    public String vip;
    public Business business;
    /**
     * Null when the JSON has no json key, so guard before listing specs.
     */
    public List<Spec> json;

    public static class Business {
        public String name;
        public String mobile;
        public String avatar;
        public String address;
    }

    public static class Spec {
        public String key;
        public String value;
        public String answer;
    }
}
