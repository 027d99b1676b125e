package com.selretro.yingdai.bean;

/**
 * Collected goods (/api/user/my_collection) with the goods it points at.
 */
public class CollectBean {
    /**
     * Null when an entry has no relation_info, so guard before reading its fields.
     */
    public RelationInfo relation_info;

    public static class RelationInfo {
        public String id;
        public String name;
        public String image;
        public String price;
        public String sales;
    }
}
