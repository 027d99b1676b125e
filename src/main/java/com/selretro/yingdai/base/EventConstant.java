/*
 * Event codes as int constants, plus one String key. Codes that share a value cannot be told apart
 * by anything that compares them, so each value must stay unique.
 */
package com.selretro.yingdai.base;

public class EventConstant {
    //微信充值，支付结果接收接口
    public final static int query_order_status_by_wx=33;
    /**
     * The codes from 90001 to 90027 rise by one each, so a new code would take 90028. The code 33
     * above lies far outside this range.
     */
    public final static int positioning=90001;
    public final static int RefreshStart=90002;
    public final static int PersonalRefreshStart=90003;
    public final static int RefreshStartPay=90004;
    public final static int RefreshStartStop=90005;
    public final static int RefreshStartVIP=90006;
    public final static int RefreshStartSort=90007;
    public final static int RefreshStartOrderList=90008;
    public final static int RefreshStartPaySuccess=90009;
    public final static int RefreshStartGoldSuccess=90010;
    public final static int RefreshStartSortList=90011;
    public final static int RefreshStartVideoNewsNum=90012;
    public final static int RefreshStartMenu=90013;
    public final static int RefreshStartColorBlack=90014;
    public final static int RefreshStartColorWhite=90015;
    public final static int RefreshStartColorVideo=90016;
    public final static int RefreshStartAttention=90017;
    public final static int RefreshStartDelVideoWorks=90018;
    public final static int RefreshStartDelVideoLisk=90019;
    public final static int RefreshStartNews=90020;
    public final static int RefreshStartIsPay=90021;
    public final static int RefreshStartMute=90022;
    public final static int RefreshStartSetRoomPrice=90023;
    public final static int RefreshStartUnMute=90024;
    public final static int RefreshStartShielded=90025;
    public final static int RefreshStartUnShielded=90026;
    public final static int RefreshStartSF=90027;



    /**
     * A String rather than an int code, so it cannot be stored in an int eventType field.
     */
    public final static String SUANXIN="shuaxinOrder";
}
