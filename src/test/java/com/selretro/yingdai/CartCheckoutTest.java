/*
 * Drives the shop flow end to end through the app's own screens, with AppHost as the JUnit rule
 * that starts a logged-in app, sends direct API requests and waits on screens, toasts and list
 * rows. Two tests begin in openCartWithTwoGoods, which puts goods in the cart through the API
 * before opening the cart from the Me tab; the third enters through a goods page. Checkout ends in
 * pay, which submits, answers the pay dialog and polls orders until the order list is not empty.
 * Results are then checked on screen and in API answers read through data.
 */
package com.selretro.yingdai;

import android.app.Activity;
import android.view.View;

import com.selretro.yingdai.activity.AddressManagementActivity;
import com.selretro.yingdai.activity.ConfirmShopOrderActivity;
import com.selretro.yingdai.activity.GoCarActivity;
import com.selretro.yingdai.activity.GoodsDetailsActivity;
import com.selretro.yingdai.activity.MyOrderActivity;
import com.selretro.yingdai.activity.UserCouponActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.selretro.yingdai.host.AppHost.count;
import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the start: the cart, checkout with an address and a coupon, the order placed and paid through the pay dialog. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {
    /**
     * Address body for api/user/address. Its default flag of 1 lets the buy-now test find the name
     * already filled in on the confirm screen, while the cart test posts it late and must pick it
     * from the address list.
     */
    private static final String ADDRESS = "{\"type\":\"1\",\"name\":\"李四\",\"mobile\":\"13900000601\",\"province\":\"浙江省杭州市西湖区\",\"address\":\"文三路9号\",\"default\":\"1\"}";
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own AppHost.
     */
    @Rule
    public final AppHost host = new AppHost(false);

    /** Logs in, puts two goods in the cart and opens it. */
    private Activity openCartWithTwoGoods(String phone) throws Exception {
        host.startLoggedIn(phone, "secret1");
        // Both goods go in at count 1. The totals below price the two rows at 199 and 99, so the
        // cart shows two rows before any tap.
        host.api("api/user/car_add", "{\"type\":\"1\",\"goods_id\":\"1\",\"key\":\"单份\",\"num\":\"1\"}");
        host.api("api/user/car_add", "{\"type\":\"1\",\"goods_id\":\"2\",\"key\":\"一小时\",\"num\":\"1\"}");
        host.click(id("rbMy"));
        host.click(id("tvGoCar"));
        Activity cart = host.awaitFront(GoCarActivity.class);
        assertTrue(host.rowText(id("mRecyclerView"), 1).contains("诉讼咨询"));
        return cart;
    }

    /** Alipay's stand-in answers that nothing was paid: the orders stay unpaid. Mistakes: nothing chosen, no address. */
    @Test
    public void cartTotalFollowsCountsAndTheOrderStaysUnpaid() throws Exception {
        Activity cart = openCartWithTwoGoods("13900000601");
        // With no row ticked yet, settling must be refused with the toast asking for goods.
        host.click(id("tvSettlement"));
        host.awaitToast("请选择商品");

        // Ticking row 0 alone gives ¥199.0. Its plus button doubles it to ¥398.0, which is awaited
        // rather than read at once. Ticking all then adds the other row: 398 + 99 = 497.
        host.row(id("mRecyclerView"), 0).findViewById(id("cbSelect")).performClick();
        assertEquals("¥199.0", text(cart, "tvTotalPrice"));
        host.row(id("mRecyclerView"), 0).findViewById(id("ivCarPush")).performClick();
        host.await("count 2", () -> text(cart, "tvTotalPrice").equals("¥398.0"));
        host.click(id("cbHui")); // all
        assertEquals("¥497.0", text(cart, "tvTotalPrice"));
        host.click(id("tvSettlement"));

        Activity confirm = host.awaitFront(ConfirmShopOrderActivity.class);
        assertEquals("¥497.0", text(confirm, "tvAllPrice"));
        // On the cart path the coupon row stays hidden, unlike the buy-now path where tvCoupon is
        // tapped.
        assertEquals(View.GONE, confirm.findViewById(id("llCoupon")).getVisibility());
        host.click(id("tvSubmit"));
        // Submitting before any address exists is refused. Only then is the address posted and
        // chosen from row 0. returnFrom closes the list and brings back the confirm screen with
        // the name filled in.
        host.awaitToast("请选择收货地址");
        host.api("api/user/address", ADDRESS);
        host.click(id("llAddress"));
        Activity addresses = host.awaitFront(AddressManagementActivity.class);
        host.row(id("mRecyclerView"), 0).performClick();
        host.returnFrom(addresses);
        assertEquals("李四", text(confirm, "tvName"));

        pay("cbALiPay");
        host.awaitToast("用户已取消支付");
        host.returnFrom(confirm);
        // The cart query with type 2 answers an empty data list, so placing the order emptied the
        // cart even though nothing was paid.
        assertEquals("[]", data(host.api("api/user/car_add", "{\"type\":\"2\"}")));
        host.back();
        host.click(id("tvDfk"));
        host.awaitFront(MyOrderActivity.class);
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("诉讼咨询|"));
        // The second row's total of ¥398.00 is 2 × 199, the first good at its raised count, and it
        // is still waiting for payment.
        assertTrue(host.rowText(id("mRecyclerView"), 1).contains("合计: ¥398.00|"));
        assertTrue(host.rowText(id("mRecyclerView"), 1).contains("待付款|"));
    }

    /** Goods deleted from the cart leave the total and the choice: settling then asks for goods, no order is offered. */
    @Test
    public void deletedGoodsLeaveTheTotalAndTheSettlement() throws Exception {
        Activity cart = openCartWithTwoGoods("13900000603");
        host.click(id("cbHui")); // all
        // With both rows at count 1, selecting all gives 199 + 99 = ¥298.0.
        assertEquals("¥298.0", text(cart, "tvTotalPrice"));
        host.click(id("btnOperation")); // 管理
        host.click(id("btnDelete"));
        // Both rows were selected, so the delete in manage mode leaves the list empty and the
        // total falls back to ¥0.0.
        host.await("cart emptied", () -> count(cart, "mRecyclerView") == 0);
        assertEquals("¥0.0", text(cart, "tvTotalPrice"));
        host.click(id("btnOperation")); // 完成
        host.click(id("tvSettlement"));
        host.awaitToast("请选择商品");
        // follow() still returns the cart, so the refused settlement opened no confirm screen.
        assertEquals(cart, host.follow());
    }

    /** Buy now: the default address is offered, the coupon lowers what is paid; WeChat Pay goes out and nothing is paid. */
    @Test
    public void buyNowTakesACouponAndTheOrderStaysUnpaid() throws Exception {
        host.startLoggedIn("13900000602", "secret1");
        host.api("api/user/address", ADDRESS);
        host.click(id("rbService"));
        host.row(id("mShopRecyclerView"), 0).performClick();
        Activity goods = host.awaitFront(GoodsDetailsActivity.class);
        host.await("the product", () -> text(goods, "tvGoodsName").equals("合同审查"));
        host.click(id("tvBuy"));
        // The page's tvBuy opens a dialog that carries its own tvBuy. That second button, taken
        // from the latest dialog, is what opens the confirm screen.
        ShadowDialog.getLatestDialog().findViewById(id("tvBuy")).performClick();

        Activity confirm = host.awaitFront(ConfirmShopOrderActivity.class);
        // The name comes from the posted address with default 1, without visiting the address
        // list.
        host.await("the default address", () -> text(confirm, "tvName").equals("李四"));
        assertEquals("¥199.0", text(confirm, "tvAllPrice"));
        host.click(id("tvCoupon"));
        Activity coupons = host.awaitFront(UserCouponActivity.class);
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("新人券|"));
        host.row(id("mRecyclerView"), 0).performClick();
        host.returnFrom(coupons);
        assertEquals("新人券", text(confirm, "tvCoupon"));
        // The coupon takes 199 down to 189, a cut of 10. This label uses the full-width ￥ sign,
        // while tvAllPrice uses ¥.
        assertEquals("￥189.0", text(confirm, "tvSfPrice"));

        pay("cbWXPay");
        String unpaid = host.api("api/user/order_good", "{\"status\":\"1\"}");
        // The unpaid order holds the amount after the coupon, 189.00, with status 1. The whole
        // answer is passed as the assertion message so a failure shows it.
        assertTrue(unpaid, unpaid.contains("\"money\":\"189.00\",\"status\":\"1\""));
        // After the order, the coupon query with status 1 lists nothing, so the coupon is no
        // longer offered even though the order is unpaid.
        assertEquals("[]", data(host.api("api/user/coupon", "{\"status\":\"1\"}")));
    }

    /** Submits the order and pays it with the given choice of the pay dialog. */
    private void pay(String choice) {
        host.click(id("tvSubmit"));
        AppHost.pay(choice);
        // Placement is detected through the API, not the screen. The extra run(500) lets the host
        // run on before callers check toasts and order state.
        host.await("order placed", () -> !orders().equals("[]"));
        host.run(500);
    }

    private String orders() {
        // The IOException of host.api is rethrown unchecked so this can sit inside the condition
        // that pay passes to await.
        try {
            return data(host.api("api/user/order_good", "{\"status\":\"\"}"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private String data(String answer) {
        // Gson writes the data member back out as JSON text, so an empty array comes back as the
        // string [] that callers compare against. An answer without data makes get return null,
        // and toString then throws.
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("data").toString();
    }
}
