package com.selretro.yingdai.bean;

/**
 * Banner item (/api/index/banner): image path, and jump code with the id it opens.
 */
public class BannerBean {
    public String id;
    public String image;
    public String jump;
}
