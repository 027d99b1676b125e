/*
 * Computes screen positions and sizes for the conference video windows and places divider lines
 * between them. The constructor collects four divider views with findDividerLines. setupVideoSlots
 * builds five view holders, the local preview first and four layout slots after it, and hands them
 * to the controller. applyLayout hides every divider and resets every window to a 2x2 placement at
 * the origin. It then writes new WindowParams only into the windows the chosen layout uses: window
 * 1 for the single view, and windows 1-2, 1-3 or 1-4 for the others. Geometry comes from the video
 * area bounds and, in some branches, from the display size.
 */
package app.conference.ui2;

import app.conference2.ConferenceEventHandler;
import app.constants.SystemUtils;
import app.model.Bounds;
import app.model.MeetingInfo;
import app.model.MeetingTypes.SourceType;
import app.model.MeetingTypes.VcsLayout;
import app.model.ScreenSize;
import app.model.VideoViewHolder;
import app.model.VideoWindow;
import app.model.WindowParams;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.activity.VcsActivity;
import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>入会视频布局功能封装。</b>
 */
public class VideoLayout extends ConferenceEventHandler
{
    /**
     * Constructor.
     * 
     * @param vcsActivity containing activity.
     */
    public VideoLayout(VcsActivity vcsActivity)
    {
        super(vcsActivity);
        // Runs in the constructor so that dividerLines is filled before any applyLayout call,
        // which hides the lines first.
        findDividerLines();
    }
    
    /**
     * 布局应用UI适配，设置每个SurfaceView的宽高位置参数。
     * 
     * @param videoWindows the list of all VideoWindows.
     * @param layout current VcsLayout.
     * @param barState bar state; the fitted single-view layout is only used when 0.
     */
    public synchronized void applyLayout(List<VideoWindow> videoWindows,
            VcsLayout layout, int barState)
    {
        // Lines are hidden even when videoWindows is null, so a null list clears the dividers but
        // leaves the windows untouched.
        for (View l : dividerLines)
            l.setVisibility(View.GONE);
        
        if (null == videoWindows)
            return;
        
        // 先重置所有窗口参数。
        for (VideoWindow uv : videoWindows)
        {
            // Every window gets this placement, including index 0, which no branch below changes.
            // Windows the chosen layout skips keep it, and so do all windows when the layout
            // matches none of the branches below.
            WindowParams wp = new WindowParams();
            wp.setX(0);
            wp.setY(0);
            wp.setWidth(2);
            wp.setHeight(2);
            wp.setMinX(0);
            wp.setMaxX(0);
            wp.setMinY(0);
            wp.setMaxY(0);
            uv.setWindowParams(wp);
        }
        
        // videoWidth and videoHigh come from the width and height of the video area, and the
        // offsets offsetX and offsetY from its x and y. The offsets are added to window positions in
        // the fallback single view, LAYOUT3 and LAYOUT4.
        Bounds bounds = SystemUtils.getScreenSize(activity);
        // Width and height stay doubles so the half and quarter splits below keep their fractions
        // until each one is cast to int or float.
        double videoWidth = bounds.getWidth(), videoHigh = bounds.getHeight();
        int offsetX = (int) bounds.getX(), offsetY = (int) bounds.getY();
        // Single view places only window 1, so the list must hold at least two entries.
        if (layout == VcsLayout.LAYOUT0)// 单画面。
        {
            boolean isHideAux = false;
            int videoViewWidth = 0;
            int videoViewHigh = 0;
            
            // getVideoSize gives the source video dimensions. A zero width or height forces the
            // fallback below, which also keeps the fitting code from dividing by zero.
            ScreenSize videoSize = controller.getVideoSize();
            videoViewWidth = videoSize.getWidth();// 计算视频宽度。
            videoViewHigh = videoSize.getHeight();// 计算视频高度。
            
            VideoWindow videoView = videoWindows.get(1);
            // The fitted, aspect-keeping placement needs barState 0 and a non-zero video size. It
            // also needs either controller.isReady() to be true, or a non-muted call showing an
            // AUX source in window 1. Otherwise the window fills the video area.
            if (0 == barState && videoViewWidth != 0 && videoViewHigh != 0)
            {
                if (controller.isReady())
                    isHideAux = true;
                else
                {
                    MeetingInfo ms = controller.getCurrentCall();
                    if (ms != null && !ms.isMuted())
                    {
                        if (videoView.getState() == SourceType.AUX)
                            isHideAux = true;
                    }
                }
            }
            if (isHideAux)
            {
                // Fitting uses the full display size from getDisplayInfo rather than the video
                // area bounds, and it ignores the offsets.
                double videoX = 0, videoY = 0;
                ScreenSize diplayScreenSize = SystemUtils
                        .getDisplayInfo(activity); // 获取当前屏幕宽、高。
                videoX = diplayScreenSize.getWidth();
                videoY = diplayScreenSize.getHeight();
                
                int videoViewX = 0;
                int videoViewY = 0;
                int videoViewWidth1 = 0;
                int videoViewHigh1 = 0;
                // Portrait video fits the display height and scales the width. For example, a
                // 720x1280 video on a 1920x1080 display gives height 1080 and width 720*1080/1280
                // = 607 by integer division, so x = (1920-607)/2 = 656. If the width would exceed
                // the display, x becomes 0 and the width is set to the display width, so the
                // aspect ratio is no longer kept.
                if (videoViewWidth < videoViewHigh)// 竖向视频。
                {
                    // 先按屏幕高度铺满，算出宽度，超出屏幕则改用屏幕宽度。
                    videoViewHigh1 = (int) videoY;
                    videoViewWidth1 = videoViewWidth * videoViewHigh1
                            / videoViewHigh;
                    videoViewX = (int) ((videoX - videoViewWidth1) / 2.0);
                    if (videoViewX < 0)
                    {
                        videoViewX = 0;
                        videoViewWidth1 = (int) videoX;
                    }
                }
                else if (videoX > videoY) // 横屏。
                {
                    // 先按屏幕高度铺满，算出宽度，超出屏幕则改用屏幕宽度。
                    videoViewHigh1 = (int) videoY;
                    // Landscape or square video on a landscape display also fits the height. For
                    // example, a 1280x720 video on a 2340x1080 display gives width 1280*1080/720 =
                    // 1920, so x = (2340-1920)/2 = 210. The same width clamp applies.
                    videoViewWidth1 = videoViewWidth * videoViewHigh1
                            / videoViewHigh;
                    videoViewX = (int) ((videoX - videoViewWidth1) / 2.0);
                    if (videoViewX < 0)
                    {
                        videoViewX = 0;
                        videoViewWidth1 = (int) videoX;
                    }
                }
                else
                // 竖屏或方屏。
                {
                    // 先按屏幕宽度铺满，算出高度，超出屏幕则改用屏幕高度。
                    videoViewWidth1 = (int) videoX;
                    // Landscape or square video on a portrait or square display fits the width
                    // instead. For example, a 1280x720 video on a 1080x1920 display gives height
                    // 720*1080/1280 = 607, so y = (1920-607)/2 = 656. The height is set to the
                    // display height when it would overflow.
                    videoViewHigh1 = videoViewHigh * videoViewWidth1
                            / videoViewWidth;
                    videoViewY = (int) ((videoY - videoViewHigh1) / 2.0);
                    if (videoViewY < 0)
                    {
                        videoViewY = 0;
                        videoViewHigh1 = (int) videoY;
                    }
                }
                
                WindowParams vp1 = new WindowParams();
                vp1.setX(videoViewX);
                vp1.setY(videoViewY);
                vp1.setWidth(videoViewWidth1);
                vp1.setHeight(videoViewHigh1);
                // In this case the bounds span the whole display, starting at 0 on both axes.
                vp1.setMinX(0);
                vp1.setMaxX(videoX);
                vp1.setMinY(0);
                vp1.setMaxY(videoY);
                videoView.setWindowParams(vp1);
            }
            else
            {
                // Fallback: window 1 covers the whole video area at its offsets.
                WindowParams vp1 = new WindowParams();
                vp1.setX(offsetX);
                vp1.setY(offsetY);
                vp1.setWidth((int) videoWidth);
                vp1.setHeight((int) videoHigh);
                vp1.setMinX(offsetX);
                vp1.setMaxX(videoWidth);
                vp1.setMinY(offsetY);
                vp1.setMaxY(offsetY + videoHigh);
                videoView.setWindowParams(vp1);
            }
        }
        else if (layout == VcsLayout.LAYOUT2)// 两画面。
        {
            WindowParams vp1;
            WindowParams vp2;
            View line1;
            
            // With no offsets, each window is half the area wide and half the area high, centred
            // vertically. For a 1920x1080 area both windows are 960x540 at y = 270, one at x = 0
            // and one at x = 960. The divider sits at x = 960 and is 540 px tall.
            if (offsetY == 0 && offsetX == 0)
            {
                vp1 = new WindowParams();
                vp1.setX(0);
                vp1.setY((float) (videoHigh * 0.25));
                vp1.setWidth((int) (videoWidth * 0.5));
                vp1.setHeight((int) (videoHigh * 0.5));
                vp1.setMinX(0);
                vp1.setMaxX(videoWidth * 0.5);
                vp1.setMinY(videoHigh * 0.25);
                vp1.setMaxY(videoHigh * 0.25 + videoHigh);
                VideoWindow uv_v = videoWindows.get(1);
                uv_v.setWindowParams(vp1);
                
                vp2 = new WindowParams();
                // offsetX is 0 in this branch, so the second view starts at the middle.
                vp2.setX((float) (videoWidth * 0.5) + offsetX);
                vp2.setY((float) (videoHigh * 0.25));
                vp2.setWidth((int) (videoWidth * 0.5));
                vp2.setHeight((int) (videoHigh * 0.5));
                vp2.setMinX(videoWidth * 0.5);
                vp2.setMaxX(videoWidth * 0.5 + videoWidth);
                vp2.setMinY(videoHigh * 0.25);
                vp2.setMaxY(videoHigh * 0.25 + videoHigh);
                VideoWindow uv_v2 = videoWindows.get(2);
                uv_v2.setWindowParams(vp2);
                
                // view_line view竖线。
                line1 = dividerLines.get(0);
                int line1W;
                line1W = (int) (videoWidth * 0.5);
                line1.setX(line1W);
                line1.setY((float) (videoHigh * 0.25));
                RelativeLayout.LayoutParams line2LP = new RelativeLayout.LayoutParams(
                        SystemUtils.dpToPx(activity, 1.0F),
                        (int) (videoHigh * 0.5));
                line1.setLayoutParams(line2LP);
                line1.setVisibility(View.VISIBLE);
                
            }
            else if (offsetY == 0)
            {
                // With only a horizontal offset, the widths come from the display width instead of
                // the area width. Each window takes half of it with a 16:10 ratio, and the pair is
                // centred vertically in the area height, with offsetX not added. With display
                // width 1920 and area height 1080, each window is 960x600 at y = (1080-600)/2 =
                // 240.
                double width2Dp;
                
                double videoWidthdip = SystemUtils.getDisplayInfo(activity)
                        .getWidth();
                width2Dp = videoWidthdip * 1.0;
                
                // 每个画面宽为半屏，宽高比 16:10。
                double high2Dp = 10.0 * width2Dp / 2.0 / 16.0;
                int btf_without = (int) ((videoHigh - high2Dp) / 2.0);
                vp1 = new WindowParams();
                vp1.setX(0);
                vp1.setY(btf_without);
                vp1.setWidth((int) (width2Dp * 0.5));
                vp1.setHeight((int) (high2Dp));
                vp1.setMinX(0);
                vp1.setMaxX(width2Dp * 0.5);
                vp1.setMinY(btf_without);
                vp1.setMaxY(btf_without + high2Dp);
                VideoWindow uv_v = videoWindows.get(1);
                uv_v.setWindowParams(vp1);
                
                vp2 = new WindowParams();
                vp2.setX((float) (width2Dp * 0.5));
                vp2.setY(btf_without);
                vp2.setWidth((int) (width2Dp * 0.5));
                vp2.setHeight((int) (high2Dp));
                vp2.setMinX(width2Dp * 0.5);
                vp2.setMaxX(width2Dp * 0.5 + width2Dp);
                vp2.setMinY(btf_without);
                vp2.setMaxY(btf_without + high2Dp);
                VideoWindow uv_v2 = videoWindows.get(2);
                uv_v2.setWindowParams(vp2);
                
                // view_line view竖线。
                line1 = dividerLines.get(0);
                int line1W;
                line1W = (int) (width2Dp * 0.5);
                line1.setX(line1W);
                line1.setY(btf_without);
                RelativeLayout.LayoutParams line2LP = new RelativeLayout.LayoutParams(
                        SystemUtils.dpToPx(activity, 1.0F), (int) (high2Dp));
                line1.setLayoutParams(line2LP);
                
                line1.setVisibility(View.VISIBLE);
                
            }
            else
            {
                // With a vertical offset, the windows have the same 16:10 half-width size but are
                // centred against the display height instead of the area height, again without
                // adding the offsets. A 1920x1080 display gives 960x600 windows at y = 240.
                ScreenSize dip = SystemUtils.getDisplayInfo(activity);
                double videoWidthdip = dip.getWidth();
                double width2Dp = videoWidthdip * 1.0;
                int displayHight = dip.getHeight();
                // 每个画面宽为半屏，宽高比 16:10。
                double high2Dp = 10.0 * width2Dp / 2.0 / 16.0;
                int btf_without = (int) ((displayHight - high2Dp) / 2.0);
                
                vp1 = new WindowParams();
                vp1.setX(0);
                vp1.setY(btf_without);
                vp1.setWidth((int) (width2Dp * 0.5));
                vp1.setHeight((int) (high2Dp));
                vp1.setMinX(0);
                vp1.setMaxX(width2Dp * 0.5);
                vp1.setMinY(btf_without);
                vp1.setMaxY(btf_without + high2Dp);
                VideoWindow uv_v = videoWindows.get(1);
                uv_v.setWindowParams(vp1);
                
                vp2 = new WindowParams();
                vp2.setX((float) (width2Dp * 0.5));
                vp2.setY(btf_without);
                vp2.setWidth((int) (width2Dp * 0.5));
                vp2.setHeight((int) (high2Dp));
                vp2.setMinX(width2Dp * 0.5);
                vp2.setMaxX(width2Dp * 0.5 + width2Dp);
                vp2.setMinY(btf_without);
                vp2.setMaxY(btf_without + high2Dp);
                VideoWindow uv_v2 = videoWindows.get(2);
                uv_v2.setWindowParams(vp2);
                
                // view_line view竖线。
                line1 = dividerLines.get(0);
                int line1W;
                line1W = (int) (width2Dp * 0.5);
                line1.setX(line1W);
                line1.setY(btf_without);
                // Here the divider height is the window height minus the top gap. In the example
                // above that is 600 - 240 = 360 px.
                RelativeLayout.LayoutParams line2LP = new RelativeLayout.LayoutParams(
                        SystemUtils.dpToPx(activity, 1.0F), (int) (high2Dp)
                                - (int) btf_without);
                line1.setLayoutParams(line2LP);
                
                line1.setVisibility(View.VISIBLE);
            }
        }
        else if (layout == VcsLayout.LAYOUT3)// 三画面。
        {
            // Three views put two half-size windows across the top and centre the third below
            // them, starting a quarter of the width in. For a 1920x1080 area at offset 0 they sit
            // at (0,0), (960,0) and (480,540), each 960x540. No divider is shown, and the list
            // must reach index 3.
            WindowParams vp1 = new WindowParams();
            vp1.setX(offsetX);
            vp1.setY(offsetY);
            vp1.setWidth((int) (videoWidth * 0.5));
            vp1.setHeight((int) (videoHigh * 0.5));
            vp1.setMinX(offsetX);
            vp1.setMaxX(offsetX + videoWidth * 0.5);
            vp1.setMinY(offsetY);
            vp1.setMaxY(offsetY + videoHigh * 0.5);
            VideoWindow uv_v = videoWindows.get(1);
            uv_v.setWindowParams(vp1);
            
            WindowParams vp2 = new WindowParams();
            vp2.setX((float) (videoWidth * 0.5) + offsetX);
            vp2.setY(offsetY);
            vp2.setWidth((int) (videoWidth * 0.5));
            vp2.setHeight((int) (videoHigh * 0.5));
            vp2.setMinX(offsetX + videoWidth * 0.5);
            vp2.setMaxX(offsetX + videoWidth * 0.5 + videoWidth);
            vp2.setMinY(offsetY);
            vp2.setMaxY(offsetY + videoHigh * 0.5);
            VideoWindow uv_v2 = videoWindows.get(2);
            uv_v2.setWindowParams(vp2);
            
            WindowParams vp3 = new WindowParams();
            vp3.setX((float) (videoWidth * 0.25) + offsetX);
            vp3.setY((float) (videoHigh * 0.5) + offsetY);
            vp3.setWidth((int) (videoWidth * 0.5));
            vp3.setHeight((int) (videoHigh * 0.5));
            vp3.setMinX(offsetX + videoWidth * 0.25);
            vp3.setMaxX(offsetX + videoWidth * 0.25 + videoWidth);
            vp3.setMinY(offsetY + videoHigh * 0.5);
            vp3.setMaxY(offsetY + videoHigh * 0.5 + videoHigh);
            VideoWindow uv_v3 = videoWindows.get(3);
            uv_v3.setWindowParams(vp3);
            
        }
        else if (layout == VcsLayout.LAYOUT4)// 四画面。
        {
            // Four views form a 2x2 grid of half-size windows in windows 1 to 4, with every
            // position shifted by the area offsets. The list must hold at least five windows.
            WindowParams vp1 = new WindowParams();
            vp1.setX(offsetX);
            vp1.setY(offsetY);
            vp1.setWidth((int) (videoWidth * 0.5));
            vp1.setHeight((int) (videoHigh * 0.5));
            vp1.setMinX(offsetX);
            vp1.setMaxX(offsetX + videoWidth * 0.5);
            vp1.setMinY(offsetY);
            vp1.setMaxY(offsetY + videoHigh * 0.5);
            VideoWindow uv_v = videoWindows.get(1);
            uv_v.setWindowParams(vp1);
            
            WindowParams vp2;
            vp2 = new WindowParams();
            vp2.setX((float) (videoWidth * 0.5) + offsetX);
            vp2.setY(offsetY);
            vp2.setWidth((int) (videoWidth * 0.5));
            vp2.setHeight((int) (videoHigh * 0.5));
            vp2.setMinX(offsetX + videoWidth * 0.5);
            vp2.setMaxX(offsetX + videoWidth * 0.5 + videoWidth);
            vp2.setMinY(offsetY);
            vp2.setMaxY(offsetY + videoHigh * 0.5);
            VideoWindow uv_v2 = videoWindows.get(2);
            uv_v2.setWindowParams(vp2);
            
            WindowParams vp3;
            vp3 = new WindowParams();
            vp3.setX(offsetX);
            vp3.setY((float) (videoHigh * 0.5) + offsetY);
            vp3.setWidth((int) (videoWidth * 0.5));
            vp3.setHeight((int) (videoHigh * 0.5));
            vp3.setMinX(offsetX);
            vp3.setMaxX(offsetX + videoWidth * 0.5);
            vp3.setMinY(offsetY + videoHigh * 0.5);
            vp3.setMaxY(offsetY + videoHigh * 0.5 + videoHigh);
            VideoWindow uv_v3 = videoWindows.get(3);
            uv_v3.setWindowParams(vp3);
            
            WindowParams vp4;
            vp4 = new WindowParams();
            vp4.setX((float) (videoWidth * 0.5) + offsetX);
            vp4.setY((float) (videoHigh * 0.5) + offsetY);
            vp4.setWidth((int) (videoWidth * 0.5));
            vp4.setHeight((int) (videoHigh * 0.5));
            vp4.setMinX(offsetX + videoWidth * 0.5);
            vp4.setMaxX(offsetX + videoWidth * 0.5 + videoWidth);
            vp4.setMinY(offsetY + videoHigh * 0.5);
            vp4.setMaxY(offsetY + videoHigh * 0.5 + videoHigh);
            VideoWindow uv_v4 = videoWindows.get(4);
            uv_v4.setWindowParams(vp4);
            
            // Divider 0 runs horizontally across the full area width at mid-height, and divider 1
            // runs vertically over the full height at mid-width. Both are 1dp thick, and dividers
            // 2 and 3 stay hidden.
            View line1 = dividerLines.get(0);
            line1.setX(offsetX);
            line1.setY((float) (offsetY + videoHigh * 0.5));
            RelativeLayout.LayoutParams line1LP = new RelativeLayout.LayoutParams(
                    (int) videoWidth, SystemUtils.dpToPx(activity, 1.0F));
            line1.setLayoutParams(line1LP);
            line1.setVisibility(View.VISIBLE);
            
            View line2 = dividerLines.get(1);
            line2.setX((float) (offsetX + videoWidth * 0.5));
            line2.setY(offsetY);
            RelativeLayout.LayoutParams line2LP = new RelativeLayout.LayoutParams(
                    SystemUtils.dpToPx(activity, 1.0F), (int) videoHigh);
            line2.setLayoutParams(line2LP);
            line2.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Find the 4 divider lines.
     */
    public void findDividerLines()
    {
        // The list order sets the roles applyLayout uses. Index 0 is the vertical line in LAYOUT2
        // and the horizontal one in LAYOUT4, index 1 is the vertical line in LAYOUT4, and indexes
        // 2 and 3 are only ever hidden.
        dividerLines = new ArrayList<View>();
        View line1 = activity.findViewById(R.id.vcs_v_line_1);
        dividerLines.add(line1);
        View line2 = activity.findViewById(R.id.vcs_v_line_2);
        dividerLines.add(line2);
        View line3 = activity.findViewById(R.id.vcs_v_line_3);
        dividerLines.add(line3);
        View line4 = activity.findViewById(R.id.vcs_v_line_4);
        dividerLines.add(line4);
    }
    
    /**
     * Setup video slots and hand them to the controller.
     */
    public void setupVideoSlots()
    {
        // Holders are added in a fixed order, the local slot first and then layout slots 1 to 4,
        // and the controller receives them as one list.
        ArrayList<VideoViewHolder> holders = new ArrayList<VideoViewHolder>();
        
        // Local video slot.
        {
            VideoViewHolder holder = new VideoViewHolder();
            
            RelativeLayout rl = activity
                    .findViewById(R.id.vcs_video_rl_local);
            TextureView sf = activity
                    .findViewById(R.id.vcs_video_sf_local);
            TextView tv = activity
                    .findViewById(R.id.vcs_video_tv_local);
            ImageView cover = activity
                    .findViewById(R.id.vcs_iv_local);
            ImageView snapshot = activity
                    .findViewById(R.id.vcs_video_audio_iv_local);
            
            holder.setLayout(rl);
            // The local slot renders into a TextureView, so its SurfaceView is set to null
            // explicitly. The four layout slots below set only a SurfaceView.
            holder.setSurfaceView(null);
            holder.setTextureView(sf);
            holder.setCoverView(cover);
            holder.setTextView(tv);
            holder.setSnapshotView(snapshot);
            
            holders.add(holder);
        }
        
        // Layout video slots.
        {
            VideoViewHolder holder = new VideoViewHolder();
            
            RelativeLayout rl = activity
                    .findViewById(R.id.vcs_rl_1);
            SurfaceView sf = activity
                    .findViewById(R.id.vcs_sf_1);
            TextView tv = activity.findViewById(R.id.vcs_tv_1);
            ImageView cover = activity.findViewById(R.id.vcs_iv_1);
            ImageView snapshot = activity
                    .findViewById(R.id.vcs_audio_1);
            
            holder.setLayout(rl);
            holder.setSurfaceView(sf);
            holder.setTextView(tv);
            holder.setCoverView(cover);
            holder.setSnapshotView(snapshot);
            
            holders.add(holder);
        }
        
        {
            VideoViewHolder holder = new VideoViewHolder();
            
            RelativeLayout rl = activity
                    .findViewById(R.id.vcs_rl_2);
            SurfaceView sf = activity
                    .findViewById(R.id.vcs_sf_2);
            TextView tv = activity.findViewById(R.id.vcs_tv_2);
            ImageView cover = activity.findViewById(R.id.vcs_iv_2);
            ImageView snapshot = activity
                    .findViewById(R.id.vcs_audio_2);
            
            holder.setLayout(rl);
            holder.setSurfaceView(sf);
            holder.setTextView(tv);
            holder.setCoverView(cover);
            holder.setSnapshotView(snapshot);
            
            holders.add(holder);
        }
        
        {
            VideoViewHolder holder = new VideoViewHolder();
            
            RelativeLayout rl = activity
                    .findViewById(R.id.vcs_rl_3);
            SurfaceView sf = activity
                    .findViewById(R.id.vcs_sf_3);
            TextView tv = activity.findViewById(R.id.vcs_tv_3);
            ImageView cover = activity.findViewById(R.id.vcs_iv_3);
            ImageView snapshot = activity
                    .findViewById(R.id.vcs_audio_3);
            
            holder.setLayout(rl);
            holder.setSurfaceView(sf);
            holder.setTextView(tv);
            holder.setCoverView(cover);
            holder.setSnapshotView(snapshot);
            
            holders.add(holder);
            
        }
        
        {
            VideoViewHolder holder = new VideoViewHolder();
            
            RelativeLayout rl = activity
                    .findViewById(R.id.vcs_rl_4);
            SurfaceView sf = activity
                    .findViewById(R.id.vcs_sf_4);
            TextView tv = activity.findViewById(R.id.vcs_tv_4);
            ImageView cover = activity.findViewById(R.id.vcs_iv_4);
            ImageView snapshot = activity
                    .findViewById(R.id.vcs_audio_4);
            
            holder.setLayout(rl);
            holder.setSurfaceView(sf);
            holder.setTextView(tv);
            holder.setCoverView(cover);
            holder.setSnapshotView(snapshot);
            
            holders.add(holder);
        }
        
        // Update the video windows.
        controller.bindVideoSlots(holders, activity, null, null);
    }
    
    /**
     * The four divider views from findDividerLines, filled in the constructor and shown or hidden
     * by applyLayout.
     */
    private List<View> dividerLines;
}
