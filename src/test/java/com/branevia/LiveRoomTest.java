package com.branevia;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branevia.activity.HomeJoinMeetingActivity;
import com.branevia.activity.LiveActivity;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.conference.MeetingController;

import static com.branevia.ConferenceHomeTest.home;
import static com.branevia.ConferenceHomeTest.type;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertTrue;

/** Job C6, the live room: join a meeting's live by its number, chat, with an expression from the expression pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class LiveRoomTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void joinLiveByNumberAndChatWithExpressions() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        host.conference.bookMeeting("800300", "Town hall", "", 0, null, "");
        home(host);
        host.await("expressions downloaded", () -> !MeetingController.getInstance().listSubscribers().isEmpty());
        host.click(id("home_tv_join"));
        HomeJoinMeetingActivity join = host.awaitFront(HomeJoinMeetingActivity.class);
        type(join, "join_et_number", "800300");
        host.click(id("join_btn_join_live"));
        LiveActivity live = host.awaitFront(LiveActivity.class);
        type(live, "live_et_content", "Hello");
        host.click(id("live_iv_send"));
        ListView chat = live.findViewById(id("live_lv_record"));
        host.await("message shown", () -> chat.getAdapter().getCount() == 1);

        host.click(id("live_iv_emoji"));
        ViewPager pages = live.findViewById(id("live_vp_emoji"));
        GridView firstPage = (GridView) pages.getChildAt(0);
        assertTrue(firstPage.getAdapter().getCount() > 1);
        firstPage.getAdapter().getView(0, null, firstPage).performClick();
        String typed = ((TextView) live.findViewById(id("live_et_content"))).getText().toString();
        assertTrue(typed, typed.equals("<em001>"));
        host.click(id("live_iv_send"));
        host.await("expression sent", () -> chat.getAdapter().getCount() == 2);
        CharSequence shown = ((TextView) chat.getAdapter().getView(1, null, chat).findViewById(id("list_item_tv_chat_content"))).getText();
        assertTrue(((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length == 1); // its picture
    }
}
