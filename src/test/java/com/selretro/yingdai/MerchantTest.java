/*
 * Two flows run against the backend behind AppHost, which is a JUnit rule here. In the first, a
 * new user is refused by the merchant centre, applies to open a shop and meets each validation
 * toast in turn, then checks the centre's figures and renames the shop. In the second, the buyer's
 * side is built only through backend calls: an address, two paid orders and an after-sales
 * request. The merchant then ships one order in the app and rejects the request, and the buyer's
 * notices must mention both. call() is the buyer's client and works only after registerUser has
 * created that account.
 */
package com.selretro.yingdai;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selretro.yingdai.activity.AfterSalessOrderActivity;
import com.selretro.yingdai.activity.AfterSalessOrderDetailActivity;
import com.selretro.yingdai.activity.MerchantCenterActivity;
import com.selretro.yingdai.activity.MerchantSettledActivity;
import com.selretro.yingdai.activity.ShopInfoActivity;
import com.selretro.yingdai.activity.ShopOrderActivity;
import com.selretro.yingdai.activity.ShopOrderDetailsActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static com.selretro.yingdai.host.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the start: opening a shop, its figures, orders delivered and after-sales answered. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
    /**
     * Shared by registerUser and every call() in the second test, so the setup requests and the
     * final notification check act as the same buyer.
     */
    private static final String BUYER = "13900000152", BUYER_PW = "buyer2";
    @Rule
    public final AppHost host = new AppHost(false);

    /** Taps the merchant centre entry in Me once the user's merchant state has come back from the backend. */
    private MerchantCenterActivity openCentre() {
        // Each poll that finds another screen in front taps the entry again, so a tap made before
        // the merchant state arrives is simply retried; the lambda is true only once the centre is
        // in front.
        return (MerchantCenterActivity) host.await("merchant centre open", () -> {
            if (host.front() instanceof MerchantCenterActivity) return true;
            host.click(id("tvMerchantCenter"));
            return false;
        });
    }

    @Test
    public void applicationOpensAShopWhoseCentreAndInfoShow() throws Exception {
        host.startLoggedIn("13900000151", "secret1");
        host.click(id("rbMy"));
        // The Me page has loaded once the name shows; tapping the merchant centre earlier could
        // act on a page without user info.
        host.await("user info", () -> !host.shownText("tvName").isEmpty());
        host.click(id("tvMerchantCenter"));
        // This account has not applied yet, so the centre refuses with this toast and stays
        // closed.
        host.awaitToast("您还不是商家！");
        host.click(id("tvMerchantSettled"));
        MerchantSettledActivity apply = host.awaitFront(MerchantSettledActivity.class);
        type(apply, "etTitle", "新开律所");
        type(apply, "etName", "王五");
        type(apply, "etPhone", "13900000151");
        type(apply, "etIdNumber", "330100199001010011");
        // The address is left empty on purpose: the first submit must stop at the address check
        // before the type, photo and agreement are filled.
        host.click(id("tvSubmit"));
        host.awaitToast("请填写店铺地址");
        type(apply, "etAddress", "杭州市上城区1号");
        host.click(id("tvType"));
        // tvType opens a picker; confirming it without a choice must leave 法律服务 in the field.
        AppHost.press("确定");
        assertEquals("法律服务", text(apply, "tvType"));
        host.pickPhoto("ivImg");
        host.awaitLoaded();
        host.click(id("tvSubmit"));
        // Everything else is filled now, so only the unticked cbHui agreement box blocks the
        // submit; ticking it lets the next one succeed.
        host.awaitToast("请阅读并同意协议！");
        host.click(id("cbHui"));
        host.click(id("tvSubmit"));
        host.awaitToast("入驻成功");
        host.returnFrom(apply);

        MerchantCenterActivity centre = openCentre();
        // A newly opened shop shows a balance of 0.00 and 0 orders.
        host.await("figures", () -> text(centre, "tvYue").equals("0.00") && text(centre, "tvOrderNum").equals("0"));
        host.click(id("llShopInfo"));
        ShopInfoActivity shop = host.awaitFront(ShopInfoActivity.class);
        assertEquals("新开律所", text(shop, "etTitle"));
        host.click(id("tvSubmit"));
        // Submitting the shop info without picking a logo here is refused, even though the
        // application included a photo.
        host.awaitToast("请上传logo");
        host.pickPhoto("ivImg");
        host.awaitLoaded();
        type(shop, "etTitle", "新开律师事务所");
        host.click(id("tvSubmit"));
        host.awaitLoaded();
        // The two backs leave the shop info and the centre; reopening both and reading the title
        // checks that the rename came back from the backend, not just from the old screen.
        host.back();
        host.back();
        openCentre();
        host.awaitLoaded();
        host.click(id("llShopInfo"));
        assertEquals("新开律师事务所", text(host.awaitFront(ShopInfoActivity.class), "etTitle"));
    }

    @Test
    public void merchantDeliversAndAnswersAfterSalesAndTheBuyerSeesIt() throws Exception {
        host.registerUser(BUYER, BUYER_PW);
        JsonArray addresses = call("api/user/address", "{\"type\":\"1\",\"name\":\"李四\",\"mobile\":\"" + BUYER
                + "\",\"province\":\"浙江省杭州市\",\"address\":\"文一路2号\"}").getAsJsonArray("data");
        String address = addresses.get(0).getAsJsonObject().get("id").getAsString();
        // Goods "1" is ordered with key 单份 and goods "2" with 一小时. data is a JSON array sent as a
        // string, hence the escaped quotes. Each order is marked paid, so both wait to be shipped.
        for (String goods : new String[]{"1", "2"}) {
            String no = call("api/order/pay_goods", "{\"address_id\":\"" + address + "\",\"data\":\"[{\\\"goods_id\\\":\\\""
                    + goods + "\\\",\\\"key\\\":\\\"" + (goods.equals("2") ? "一小时" : "单份") + "\\\",\\\"num\\\":1}]\"}").get("data").getAsString();
            host.backend.markPaid(no);
        }
        JsonArray orders = call("api/user/order_good", "{\"status\":\"\"}").getAsJsonArray("data");
        // The after-sales request goes to the second order in the buyer's list, so the merchant's
        // first row stays an ordinary order to ship.
        String refundId = orders.get(1).getAsJsonObject().get("id").getAsString();
        call("api/index/after_sales", "{\"id\":\"" + refundId + "\",\"refund\":\"不需要了\",\"images\":\"\"}");

        host.startLoggedIn("13800000001", "merchant1");
        host.click(id("rbMy"));
        MerchantCenterActivity centre = openCentre();
        // Two paid orders give tvOrderNum "2", and tvAllPrice is their combined money from the
        // backend's goods, 298.00.
        host.await("figures", () -> text(centre, "tvOrderNum").equals("2") && text(centre, "tvAllPrice").equals("298.00"));
        host.click(id("llShopOrder"));
        host.awaitFront(ShopOrderActivity.class);
        View row = host.row(id("mRecyclerView"), 0);
        assertEquals("待发货", text(row, "tvPayType"));
        assertEquals("1", text(row, "tvNumber"));
        row.findViewById(id("tvOrder")).performClick();
        // tvOrder opens a confirm dialog, and its btnStart performs the delivery.
        ShadowDialog.getLatestDialog().findViewById(id("btnStart")).performClick();
        host.await("delivered", () -> text(host.row(id("mRecyclerView"), 0), "tvPayType").equals("待收货"));
        // Status "3" is the buyer-side state for an order to receive, so the shipment reached the
        // backend and not only the list row.
        assertEquals("3", call("api/user/order_good", "{\"status\":\"\"}").getAsJsonArray("data").get(0).getAsJsonObject().get("status").getAsString());
        host.row(id("mRecyclerView"), 0).performClick();
        ShopOrderDetailsActivity details = host.awaitFront(ShopOrderDetailsActivity.class);
        host.await("order details", () -> text(details, "tvType").equals("待收货") && text(details, "tvName").equals("李四"));
        host.back();
        // Back twice, past the details and the order list, to reach the centre that holds
        // tvAfterSales.
        host.back();

        host.click(id("tvAfterSales"));
        host.awaitFront(AfterSalessOrderActivity.class);
        host.row(id("mRecyclerView"), 0).performClick();
        AfterSalessOrderDetailActivity sale = host.awaitFront(AfterSalessOrderDetailActivity.class);
        host.await("after-sales request", () -> text(sale, "tvYuanyin").equals("不需要了") && text(sale, "tvStatus").equals("待处理"));
        host.click(id("tvBt1"));
        Dialog refuse = ShadowDialog.getLatestDialog();
        refuse.findViewById(id("btnStart")).performClick();
        // An empty rejection reason is refused; the reason is then typed into the same dialog and
        // submitted again.
        host.awaitToast("请填写驳回理由");
        ((TextView) refuse.findViewById(id("description"))).setText("服务已完成");
        refuse.findViewById(id("btnStart")).performClick();
        host.awaitToast("已驳回售后申请");
        host.returnFrom(sale);
        String notices = call("api/index/notification", "{}").toString();
        // Passing notices as the message prints the whole reply if one of the two notices is
        // missing.
        assertTrue(notices, notices.contains("售后被驳回") && notices.contains("订单已发货"));
    }

    /** The buyer's own client calling the backend. */
    private JsonObject call(String path, String json) throws Exception {
        // The reply body is parsed as a JSON object, so callers read "data" in whatever shape that
        // endpoint gives.
        return JsonParser.parseString(host.postAs(BUYER, BUYER_PW, path, json)).getAsJsonObject();
    }
}
