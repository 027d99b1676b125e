package com.selretro.yingdai.bean;

import java.util.List;

/**
 * Platform settings (/api/common/system): sign-in tips and rewards, VIP text and prices.
 */
public class SystemBean {
    public String tips;
    public String vipexplain;
    public List<continuousSignBean> continuous_sign;
    public List<priceBean> price;

    public static class continuousSignBean {
        public String couday;
        public String couname;
        public String couprice;
    }

    public static class priceBean {
        public String name;
        /**
         * Price as text, such as "9.9"; parse it before any arithmetic.
         */
        public String price;
    }
}
