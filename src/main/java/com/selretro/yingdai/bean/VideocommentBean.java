package com.selretro.yingdai.bean;

import java.util.List;

/**
 * Comment on a short video (/api/index/vision_comment) with its replies. isNO marks a comment
 * whose replies are expanded on screen.
 */
public class VideocommentBean {
    public String id;
    public String user_avatar;
    public String user_name;
    public String content;
    public String createtime;
    /**
     * Gson sets it only if the reply has an isNO key; otherwise it starts false.
     */
    public boolean isNO;
    public List<TwoComment> p_comment;

    public static class TwoComment {
        public String id;
        public String avatar;
        public String username;
        public String words;
        public String createtime;
    }
}
