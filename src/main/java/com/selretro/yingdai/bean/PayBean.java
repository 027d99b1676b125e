package com.selretro.yingdai.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Payment order (/api/pay/index): alipay is the Alipay order string; the other fields make the
 * WeChat Pay request. The JSON key "package" is a Java keyword, so it is held as packageValue.
 */
public class PayBean {
    public String alipay;
    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * Renaming packageValue is harmless; the annotation, not the field name, ties it to the JSON
     * key.
     */
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
