package com.selretro.yingdai.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Category (/api/index/category, goods_category, category_goods). The JSON key "switch" ("1" opens
 * the category's goods) is a Java keyword, so it is read as getSwitch() / switch.
 */
public class TypeBean {
    public String id;
    public String name;
    public String image;
    @SerializedName("switch")
    private String switchValue;

    public String getSwitch() {
        return switchValue;
    }
}
