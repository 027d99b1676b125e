package com.selretro.yingdai.bean;

/**
 * Cart row (/api/user/car_add). checked is the row's selection on screen only.
 */
public class CarAddBean {
    public String id;
    public String goods_id;
    public String goods_name;
    public String image;
    public String key;
    public String num;
    public String price;
    /**
     * Starts false for every parsed row unless the JSON carries checked.
     */
    public boolean checked;
}
