package com.selretro.yingdai.bean;

/**
 * Shop in the shop list (/api/index/business).
 */
public class BusinessBean {
    /**
     * Field names are the JSON keys. Renaming one breaks parsing, since nothing here maps names.
     */
    public String id;
    public String name;
    public String avatar;
    public String address;
    public String category_id;
}
