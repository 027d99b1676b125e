/*
 * Runs the video tab under Robolectric. A second account first publishes a video linked to goods
 * 1; the logged-in user then plays it, likes, follows, opens the linked product, comments and
 * replies, publishes a video, and finds it again after a restart and under their own releases.
 * Feed pages are found through the tags of mViewPager's children, each a Tiktok2Adapter.ViewHolder
 * that knows its position. playing requires the VideoView to sit in that page's container and play
 * while the thumbnail is hidden. The holder of page 0 is kept across steps and used again after
 * leaving and returning.
 */
package com.selretro.yingdai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;
import com.selretro.yingdai.activity.GoodsDetailsActivity;
import com.selretro.yingdai.activity.LogoActivity;
import com.selretro.yingdai.activity.MainActivity;
import com.selretro.yingdai.activity.MyReleaseActivity;
import com.selretro.yingdai.activity.PushVideoActivity;
import com.selretro.yingdai.activity.VideoActivity;
import com.selretro.yingdai.dialog.VideoCommentActivityDialog;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.video.Tiktok2Adapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the start: the video feed, like, follow, linked product, comments and replies, publishing. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void feedPlaysAndTakesLikesFollowsCommentsAndNewVideos() throws Exception {
        host.registerUser("13900001202", "secret2");
        // The uploaded video is posted by the other account, with privaswitch 1 and goods_id 1
        // linking it to a product.
        host.postAs("13900001202", "secret2", "api/user/vision_add", "{\"title\":\"合同审查三要点\",\"file\":\""
                + host.uploadAs("13900001202", "secret2", AppHost.video()) + "\",\"privaswitch\":\"1\",\"goods_id\":\"1\"}");
        Activity main = host.startLoggedIn("13900001201", "secret1");

        host.click(id("rbVideo"));
        host.await("feed plays", () -> playing(main, 0));
        Tiktok2Adapter.ViewHolder page = page(main, 0);
        assertEquals("合同审查三要点", page.mTitle.getText().toString());
        assertEquals("合同审查", page.tvGoodsName.getText().toString());
        // mCollect is the like button, and its text is the like count.
        page.mCollect.performClick();
        host.await("liked", () -> page.mCollect.getText().toString().equals("1"));
        page.ivAttention.performClick();
        // Following hides the follow icon.
        host.await("followed", () -> page.ivAttention.getVisibility() == View.GONE);

        page.llGoods.performClick();
        Activity goods = host.awaitFront(GoodsDetailsActivity.class);
        host.await("linked product", () -> text(goods, "tvPrice").equals("原价:￥199.00"));
        host.back();
        // After leaving the product, destroyFinished ends it, and the feed must start playing
        // again.
        host.destroyFinished();
        host.await("feed plays again", () -> playing(main, 0));
        // Switching tabs and back, then opening the product again, checks that playback also
        // resumes after a tab change.
        host.click(id("rbHome")); // another tab and back, then the product again
        host.click(id("rbVideo"));
        page.llGoods.performClick();
        host.awaitFront(GoodsDetailsActivity.class);
        host.back();
        host.destroyFinished();
        host.await("feed plays after a tab change", () -> playing(main, 0));

        page.mNews.performClick();
        Activity comments = host.awaitFront(VideoCommentActivityDialog.class);
        host.await("no comments", () -> text(comments, "tvTitle").equals("0条评论"));
        // The comment field opens an edit dialog; write fills it and sends.
        host.click(id("etComment"));
        write(ShadowDialog.getLatestDialog(), "讲得很清楚");
        host.await("comment", () -> text(comments, "tvTitle").equals("1条评论"));
        assertTrue(host.rowText(id("dataView"), 0).contains("讲得很清楚"));
        host.row(id("dataView"), 0).findViewById(id("tvReply")).performClick();
        write(ShadowDialog.getLatestDialog(), "谢谢支持");
        host.await("reply", () -> host.rowText(id("dataView"), 0).contains("谢谢支持"));
        // Clicking rlMain closes the comments screen.
        host.click(id("rlMain"));
        host.returnFrom(comments);
        host.destroyFinished();
        // Both the comment and the reply count, so the number reads 2.
        assertEquals("2", page.mNews.getText().toString()); // the feed counts the comment and the reply

        host.click(id("llPush"));
        PushVideoActivity push = host.awaitFront(PushVideoActivity.class);
        ((TextView) push.findViewById(id("etTitle"))).setText("我的第一条视频");
        host.click(id("tvSave"));
        // Saving without a video is refused with a toast.
        host.awaitToast("请上传视频");
        host.click(id("ivImage"));
        // pick hands the video to the picker as a chosen file; getImage becomes non-empty once the
        // upload has answered.
        host.pick(AppHost.video());
        host.await("video uploaded", () -> !push.getImage().isEmpty());
        host.click(id("defaultValueSwitch"));
        // The switch starts loading recommended goods behind a dialog, and the test waits until
        // that dialog no longer shows.
        host.await("recommended goods", () -> !ShadowDialog.getLatestDialog().isShowing());
        host.click(id("tvSelectGoods"));
        // press confirms the goods choice, which then shows its name on the push screen.
        AppHost.press("确定");
        assertEquals("合同审查", text(push, "tvGoodsName"));
        host.click(id("tvSave"));
        host.awaitToast("发布成功");
        host.destroyFinished();

        // The user leaves the app (back twice) and starts it again: the feed now begins with the new video.
        for (int i = 0; i < 2; i++) main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // destroyFinished ends the activities that the two back presses finished; launching
        // LogoActivity as the launcher then starts the app again up to MainActivity.
        host.destroyFinished();
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LogoActivity.class));
        Activity again = host.awaitFront(MainActivity.class);
        host.click(id("rbVideo"));
        // The newest video now heads the feed and keeps its linked goods.
        host.await("new video in the feed", () -> playing(again, 0)
                && page(again, 0).mTitle.getText().toString().equals("我的第一条视频"));
        assertEquals("合同审查", page(again, 0).tvGoodsName.getText().toString());

        host.click(id("rbMy"));
        host.click(id("tvMyRelease"));
        host.awaitFront(MyReleaseActivity.class);
        // Row 0 of the user's releases is the video just published, and it opens in its own player
        // screen.
        host.row(id("mRecyclerView"), 0).performClick();
        Activity video = host.awaitFront(VideoActivity.class);
        host.await("own video plays", () -> playing(video, 0));
        assertEquals("我的第一条视频", page(video, 0).mTitle.getText().toString());
    }

    /** The page of the video at this feed position, if the pager holds it. */
    private static Tiktok2Adapter.ViewHolder page(Activity a, int position) {
        ViewGroup pager = a.findViewById(id("mViewPager"));
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each child's tag is its holder; the pager holds only some of the pages, so a
            // position that is not held gives null.
            Tiktok2Adapter.ViewHolder holder = (Tiktok2Adapter.ViewHolder) pager.getChildAt(i).getTag();
            if (holder.mPosition == position) return holder;
        }
        return null;
    }

    /** True when the one player sits on that page and plays. */
    private static boolean playing(Activity a, int position) {
        Tiktok2Adapter.ViewHolder page = page(a, position);
        // Any missing page, a container without a VideoView, a paused player or a visible
        // thumbnail gives false.
        return page != null && page.mPlayerContainer.getChildAt(0) instanceof VideoView
                && ((VideoView<?>) page.mPlayerContainer.getChildAt(0)).isPlaying()
                && page.mThumb.getVisibility() == View.GONE;
    }

    /** Types into the comment box of the edit dialog and sends it. */
    private void write(Dialog dialog, String content) {
        ((TextView) dialog.findViewById(id("etComment"))).setText(content);
        // btnSubmit sends what was typed.
        dialog.findViewById(id("btnSubmit")).performClick();
    }
}
