/*
 * Plain data holder; money and sales are text, not numbers, and chaper lists the chapters, each of
 * which carries only a name.
 */
package com.selretro.yingdai.bean;

import java.util.List;

/**
 * Video course (/api/user/video, my_video, video_sel) with its chapters.
 */
public class CourseBean {
    public String id;
    public String name;
    public String image;
    public String money;
    public String sales;
    public String introduce;
    public String content;
    public List<ChaperBean> chaper;

    public static class ChaperBean {
        public String name;
    }
}
