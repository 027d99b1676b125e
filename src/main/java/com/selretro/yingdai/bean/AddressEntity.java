package com.selretro.yingdai.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Delivery address (/api/user/address). The JSON key "default" ("1" for the default address) is a
 * Java keyword, so it is held under another field name and read as getDefault() / default.
 */
public class AddressEntity {
    public String id;
    public String name;
    public String mobile;
    public String province;
    public String address;
    @SerializedName("default")
    private String isDefault;

    public String getDefault() {
        return isDefault;
    }
}
