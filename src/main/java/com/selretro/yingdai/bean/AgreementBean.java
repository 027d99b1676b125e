package com.selretro.yingdai.bean;

/**
 * Texts of the agreements (/api/common/agreement); AgreementActivity shows one of them by type.
 */
public class AgreementBean {
    /**
     * One field per agreement. A key missing from the answer stays null.
     */
    public String user_agreement;
    public String about_us;
    public String privacy_agreement;
    public String vip_agreement;
    public String business_agreement;
}
