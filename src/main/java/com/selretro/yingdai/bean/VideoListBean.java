/*
 * Holds one short video and its linked goods in private fields read through getters. Setters exist
 * only for collection, follow and the two counts, so a screen can update those values on the same
 * object in place while the rest stay as read from the reply. The class and its nested Goods
 * implement Serializable, so the whole object can travel as an Intent extra.
 */
package com.selretro.yingdai.bean;

import java.io.Serializable;

/**
 * Short video (/api/index/vision, /api/user/my_release) with its linked goods; passed on in an
 * Intent. collection and follow are "1" when the user collected the video or follows its author.
 * Callers read it both as properties and through getters.
 */
public class VideoListBean implements Serializable {
    private String id;
    private String user_id;
    private String user;
    private String title;
    private String content;
    private String file;
    private String image;
    private String count;
    private String fabulous;
    private String collection;
    private String follow;
    /**
     * The two counts are ints, unlike the String count and fabulous, so callers can do arithmetic
     * on them directly.
     */
    private int collection_count;
    private int comment_count;
    private Goods goods;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser() {
        return user;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getFile() {
        return file;
    }

    public String getImage() {
        return image;
    }

    public String getCount() {
        return count;
    }

    public String getFabulous() {
        return fabulous;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * Takes the new flag value as a String, in the same form as the reply sends it.
     */
    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public int getCollection_count() {
        return collection_count;
    }

    /**
     * Takes the new total, not a change, so the caller works out the updated count itself.
     */
    public void setCollection_count(int collection_count) {
        this.collection_count = collection_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public Goods getGoods() {
        return goods;
    }

    /**
     * Goods must stay Serializable, since it is written together with the outer object when that
     * is passed in an Intent.
     */
    public static class Goods implements Serializable {
        private String id;
        private String name;
        private String image;
        private String price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getPrice() {
            return price;
        }
    }
}
