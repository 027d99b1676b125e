/*
 * Follows the home tab from a fresh login through banner, pop-up notice, more articles, search,
 * one article's likes, comments, replies and share, and back to the search history. The three row
 * helpers at the end find a list by id under an activity or under another row, and return the
 * bound item view or null. This lets await conditions be retried until lists load, and lets nested
 * lookups of reply lists chain without throwing. Server state is checked again by reopening the
 * article and through api/user/history.
 */
package com.selretro.yingdai;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selretro.yingdai.activity.ConsultDetailsActivity;
import com.selretro.yingdai.activity.MoreConsultActivity;
import com.selretro.yingdai.activity.NotificationActivity;
import com.selretro.yingdai.activity.SearchConsultActivity;
import com.selretro.yingdai.dialog.EditViewDialog;
import com.selretro.yingdai.dialog.HomeImageDialog;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.view.FlowTagLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.selretro.yingdai.host.AppHost.count;
import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.showing;
import static com.selretro.yingdai.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start: home banner and articles, the pop-up notice, more, search with its history, and an article. */
@RunWith(RobolectricTestRunner.class)
public class HomeArticlesTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void homeArticlesFromTheStart() throws Exception {
        Activity main = host.startLoggedIn("13900000031", "secret31");
        // The bannerCount children are read by index: child 1 must be a TextView showing the dot,
        // and child 0 is clicked below to open the banner's article.
        host.await("articles and banner", () -> count(main, "mRecyclerView") == 2
                && "●".contentEquals(((TextView) ((android.view.ViewGroup) main.findViewById(id("bannerCount"))).getChildAt(1)).getText()));
        host.await("pop-up notice", () -> showing(HomeImageDialog.class) != null);
        showing(HomeImageDialog.class).findViewById(id("btnOk")).performClick();
        Activity page = host.awaitFront(NotificationActivity.class);
        // The notice screen's content is checked through the data last loaded into its WebView,
        // read from Robolectric's shadow.
        assertTrue(shadowOf((WebView) page.findViewById(id("wvDetail"))).getLastLoadDataWithBaseURL().data.contains("视频会议服务"));
        host.back();
        ((android.view.ViewGroup) main.findViewById(id("bannerCount"))).getChildAt(0).performClick();
        // The banner's click opens the same details screen that search results open.
        ConsultDetailsActivity fromBanner = host.awaitFront(ConsultDetailsActivity.class);
        host.await("the banner's article", () -> text(fromBanner, "tvTitles").equals("劳动合同签订要点"));
        host.back();

        host.click(id("tvMore"));
        Activity more = host.awaitFront(MoreConsultActivity.class);
        host.await("more articles", () -> count(more, "mRecyclerView") == 2);
        host.back();

        host.click(id("tvSearch"));
        Activity search = host.awaitFront(SearchConsultActivity.class);
        ((TextView) search.findViewById(id("etSearch"))).setText("记账");
        // The query typed into etSearch is sent by tapping tvSearch on the search screen, which
        // must answer with exactly one matching row.
        host.click(id("tvSearch"));
        host.await("search result", () -> count(search, "mRecyclerView") == 1 && text(row(search, 0), "tvTitle").equals("小微企业记账须知"));
        row(search, 0).performClick();
        ConsultDetailsActivity article = host.awaitFront(ConsultDetailsActivity.class);
        host.await("article", () -> text(article, "tvTitles").equals("小微企业记账须知"));
        host.click(id("llZan"));
        host.click(id("llCollection"));
        // A single like and a single collect must each show a count of 1.
        host.await("like and collect counted", () -> text(article, "tvZan").equals("1") && text(article, "tvSc").equals("1"));

        host.click(id("llComment"));
        Dialog edit = showing(EditViewDialog.class);
        edit.findViewById(id("btnSubmit")).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // An empty submit shows the toast and leaves the dialog open; the same dialog instance is
        // reused below for replies.
        assertTrue(edit.isShowing());
        ((TextView) edit.findViewById(id("etComment"))).setText("写得清楚");
        edit.findViewById(id("btnSubmit")).performClick();
        // The first comment lands as row 0 of dataView, the comment list.
        host.await("comment shown", () -> count(article, "dataView") == 1
                && text(row(article, "dataView", 0), "tvReplyContent").equals("写得清楚"));
        row(article, "dataView", 0).findViewById(id("tvReply")).performClick();
        ((TextView) edit.findViewById(id("etComment"))).setText("谢谢");
        // Tapping tvReply on the comment is expected to reopen that same dialog, since edit is
        // reused rather than looked up again.
        edit.findViewById(id("btnSubmit")).performClick();
        host.await("reply shown", () -> text(row(row(article, "dataView", 0), "rvReplyList", 0), "tvReplyContent").equals("谢谢"));
        row(row(article, "dataView", 0), "rvReplyList", 0).findViewById(id("tvReply")).performClick();
        ((TextView) edit.findViewById(id("etComment"))).setText("不客气");
        edit.findViewById(id("btnSubmit")).performClick();
        // The reply to the reply appears as row 1 of the same rvReplyList, beside the first reply,
        // not nested under it.
        host.await("reply to the reply shown", () -> text(row(row(article, "dataView", 0), "rvReplyList", 1), "tvReplyContent").equals("不客气"));
        host.click(id("llShare"));
        // Sharing fires an Intent whose _wxobject_title extra carries the article title.
        assertEquals("小微企业记账须知", host.awaitRequest("com.tencent.mm.plugin.base.stub.WXEntryActivity").getStringExtra("_wxobject_title"));
        host.back();

        // After back, the search screen is expected to still hold its result row.
        host.await("search result", () -> row(search, 0) != null);
        row(search, 0).performClick();
        ConsultDetailsActivity again = host.awaitFront(ConsultDetailsActivity.class);
        // A new load of the article must show the like, the collection, one comment and one share,
        // so all four were kept by the server.
        host.await("like, collection, comment and forward on the next load", () -> text(again, "tvZan").equals("1")
                && text(again, "tvSc").equals("1") && text(again, "tvPl").equals("评论(1)") && text(again, "tvShare").equals("1"));
        host.back();
        host.back();

        host.click(id("tvSearch"));
        Activity history = host.awaitFront(SearchConsultActivity.class);
        FlowTagLayout tags = history.findViewById(id("ftlHistory"));
        // The history keeps the one query typed earlier, 记账.
        host.await("search history", () -> tags.getAdapter().getCount() == 1 && "记账".equals(tags.getAdapter().getItem(0)));
        host.click(id("ivDel"));
        host.await("history hidden", () -> tags.getVisibility() == View.GONE);
        // After ivDel hides the tags, the history API with type 1 must also return an empty list.
        assertTrue(host.api("api/user/history", "{\"type\":\"1\"}").contains("\"data\":[]"));
    }

    private static View row(Activity a, int position) {
        return row(a, "mRecyclerView", position);
    }

    private static View row(Activity a, String list, int position) {
        return row(a.getWindow().getDecorView(), list, position);
    }

    /** The shown row at that position of the list of that id under root, or null. */
    private static View row(View root, String list, int position) {
        // A missing root, a missing list or a list that is not shown all give null, so nested
        // calls such as row(row(...), ...) return null instead of throwing.
        RecyclerView rv = root == null ? null : root.findViewById(id(list));
        // findViewHolderForAdapterPosition gives null for positions not yet bound, which await
        // treats as not ready.
        RecyclerView.ViewHolder h = rv == null || !rv.isShown() ? null : rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }
}
