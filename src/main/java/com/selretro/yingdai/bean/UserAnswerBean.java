package com.selretro.yingdai.bean;

import java.util.List;

/**
 * Answer to a question (/api/user/answer) with its replies. isNO marks an answer whose replies are
 * expanded on screen.
 */
public class UserAnswerBean {
    public String id;
    public String user_avatar;
    public String user_name;
    public String content;
    public String createtime;
    /**
     * Gson sets it only when the reply has an isNO key; otherwise it starts false, with the
     * replies collapsed.
     */
    public boolean isNO;
    public List<PComment> p_comment;

    public static class PComment {
        public String id;
        public String avatar;
        public String username;
        public String words;
        public String createtime;
    }
}
