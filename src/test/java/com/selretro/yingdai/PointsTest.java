/*
 * Drives the points screens under Robolectric in a single test: the automatic sign-in, the daily
 * sign-in screen and its calendar, the points shop and the points log. The steps depend on each
 * other. The 5 points from the automatic sign-in are too few for the 300-point item but enough for
 * the cheap one, and that redeem then appears in the log above the sign-in. touch sends a raw
 * down-and-up gesture to the calendar, and marks reads the calendar's private scheme map by
 * reflection.
 */
package com.selretro.yingdai;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.haibin.calendarview.CalendarView;
import com.selretro.yingdai.activity.ConfirmIntegralOrderActivity;
import com.selretro.yingdai.activity.IntegralActivity;
import com.selretro.yingdai.activity.IntegralDetailsActivity;
import com.selretro.yingdai.activity.IntegralGoodsDetailsActivity;
import com.selretro.yingdai.activity.IntegralShopActivity;
import com.selretro.yingdai.activity.SignInActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static org.junit.Assert.assertTrue;

/** From the start: points, the automatic and the daily sign-in, points details, points shop and redeeming. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void signInEarnsPointsOnceADayThatTheShopRedeems() throws Exception {
        host.startLoggedIn("13900000901", "secret1");
        host.api("api/user/address", "{\"type\":\"1\",\"name\":\"张三\",\"mobile\":\"13900000901\",\"province\":\"浙江省杭州市西湖区\",\"address\":\"文三路2号\",\"default\":\"1\"}");
        // Runs the host past the point at which MainActivity signs in by itself, with 1000 to
        // spare.
        host.run(601_000); // MainActivity signs by itself after its 600 ticks

        host.click(id("rbMy"));
        host.click(id("llIntegral"));
        Activity points = host.awaitFront(IntegralActivity.class);
        host.await("points of the automatic sign-in", () -> text(points, "tvIntgral").equals("5"));

        host.click(id("llSign"));
        SignInActivity sign = host.awaitFront(SignInActivity.class);
        // The single mark on the calendar is the day of the automatic sign-in.
        host.await("rewards and marks", () -> text(sign, "tvContent").startsWith("每日签到得5积分") && marks(sign).size() == 1);
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("连续签到3天"));
        host.click(id("tvSign"));
        // Signing in by hand on the same day is refused with a toast.
        host.awaitToast("今天已签到");
        View calendar = sign.findViewById(id("mCalendarView"));
        // A drag from 90% to 10% of the width near the top moves the calendar one month forward.
        touch(calendar, calendar.getWidth() * 0.9f, calendar.getWidth() * 0.1f, 1); // to next month
        // A tap in the middle of the next month hits a day not yet reached, which cannot be
        // signed.
        touch(calendar, calendar.getWidth() * 0.5f, calendar.getWidth() * 0.5f, calendar.getHeight() * 0.4f);
        host.awaitToast("还未到签到日期");
        host.back();

        host.click(id("llShop"));
        host.awaitFront(IntegralShopActivity.class);
        // Row 1 costs 300 points, more than the 5 held, so the order must fail for lack of points.
        assertTrue(host.rowText(id("mRecyclerView"), 1).contains("300积分"));
        host.row(id("mRecyclerView"), 1).performClick();
        host.awaitFront(IntegralGoodsDetailsActivity.class);
        host.click(id("tvBuy"));
        Activity order = host.awaitFront(ConfirmIntegralOrderActivity.class);
        host.await("default address", () -> text(order, "tvName").equals("张三"));
        host.click(id("tvBuy"));
        host.awaitToast("积分不足");
        host.back();
        host.back();

        // Row 2 is a cheaper item that the 5 points held can pay for.
        host.row(id("mRecyclerView"), 2).performClick();
        host.awaitFront(IntegralGoodsDetailsActivity.class);
        host.click(id("tvBuy"));
        Activity cheap = host.awaitFront(ConfirmIntegralOrderActivity.class);
        host.await("default address", () -> text(cheap, "tvName").equals("张三"));
        host.click(id("tvBuy"));
        // On success the order screen finishes itself; destroyFinished then clears it before going
        // back.
        host.await("redeemed", cheap::isFinishing);
        host.awaitToast("兑换成功");
        host.destroyFinished();

        host.back();
        host.back();
        host.awaitFront(IntegralActivity.class);
        host.click(id("llDetails"));
        host.awaitFront(IntegralDetailsActivity.class);
        // The newest entry comes first: the redeem at -5 above the sign-in at +5.
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("兑换积分书签|"));
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("-5|"));
        assertTrue(host.rowText(id("mRecyclerView"), 1).contains("签到|"));
        assertTrue(host.rowText(id("mRecyclerView"), 1).contains("+5|"));
    }

    /** A finger put down on the view at (x0, y) and lifted at (x1, y). */
    private static void touch(View v, float x0, float x1, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Down and up share time 0 and no meta state; different x values make a horizontal drag,
        // and equal ones make a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** The days that the sign-in screen has marked on its calendar. */
    private static Map<?, ?> marks(SignInActivity sign) {
        try {
            // schemes is a private field of CalendarView holding the marked days; if the field is
            // not found, the test fails with AssertionError.
            java.lang.reflect.Field f = CalendarView.class.getDeclaredField("schemes");
            f.setAccessible(true);
            return (Map<?, ?>) f.get(sign.findViewById(id("mCalendarView")));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
