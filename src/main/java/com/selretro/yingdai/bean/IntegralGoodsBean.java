package com.selretro.yingdai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Goods of the points shop (/api/index/goods_score); passed on in an Intent.
 */
public class IntegralGoodsBean implements Serializable {
    public String id;
    public String title;
    public String image;
    /**
     * Gson fills this with an ArrayList, which keeps the bean serializable for the Intent.
     */
    public List<String> images;
    public String score;
    public String content;
}
