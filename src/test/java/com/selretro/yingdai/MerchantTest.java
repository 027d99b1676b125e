package com.selretro.yingdai;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job Y15 from the start: opening a shop, its figures, orders delivered and after-sales answered. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
    private static final String BUYER = "13900000152", BUYER_PW = "buyer2";
    private final AppHost host = new AppHost(false);

    @Before
    public void start() throws Exception {
        host.startStandIns();
    }

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void applicationOpensAShopWhoseCentreAndInfoShow() throws Exception {
        host.startLoggedIn("13900000151", "secret1");
        host.click(id("rbMy"));
        host.await("user info", () -> !shownText("tvName").isEmpty());
        host.click(id("tvMerchantCenter"));
        awaitToast("您还不是商家！");
        host.click(id("tvMerchantSettled"));
        MerchantSettledActivity apply = host.awaitFront(MerchantSettledActivity.class);
        set(apply, "etTitle", "新开律所");
        set(apply, "etName", "王五");
        set(apply, "etPhone", "13900000151");
        set(apply, "etIdNumber", "330100199001010011");
        host.click(id("tvSubmit"));
        awaitToast("请填写店铺地址");
        set(apply, "etAddress", "杭州市上城区1号");
        host.click(id("tvType"));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("法律服务", text(apply, "tvType"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        apply.findViewById(id("ivImg")).performClick();
        host.pick(AppHost.photo());
        host.awaitLoaded();
        host.click(id("tvSubmit"));
        awaitToast("请阅读并同意协议！");
        host.click(id("cbHui"));
        host.click(id("tvSubmit"));
        awaitToast("入驻成功");
        host.returnFrom(apply);

        host.run(500);
        host.click(id("tvMerchantCenter"));
        MerchantCenterActivity centre = host.awaitFront(MerchantCenterActivity.class);
        host.await("figures", () -> text(centre, "tvYue").equals("0.00") && text(centre, "tvOrderNum").equals("0"));
        host.click(id("llShopInfo"));
        ShopInfoActivity shop = host.awaitFront(ShopInfoActivity.class);
        assertEquals("新开律所", text(shop, "etTitle"));
        host.click(id("tvSubmit"));
        awaitToast("请上传logo");
        shop.findViewById(id("ivImg")).performClick();
        host.pick(AppHost.photo());
        host.awaitLoaded();
        set(shop, "etTitle", "新开律师事务所");
        host.click(id("tvSubmit"));
        host.run(500);
        back();
        back();
        host.click(id("tvMerchantCenter"));
        host.awaitFront(MerchantCenterActivity.class);
        host.run(500);
        host.click(id("llShopInfo"));
        assertEquals("新开律师事务所", text(host.awaitFront(ShopInfoActivity.class), "etTitle"));
    }

    @Test
    public void merchantDeliversAndAnswersAfterSalesAndTheBuyerSeesIt() throws Exception {
        host.registerUser(BUYER, BUYER_PW);
        JsonArray addresses = call("api/user/address", "{\"type\":\"1\",\"name\":\"李四\",\"mobile\":\"" + BUYER
                + "\",\"province\":\"浙江省杭州市\",\"address\":\"文一路2号\"}").getAsJsonArray("data");
        String address = addresses.get(0).getAsJsonObject().get("id").getAsString();
        for (String goods : new String[]{"1", "2"}) {
            String no = call("api/order/pay_goods", "{\"address_id\":\"" + address + "\",\"data\":\"[{\\\"goods_id\\\":\\\""
                    + goods + "\\\",\\\"key\\\":\\\"" + (goods.equals("2") ? "一小时" : "单份") + "\\\",\\\"num\\\":1}]\"}").get("data").getAsString();
            host.backend.markPaid(no);
        }
        JsonArray orders = call("api/user/order_good", "{\"status\":\"\"}").getAsJsonArray("data");
        String refundId = orders.get(1).getAsJsonObject().get("id").getAsString();
        call("api/index/after_sales", "{\"id\":\"" + refundId + "\",\"refund\":\"不需要了\",\"images\":\"\"}");

        host.startLoggedIn("13800000001", "merchant1");
        host.click(id("rbMy"));
        host.run(500);
        host.click(id("tvMerchantCenter"));
        MerchantCenterActivity centre = host.awaitFront(MerchantCenterActivity.class);
        host.await("figures", () -> text(centre, "tvOrderNum").equals("2"));
        host.click(id("llShopOrder"));
        host.awaitFront(ShopOrderActivity.class);
        View row = host.row(id("mRecyclerView"), 0);
        assertEquals("待发货", text(row, "tvPayType"));
        row.findViewById(id("tvOrder")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("btnStart")).performClick();
        host.await("delivered", () -> text(host.row(id("mRecyclerView"), 0), "tvPayType").equals("待收货"));
        assertEquals("3", call("api/user/order_good", "{\"status\":\"\"}").getAsJsonArray("data").get(0).getAsJsonObject().get("status").getAsString());
        host.row(id("mRecyclerView"), 0).performClick();
        ShopOrderDetailsActivity details = host.awaitFront(ShopOrderDetailsActivity.class);
        host.await("order details", () -> text(details, "tvType").equals("待收货") && text(details, "tvName").equals("李四"));
        back();
        back();

        host.click(id("tvAfterSales"));
        host.awaitFront(AfterSalessOrderActivity.class);
        host.row(id("mRecyclerView"), 0).performClick();
        AfterSalessOrderDetailActivity sale = host.awaitFront(AfterSalessOrderDetailActivity.class);
        host.await("after-sales request", () -> text(sale, "tvYuanyin").equals("不需要了") && text(sale, "tvStatus").equals("待处理"));
        host.click(id("tvBt1"));
        Dialog refuse = ShadowDialog.getLatestDialog();
        refuse.findViewById(id("btnStart")).performClick();
        awaitToast("请填写驳回理由");
        ((TextView) refuse.findViewById(id("description"))).setText("服务已完成");
        refuse.findViewById(id("btnStart")).performClick();
        awaitToast("已驳回售后申请");
        host.returnFrom(sale);
        String notices = call("api/index/notification", "{}").toString();
        assertTrue(notices, notices.contains("售后被驳回") && notices.contains("订单已发货"));
    }

    /** The buyer's own client calling the backend. */
    private JsonObject call(String path, String json) throws Exception {
        return JsonParser.parseString(host.postAs(BUYER, BUYER_PW, path, json)).getAsJsonObject();
    }

    private Activity back() {
        Activity a = host.front();
        host.click(id("ivReturn"));
        return host.returnFrom(a);
    }

    private static View find(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static void set(Activity a, String name, String value) {
        ((TextView) a.findViewById(id(name))).setText(value);
    }

    /** Text of the view with this id that is on screen in the front activity. */
    private String shownText(String name) {
        return ((TextView) host.shown(id(name))).getText().toString();
    }

    private static String text(Activity a, String name) {
        return ((TextView) a.findViewById(id(name))).getText().toString();
    }

    private static String text(View v, String name) {
        return ((TextView) v.findViewById(id(name))).getText().toString();
    }

    private void awaitToast(String text) {
        host.await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
