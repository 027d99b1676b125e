package com.selretro.yingdai.bean;

import java.util.List;

/**
 * Shop home page (/api/index/business_sel) with its goods; also the answer of a shop application.
 */
public class ShopBean {
    public String name;
    public String avatar;
    /**
     * Image addresses in the order sent; null, not empty, when the reply has no background list.
     */
    public List<String> background;
    public String createtime;
    public String introduction;
    public String mobile;
    public String address;
    public List<GoodsBean> goods;
}
