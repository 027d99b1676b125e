package com.selretro.yingdai.bean;

import java.util.List;

/**
 * Article (/api/index/service) with its linked services and comments. zan and shoucang are 1 when
 * the user liked or collected it. isNO marks a comment whose replies are expanded on screen.
 */
public class ConsultBean {
    public String id;
    public String title;
    public String name;
    public String image;
    public String createtime;
    public String content;
    public String read;
    public String comment_num;
    public String forward;
    public int zan;
    public int zan_num;
    public int shoucang;
    public int shoucang_num;
    public List<jsonBean> jsons;
    public List<CommentBean> comment;

    public static class jsonBean {
        public String info;
        public String service_id;
    }

    public static class CommentBean {
        public String id;
        public String avatar;
        public String username;
        public String content;
        public String createtime;
        public boolean isNO;
        public List<PComment> p_comment;
    }

    public static class PComment {
        public String id;
        public String avatar;
        public String username;
        public String words;
        public String createtime;
    }
}
