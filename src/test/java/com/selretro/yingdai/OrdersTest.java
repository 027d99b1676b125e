/*
 * Drives the app's order screens under Robolectric: an unpaid order is offered payment and then
 * cancelled, and received orders are rated or taken to after-sales with a photo. Orders are not
 * placed through the app's screens. The order helper calls the pay_goods API with the default
 * address saved before each test, and list pulls the data array out of an API answer. Tests then
 * open the my tab and an order tab, and act on rows by position while waiting for counts and texts
 * as the lists reload. In these tests payment through the app ends in the cancelled toast, so
 * orders become paid only through host.backend.markPaid.
 */
package com.selretro.yingdai;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.android.material.tabs.TabLayout;
import com.selretro.yingdai.activity.AfterSalesApplyActivity;
import com.selretro.yingdai.activity.MyOrderActivity;
import com.selretro.yingdai.activity.OrderDetailsActivity;
import com.selretro.yingdai.activity.OrderEvaluationActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.selretro.yingdai.host.AppHost.count;
import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the start: my orders by state, pay offered and cancel, order details, rating with a photo, after-sales with a photo. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Before
    public void start() throws Exception {
        host.startLoggedIn("13900000701", "secret1");
        // Saved as default with type 1; order reads the addresses back with type 2 and uses the id
        // of the first entry.
        host.api("api/user/address", "{\"type\":\"1\",\"name\":\"王五\",\"mobile\":\"13900000701\",\"province\":\"浙江省杭州市西湖区\",\"address\":\"文三路7号\",\"default\":\"1\"}");
    }

    /** Billing answers unpaid wherever payment is offered; a cancelled order leaves its tab. */
    @Test
    public void unpaidOrderIsOfferedPaymentThenCancelled() throws Exception {
        // One unit of goods 2 with spec key 一小时; the returned order number is checked later on the
        // details screen.
        String no = order("2", "一小时");
        host.click(id("rbMy"));
        host.click(id("tvDfk"));
        Activity orders = host.awaitFront(MyOrderActivity.class);
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("诉讼咨询|"));
        // Paying from the list row ends with the cancelled toast, so the order stays under the
        // unpaid tab.
        host.row(id("mRecyclerView"), 0).findViewById(id("btn_confirm")).performClick(); // 立即付款
        payByAlipay();
        // Leaving the list means the next tvDfk click opens it again with fresh rows.
        host.returnFrom(orders);

        host.click(id("tvDfk"));
        host.awaitFront(MyOrderActivity.class);
        host.row(id("mRecyclerView"), 0).performClick();
        Activity details = host.awaitFront(OrderDetailsActivity.class);
        // The details arrive after the screen opens; the matching order number shows that it is
        // the order placed above.
        host.await("the order", () -> text(details, "tvOrderNo").equals(no));
        assertEquals("待付款", text(details, "tvType"));
        assertEquals("王五", text(details, "tvName"));
        host.click(id("tvBt2")); // 立即付款
        payByAlipay();
        // The screen in front after returning is kept, so its list can be counted after the
        // cancel.
        Activity again = host.returnFrom(details);

        host.row(id("mRecyclerView"), 0).findViewById(id("btn_order")).performClick(); // 取消订单
        // The cancel goes through only after btnStart in the confirmation dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(id("btnStart")).performClick();
        host.await("gone from 待付款", () -> count(again, "mRecyclerView") == 0);
        ((TabLayout) again.findViewById(id("mTabLayout"))).getTabAt(0).select();
        // Tab 0 lists orders of every state; after run(500) for the reload, the cancelled order
        // must not show there either.
        host.run(500);
        assertEquals(0, count(again, "mRecyclerView"));
    }

    /** An unpaid order cancelled from its details screen is no longer offered payment there. */
    @Test
    public void orderCancelledFromItsDetailsIsNoLongerOfferedPayment() throws Exception {
        String no = order("2", "一小时");
        host.click(id("rbMy"));
        host.click(id("tvDfk"));
        host.awaitFront(MyOrderActivity.class);
        host.row(id("mRecyclerView"), 0).performClick();
        Activity details = host.awaitFront(OrderDetailsActivity.class);
        host.await("the order", () -> text(details, "tvOrderNo").equals(no));
        // On an unpaid order's details, tvBt1 cancels and tvBt2 pays.
        host.click(id("tvBt1")); // 取消订单
        ShadowDialog.getLatestDialog().findViewById(id("btnStart")).performClick();
        // After the cancel is confirmed, the details reload and hide the pay button.
        host.await("pay no longer offered", () -> details.findViewById(id("tvBt2")).getVisibility() == View.GONE);
    }

    /**
     * A received order is rated with a photo; another one asks for after-sales with a photo. Photos: the app
     * opens PictureSelector's gallery (PictureSelectorActivity, not started here); host.pick hands a real 1x1 PNG
     * file to the OnResultCallbackListener that the app gave forResult, as the gallery's "done" does, and the app
     * uploads it.
     */
    @Test
    public void receivedOrdersAreRatedAndTakenToAfterSales() throws Exception {
        for (String no : new String[]{order("1", "单份"), order("2", "一小时")}) {
            // Both orders are marked paid in the backend and then delivered by the merchant
            // account, so they wait under the tvDsh tab.
            host.backend.markPaid(no);
            // deliver takes the order's id, not its number; orderId looks up one from the other.
            host.postAs("13800000001", "merchant1", "api/index/deliver", "{\"order_id\":\"" + orderId(no) + "\"}");
        }
        host.click(id("rbMy"));
        host.click(id("tvDsh"));
        Activity orders = host.awaitFront(MyOrderActivity.class);
        // Each confirmed receipt removes a row: after the first one row is left, after the second
        // none. n is copied because the lambda needs an effectively final value.
        for (int left = 1; left >= 0; left--) {
            host.row(id("mRecyclerView"), 0).findViewById(id("btn_confirm")).performClick(); // 确认收货
            ShadowDialog.getLatestDialog().findViewById(id("btnStart")).performClick();
            int n = left;
            host.await("received", () -> count(orders, "mRecyclerView") == n);
        }
        ((TabLayout) orders.findViewById(id("mTabLayout"))).getTabAt(4).select();
        // Tab 4 lists the orders still to rate, which should now be both.
        host.await("to rate", () -> count(orders, "mRecyclerView") == 2);
        host.row(id("mRecyclerView"), 0).performClick();
        Activity details = host.awaitFront(OrderDetailsActivity.class);
        host.await("the order to rate", () -> text(details, "tvType").equals("待评价"));
        host.click(id("tvBt2")); // 立即评价
        // The rating screen opened from the details must show the same goods name.
        assertEquals(text(details, "tvGoodsName"), text(host.awaitFront(OrderEvaluationActivity.class), "tvGoodsName"));
        // Two backs return to the order list with nothing rated.
        host.back();
        host.back();

        host.row(id("mRecyclerView"), 0).findViewById(id("btn_order")).performClick(); // 立即评价
        OrderEvaluationActivity rate = host.awaitFront(OrderEvaluationActivity.class);
        // pickPhoto feeds a picked image to the ivUp button's picker; getImage1 becomes non-empty
        // once the upload has answered.
        host.pickPhoto("ivUp");
        host.await("photo uploaded", () -> !rate.getImage1().isEmpty());
        ((TextView) rate.findViewById(id("etContent"))).setText("服务很好");
        host.click(id("tvSubmit"));
        host.awaitToast("评价成功");
        host.returnFrom(rate);

        // Row 1 is taken as the other received order, whose btn_confirm asks for after-sales.
        host.row(id("mRecyclerView"), 1).findViewById(id("btn_confirm")).performClick(); // 申请售后
        AfterSalesApplyActivity sales = host.awaitFront(AfterSalesApplyActivity.class);
        ((TextView) sales.findViewById(id("etContent"))).setText("不需要了");
        host.pickPhoto("ivUp");
        host.await("photo uploaded", () -> !sales.getImage1().isEmpty());
        host.click(id("tvSubmit"));
        host.awaitToast("申请已提交");
        host.returnFrom(sales);

        ((TabLayout) orders.findViewById(id("mTabLayout"))).getTabAt(5).select();
        // Tab 5 lists after-sales orders, which holds only the one just applied for.
        host.await("after-sales", () -> count(orders, "mRecyclerView") == 1);
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("申请中|"));
        host.row(id("mRecyclerView"), 0).findViewById(id("btn_confirm")).performClick(); // 申请中: nothing more to apply for
        // run(500) returns the activity in front, which must still be the order list because the
        // pending row's button opens nothing.
        assertEquals(orders, host.run(500));
        ((TabLayout) orders.findViewById(id("mTabLayout"))).getTabAt(0).select();
        host.await("all", () -> count(orders, "mRecyclerView") == 2);
        // In the all tab, the rated order shows as finished and the other as in after-sales.
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("|已完成|"));
        assertTrue(host.rowText(id("mRecyclerView"), 1).contains("|售后|"));
    }

    /** Places an order of one goods as the user's other client would; returns its number. */
    private String order(String goodsId, String key) throws IOException {
        // The first address listed is the default saved in setup.
        String address = list("api/user/address", "{\"type\":\"2\"}").get(0).getAsJsonObject().get("id").getAsString();
        // The data field is itself a JSON string inside the JSON body, hence the doubled escapes;
        // the answer's data field is the order number.
        return JsonParser.parseString(host.api("api/order/pay_goods", "{\"car\":\"\",\"address_id\":\"" + address
                + "\",\"data\":\"[{\\\"goods_id\\\":\\\"" + goodsId + "\\\",\\\"key\\\":\\\"" + key + "\\\",\\\"num\\\":1}]\"}"))
                .getAsJsonObject().get("data").getAsString();
    }

    private String orderId(String orderNo) throws IOException {
        // An empty status lists all orders. The search is linear, and a number that is not found
        // fails the test.
        for (JsonElement e : list("api/user/order_good", "{\"status\":\"\"}"))
            if (e.getAsJsonObject().get("orderno").getAsString().equals(orderNo)) return e.getAsJsonObject().get("id").getAsString();
        throw new AssertionError("no order " + orderNo);
    }

    private List<JsonElement> list(String path, String json) throws IOException {
        List<JsonElement> out = new ArrayList<>();
        // Copies the data array into a list so callers can index it.
        JsonParser.parseString(host.api(path, json)).getAsJsonObject().getAsJsonArray("data").forEach(out::add);
        return out;
    }

    /**
     * Alipay is chosen, and the payment must end with the cancelled toast, so no order is paid
     * this way.
     */
    private void payByAlipay() {
        AppHost.pay("cbALiPay");
        host.awaitToast("用户已取消支付");
    }
}
