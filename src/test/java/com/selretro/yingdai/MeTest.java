/*
 * Checks the Me tab against a user whose profile is edited in the app and whose lists are filled
 * through postAs before the tab opens. start registers a second user first, so it can be followed,
 * can buy a paid membership and then appears in the lists. open taps an entry in Me and returns
 * the screen once it is in front; each step then reads a row and goes back. Profile changes are
 * checked on the personal page, in Me and in the api/index/personal answer.
 */
package com.selretro.yingdai;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selretro.yingdai.activity.CaseDetailsActivity;
import com.selretro.yingdai.activity.CollectActivity;
import com.selretro.yingdai.activity.CouponActivity;
import com.selretro.yingdai.activity.FeedbackActivity;
import com.selretro.yingdai.activity.MyEntrustActivity;
import com.selretro.yingdai.activity.MyFocusActivity;
import com.selretro.yingdai.activity.MyReleaseActivity;
import com.selretro.yingdai.activity.MyVideoClassActivity;
import com.selretro.yingdai.activity.PartnerActivity;
import com.selretro.yingdai.activity.ShareActivity;
import com.selretro.yingdai.activity.SponsorActivity;
import com.selretro.yingdai.activity.UserHomeActivity;
import com.selretro.yingdai.activity.UserInfoActivity;
import com.selretro.yingdai.activity.VideoDetailsActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.selretro.yingdai.host.AppHost.find;
import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the start: the Me tab, the profile and the lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * Login phone and password of the user under test, also passed to postAs for requests made as
     * that user.
     */
    private static final String ME = "13900000141", PW = "secret1";
    @Rule
    public final AppHost host = new AppHost(false);

    @Before
    public void start() throws Exception {
        // The second user must exist before login, since the list test follows that user and sees
        // it among partners.
        host.registerUser("13900000142", "other2");
        host.startLoggedIn(ME, PW);
    }

    @Test
    public void changedProfileShowsInMe() throws Exception {
        host.click(id("rbMy"));
        // The default name is 用户 plus the last four digits of the phone, as both users show:
        // 13900000141 gives 用户0141.
        host.await("name", () -> host.shownText("tvName").equals("用户0141"));
        host.shown(id("image")).performClick();
        UserHomeActivity home = host.awaitFront(UserHomeActivity.class);
        host.await("personal page", () -> text(home, "tvName").equals("用户0141"));
        host.click(id("tvEdit"));
        UserInfoActivity info = host.awaitFront(UserInfoActivity.class);
        assertEquals(ME, text(info, "etPhone"));

        host.pickPhoto("ivAvatar");
        // The picked photo is left to finish loading before the text fields are changed.
        host.awaitLoaded();
        ((TextView) info.findViewById(id("etName"))).setText("张律师");
        ((TextView) info.findViewById(id("etTitle"))).setText("正言律所");
        host.click(id("etTime"));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first NumberPicker in the date dialog takes the year 1990. Month and day keep their
        // defaults, so only the 1990- prefix is asserted.
        find(picker.getWindow().getDecorView(), NumberPicker.class, null).setValue(1990);
        find(picker.getWindow().getDecorView(), Button.class, "确定").performClick();
        assertTrue(text(info, "etTime").startsWith("1990-"));
        host.click(id("tvSubmit"));
        host.returnFrom(info);
        // The personal page shows the new name and company only after the info screen closes on
        // submit.
        host.await("new name and company on the personal page",
                () -> text(home, "tvName").equals("张律师") && text(home, "tvCompany").equals("正言律所"));
        host.back();
        host.await("new name in Me", () -> host.shownText("tvName").equals("张律师"));
        String personal = host.postAs(ME, PW, "api/index/personal", "{}");
        // The avatar path beginning with uploads/ shows the photo reached the server, and the
        // birthday keeps the picked year.
        assertTrue(personal, personal.contains("\"avatar\":\"uploads/") && personal.contains("\"birthday\":\"1990-"));
    }

    @Test
    public void meListsCollectionsClassesCouponsCasesReleasesFollowsPartnersFeedbackAndShare() throws Exception {
        // The collection, question, follow and paid order are all made through the API before Me
        // opens, so each list has a row on its first load.
        host.postAs(ME, PW, "api/user/collection", "{\"type\":2,\"typelist\":2,\"relation\":\"1\"}");
        host.postAs(ME, PW, "api/user/qaa", "{\"type\":1,\"content\":\"公司注销流程？\"}");
        String other = host.postAs("13900000142", "other2", "api/user/login", "{\"mobile\":\"13900000142\",\"password\":\"other2\"}");
        // The user_id digits are pulled from the login answer. If the pattern does not match,
        // replaceAll returns the answer unchanged.
        String otherId = other.replaceAll("(?s).*\"user_id\":\"(\\d+)\".*", "$1");
        host.postAs(ME, PW, "api/user/follow", "{\"coveruser_id\":\"" + otherId + "\"}");
        String order = host.postAs("13900000142", "other2", "api/order/order_vip", "{\"name\":\"月度会员\"}");
        // The order id is taken from the data string in the same way and marked paid directly in
        // the backend.
        host.backend.markPaid(order.replaceAll("(?s).*\"data\":\"(\\d+)\".*", "$1"));
        host.click(id("rbMy"));

        open("tvCollect", CollectActivity.class);
        assertEquals("合同审查", text(host.row(id("mRecyclerView"), 0), "tv_name"));
        host.back();
        open("tvMyClass", MyVideoClassActivity.class);
        host.row(id("mVideoRecyclerView"), 0).performClick();
        VideoDetailsActivity video = host.awaitFront(VideoDetailsActivity.class);
        host.await("class", () -> text(video, "tvName").equals("合同法入门"));
        host.back();
        host.back();
        open("tvCoupon", CouponActivity.class);
        assertEquals("新人券", text(host.row(id("mRecyclerView"), 0), "tvCouponName"));
        host.back();
        open("tvEntrust", MyEntrustActivity.class);
        host.row(id("mRecyclerView"), 0).performClick();
        CaseDetailsActivity c = host.awaitFront(CaseDetailsActivity.class);
        host.await("case", () -> text(c, "tvName").equals("合同纠纷代理"));
        // Once the case details are in front, row 0 of its mRecyclerView must be the first step,
        // 立案.
        assertEquals("立案", text(host.row(id("mRecyclerView"), 0), "tvName"));
        host.back();
        host.back();
        open("tvMyRelease", MyReleaseActivity.class);
        ((TabLayout) host.front().findViewById(id("mTabLayout"))).getTabAt(1).view.performClick();
        // The second tab of my releases is selected, and its list is read through host.shown after
        // a run of 100.
        host.run(100);
        assertEquals("公司注销流程？", text(host.row((RecyclerView) host.shown(id("mRecyclerView")), 0), "tvTitle"));
        host.back();
        open("tvMyFocus", MyFocusActivity.class);
        assertEquals("用户0142", text(host.row(id("mRecyclerView"), 0), "tvName"));
        host.back();
        open("tvPartner", PartnerActivity.class);
        assertEquals("用户0142", text(host.row(id("mRecyclerView"), 0), "tvName"));
        host.back();

        FeedbackActivity feedback = open("tvFeedback", FeedbackActivity.class);
        host.click(id("tvSubmit"));
        host.awaitToast("请输入您的反馈内容");
        ((TextView) feedback.findViewById(id("etContent"))).setText("希望增加夜间客服");
        // An empty submit is refused first. The text is then set and sent, and returnFrom closes
        // the feedback screen.
        host.click(id("tvSubmit"));
        host.awaitToast("感谢您的反馈");
        host.returnFrom(feedback);
        ShareActivity share = open("tvShare", ShareActivity.class);
        host.await("invitation", () -> text(share, "tvTitle1").equals("邀请好友注册") && text(share, "tvYue").equals("0"));
        // The balance label is found by its text anywhere in the share screen.
        assertTrue(AppHost.find(share.getWindow().getDecorView(), TextView.class, "我的余额(元)") != null);
        host.click(id("tvShare"));
        // The share tap must send an Intent whose component is in the com.tencent.mm package.
        assertEquals("com.tencent.mm", host.awaitRequest("com.tencent.mm.plugin.base.stub.WXEntryActivity").getComponent().getPackageName());
        host.back();
        assertEquals("赞助", text(open("tvSponsor", SponsorActivity.class), "tvTitle"));
    }

    private <T extends Activity> T open(String entry, Class<T> screen) {
        // Only the shown view with that id is tapped, and the result is typed to the screen class
        // awaited.
        host.shown(id(entry)).performClick();
        return host.awaitFront(screen);
    }
}
