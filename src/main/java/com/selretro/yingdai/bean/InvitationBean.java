package com.selretro.yingdai.bean;

/**
 * Invitation page texts (/api/index/invitation) and the user's invitation figures
 * (/api/user/invitation).
 */
public class InvitationBean {
    /**
     * One bean serves two answers, so fields the current answer lacks stay null.
     */
    public String invitation;
    public String coupon_money;
    public String coupon_name;
    public String coupon_explain;
    public String recommend;
    public String count;
    public String hymoney;
    public String mymoney;
}
