package com.selretro.yingdai.bean;

/**
 * Credit score rules and the user's verification states (/api/common/jifen); a state "1"
 * means verified.
 */
public class CreditScoreBean {
    /**
     * All values are Strings. Compare states against "1"; any other value, including null, is not
     * verified.
     */
    public String credit_score;
    public String rela_name;
    public String education;
    public String train_wtsxy;
    public String occupation;
    public String realname;
    public String educ;
    public String train;
    public String occupa;
}
