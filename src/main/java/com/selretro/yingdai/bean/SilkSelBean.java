package com.selretro.yingdai.bean;

import java.util.List;

/**
 * Tip (silk bag) details (/api/index/silk_sel). payswitch "1" means it is paid content and pay
 * "1" that the user has paid; follow "1" that the user follows its author coveruser_id.
 */
public class SilkSelBean {
    public String avatar;
    public String username;
    public String follow;
    public String coveruser_id;
    public String title;
    public String content;
    public String payswitch;
    public String pay;
    public List<CommentBean> comment;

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
