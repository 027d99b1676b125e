package com.selretro.yingdai.bean;

/**
 * Wallet log entry (/api/user/user_money_log); type "1" is income.
 */
public class MoneyLogBean {
    public String memo;
    public String createtime;
    public String money;
    /**
     * Compare as a String, "1", not the number 1.
     */
    public String type;
}
