/*
 * Drives the app under Robolectric through the message tab's notices, questions and answers, and
 * tips, and then through the service tab's tips, as a logged-in user. Before each test a second
 * account is registered so that the tests can post content as it through postAs; the logged-in
 * user then finds that content in the lists. Each test walks the screens in a fixed order through
 * the shared AppHost rule. It waits with awaitFront, await and awaitToast before reading what a
 * screen shows, because list rows and texts arrive after the screen opens. Rows are picked by
 * position, so the order in which things are posted decides which row holds what.
 */
package com.selretro.yingdai;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selretro.yingdai.activity.MessageActivity;
import com.selretro.yingdai.activity.MessageDetailsActivity;
import com.selretro.yingdai.activity.ReplyActivity;
import com.selretro.yingdai.activity.SearchServiceTipsActivity;
import com.selretro.yingdai.activity.SilkBagActivity;
import com.selretro.yingdai.activity.SilkBagDetailsActivity;
import com.selretro.yingdai.activity.SilkBagPushActivity;
import com.selretro.yingdai.activity.TipsDetailsActivity;
import com.selretro.yingdai.activity.TipsPushActivity;
import com.selretro.yingdai.activity.WhyDetailsActivity;
import com.selretro.yingdai.activity.WhyPushActivity;
import com.selretro.yingdai.activity.WhyWhyActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static org.junit.Assert.assertEquals;

/** From the start: notices, questions and answers, paid and free tips. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTipsTest {
    /**
     * JUnit builds a new test instance, and so a new host, for each test method; the false
     * argument is passed as it stands.
     */
    @Rule
    public final AppHost host = new AppHost(false);

    @Before
    public void start() throws Exception {
        // Registered first so the tests can post as this account; the app itself is then logged in
        // as the first account.
        host.registerUser("13900000132", "other2");
        host.startLoggedIn("13900000131", "secret1");
    }

    @Test
    public void noticesQuestionsAnswersAndFollow() throws Exception {
        // Posted before the question list is opened, so the list holds it; later it sits in row 1,
        // under the user's own newer question.
        host.postAs("13900000132", "other2", "api/user/qaa", "{\"type\":1,\"content\":\"合同违约怎么办？\"}");
        host.click(id("rbMessage"));
        host.click(id("llMessage"));
        host.awaitFront(MessageActivity.class);
        // The first notice is expected to be the registration notice, and its title on the details
        // screen is checked.
        host.row(id("mRecyclerView"), 0).performClick();
        assertEquals("注册成功", text(host.awaitFront(MessageDetailsActivity.class), "tvTitle1"));
        // One back leaves the details and one leaves the notice list, which returns to the message
        // tab.
        host.back();
        host.back();

        host.click(id("llWhy"));
        host.awaitFront(WhyWhyActivity.class);
        host.click(id("tvPush"));
        WhyPushActivity push = host.awaitFront(WhyPushActivity.class);
        // An empty question must be refused with a toast. Only after that is the content filled in
        // and submitted again.
        host.click(id("tvSubmit"));
        host.awaitToast("请输入问题");
        ((TextView) push.findViewById(id("etContent"))).setText("如何申请商标？");
        host.click(id("tvSubmit"));
        // Coming back to the list lets it reload, and the await polls until the new question
        // appears in row 0.
        host.returnFrom(push);
        host.await("the new question listed", () -> "如何申请商标？".equals(text(host.row(id("mRecyclerView"), 0), "tvName")));

        // Row 1 is the question posted by the other account in setup.
        host.row(id("mRecyclerView"), 1).performClick();
        WhyDetailsActivity details = host.awaitFront(WhyDetailsActivity.class);
        host.await("question", () -> text(details, "tvTitle").equals("合同违约怎么办？"));
        // Following changes the button text to the unfollow label once the backend answers, so the
        // test polls instead of reading it at once.
        host.click(id("tvFollow"));
        host.await("followed", () -> text(details, "tvFollow").equals("取消关注"));
        // On the details screen tvSubmit opens the reply screen rather than sending anything.
        host.click(id("tvSubmit"));
        ReplyActivity reply = host.awaitFront(ReplyActivity.class);
        ((TextView) reply.findViewById(id("etContent"))).setText("先协商，再起诉。");
        host.click(id("tvSubmit"));
        host.returnFrom(reply);
        // After returning, row 0 of the details list is the fresh answer.
        View answer = host.row(id("mRecyclerView"), 0);
        assertEquals("先协商，再起诉。", text(answer, "tvContent"));
        answer.findViewById(id("tvReply")).performClick();
        // getLatestDialog returns the dialog shown most recently, so it must be read right after
        // the click that opens the edit dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(id("etComment"))).setText("谢谢");
        edit.findViewById(id("btnSubmit")).performClick();
        host.await("reply listed", () -> {
            // llNoEducated is a nested RecyclerView inside the answer row. One item there means
            // the reply was stored and listed.
            RecyclerView replies = host.row(id("mRecyclerView"), 0).findViewById(id("llNoEducated"));
            return replies.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void tipsPublishedCommentedFollowedAndAPaidTipStaysClosed() throws Exception {
        // The other account posts a tip with payswitch 1 and a price of 9.90, so the logged-in
        // user sees it closed until paid.
        host.postAs("13900000132", "other2", "api/index/silk",
                "{\"type\":1,\"title\":\"离婚财产怎么分\",\"content\":\"先列清单再协商\",\"payswitch\":1,\"money\":\"9.90\",\"yihuo\":\"\"}");
        host.click(id("rbMessage"));
        host.click(id("llTips"));
        host.awaitFront(SilkBagActivity.class);
        host.click(id("tvPush"));
        SilkBagPushActivity push = host.awaitFront(SilkBagPushActivity.class);
        ((TextView) push.findViewById(id("etTitle"))).setText("劳动仲裁流程");
        ((TextView) push.findViewById(id("etContent"))).setText("申请、受理、开庭、裁决");
        // The user's own tip is published with only a title and content.
        host.click(id("tvSubmit"));
        host.returnFrom(push);
        // Leaving and reopening the tips list makes it reload with the new tip in row 0.
        host.back();
        host.click(id("llTips"));
        host.awaitFront(SilkBagActivity.class);
        assertEquals("劳动仲裁流程", text(host.row(id("mRecyclerView"), 0), "tvTitle"));

        // Row 1 is the paid tip from setup, older than the user's own.
        host.row(id("mRecyclerView"), 1).performClick();
        SilkBagDetailsActivity paid = host.awaitFront(SilkBagDetailsActivity.class);
        host.await("paid tip", () -> text(paid, "tvTitle").equals("离婚财产怎么分"));
        // While the tip is unpaid, the tvWs prompt shows and the content stays empty.
        assertEquals(View.VISIBLE, paid.findViewById(id("tvWs")).getVisibility());
        assertEquals("", text(paid, "tvContent"));
        host.click(id("tvFollow"));
        host.await("followed", () -> text(paid, "tvFollow").equals("取消关注"));
        host.click(id("tvComment"));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(id("etComment"))).setText("有用");
        edit.findViewById(id("btnSubmit")).performClick();
        host.await("comment listed", () -> text(host.row(id("mRecyclerView"), 0), "tvContent").equals("有用"));
        // The payment ends with the cancelled toast. After awaitLoaded the tip must still be
        // closed, with the prompt shown and no content.
        host.click(id("tvWs"));
        AppHost.pay("cbALiPay");
        host.awaitToast("用户已取消支付");
        host.awaitLoaded();
        assertEquals(View.VISIBLE, paid.findViewById(id("tvWs")).getVisibility());
        assertEquals("", text(paid, "tvContent"));
        host.back();
        host.back();

        host.click(id("rbService"));
        ((com.google.android.material.tabs.TabLayout) host.front().findViewById(id("mTabLayout"))).getTabAt(2).view.performClick();
        host.run(100);
        // shown looks up the tvPush view that is on screen.
        host.shown(id("tvPush")).performClick();
        TipsPushActivity tip = host.awaitFront(TipsPushActivity.class);
        host.click(id("tvSubmit"));
        // As with questions, an empty tip is refused before the fields are filled.
        host.awaitToast("请输入问题");
        ((TextView) tip.findViewById(id("etTitle"))).setText("闲置设备换律师服务");
        ((TextView) tip.findViewById(id("etContent"))).setText("可上门评估");
        host.click(id("tvSubmit"));
        host.returnFrom(tip);
        host.shown(id("llSearch")).performClick();
        SearchServiceTipsActivity search = host.awaitFront(SearchServiceTipsActivity.class);
        ((TextView) search.findViewById(id("etSearch"))).setText("闲置");
        // The search term matches the tip just published, so row 0 of the results opens it.
        host.click(id("tvSearch"));
        host.row(id("mRecyclerView"), 0).performClick();
        TipsDetailsActivity details = host.awaitFront(TipsDetailsActivity.class);
        host.await("tip content", () -> text(details, "tvContent").equals("可上门评估"));
    }
}
