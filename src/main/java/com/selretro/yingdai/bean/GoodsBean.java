package com.selretro.yingdai.bean;

/**
 * Goods in a list (/api/index/goods, business_sel). Callers read it both as properties and
 * through getters.
 */
public class GoodsBean {
    /**
     * No setters. Gson writes these fields directly, and Kotlin reads getId() as id.
     */
    private String id;
    private String name;
    private String image;
    private String price;
    private String vipprice;
    private String sales;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getVipprice() {
        return vipprice;
    }

    public String getSales() {
        return sales;
    }
}
