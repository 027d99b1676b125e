package com.selretro.yingdai.bean;

import java.io.Serializable;

/**
 * A goods line to check out, built on the device from a cart row or the spec dialog and passed on
 * in an Intent.
 */
public class GoodsOrderBean implements Serializable {
    public String goods_id;
    public String goods_name;
    /**
     * imge is spelled this way throughout. Renaming it changes the serialized form that is read
     * back from the Intent.
     */
    public String imge;
    public String price;
    public String key;
    public int num;

    /**
     * Nothing is checked here. num may be 0 or negative and the price may be null, as callers pass
     * them.
     */
    public GoodsOrderBean(String goods_id, String goods_name, String imge, String price, String key,
                          int num) {
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.imge = imge;
        this.price = price;
        this.key = key;
        this.num = num;
    }
}
