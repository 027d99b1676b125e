package com.selretro.yingdai;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selretro.yingdai.activity.MemberCentreActivity;
import com.selretro.yingdai.activity.MemberCompaniesActivity;
import com.selretro.yingdai.activity.RechargeActivity;
import com.selretro.yingdai.activity.WalletActivity;
import com.selretro.yingdai.activity.WalletDetalisActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job Y10 from the start: wallet, recharge (unpaid), money log, VIP purchase (unpaid) and the enterprise form. */
@RunWith(RobolectricTestRunner.class)
public class WalletVipTest {
    private static final String MOBILE = "13900001001";
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void rechargeAndVipStayUnpaidAndEnterpriseFormIsSent() throws Exception {
        host.startStandIns();
        host.startLoggedIn(MOBILE, "secret1");
        host.click(id("rbMy"));
        host.click(id("llYue"));
        Activity wallet = host.awaitFront(WalletActivity.class);
        host.await("balance", () -> text(wallet, "tvMoney").equals("￥0.00"));

        host.click(id("tvRecharge"));
        Activity recharge = host.awaitFront(RechargeActivity.class);
        host.click(id("tvBuy"));
        awaitToast("请输入充值金额");
        ((TextView) recharge.findViewById(id("etPrice"))).setText("100");
        host.click(id("cbAli"));
        host.click(id("tvBuy"));
        awaitToast("用户已取消支付");
        host.returnFrom(recharge);
        host.destroyFinished();
        host.await("balance unchanged", () -> text(wallet, "tvMoney").equals("￥0.00"));

        host.backend.markPaid(host.backend.lastOrderNo(MOBILE, "recharge")); // the payment notice, sent by the test alone
        host.click(id("tvDetails"));
        Activity details = host.awaitFront(WalletDetalisActivity.class);
        assertTrue(host.rowText(id("mRecyclerView"), 0).startsWith("充值|"));
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("100.00"));
        host.click(id("ivReturn"));
        host.returnFrom(details);
        host.destroyFinished();
        host.await("paid balance", () -> text(wallet, "tvMoney").equals("￥100.00"));
        host.click(id("ivReturn"));
        host.destroyFinished();

        host.click(id("tvVip"));
        Activity vip = host.awaitFront(MemberCentreActivity.class);
        host.await("enterprise state", () -> text(vip, "tvType").equals("未申请"));
        assertTrue(host.rowText(id("mRecyclerView"), 1).contains("年度会员|￥298.00"));
        host.row(id("mRecyclerView"), 1).performClick();
        host.click(id("tvBuy"));
        awaitToast("请阅读并同意协议！");
        host.click(id("cbHui"));
        host.click(id("tvBuy"));
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(id("cbALiPay")).performClick();
        pay.findViewById(id("tvPay")).performClick();
        awaitToast("用户已取消支付");
        host.destroyFinished();

        host.click(id("tvVip"));
        host.awaitFront(MemberCentreActivity.class);
        host.click(id("tvCompanies"));
        Activity form = host.awaitFront(MemberCompaniesActivity.class);
        ((TextView) form.findViewById(id("etTitle"))).setText("正言科技有限公司");
        host.click(id("tvAddress"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        host.await("province", () -> text(form, "tvAddress").equals("山东省济南市市中区"));
        ((TextView) form.findViewById(id("etAddressDetails"))).setText("经十路1号");
        ((TextView) form.findViewById(id("etName"))).setText("李四");
        ((TextView) form.findViewById(id("etPhone"))).setText("13900001002");
        host.click(id("tvSubmit"));
        awaitToast("请上传营业执照");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.click(id("ivUp"));
        host.pick(AppHost.photo());
        host.await("licence uploaded", () -> !((MemberCompaniesActivity) form).getImage1().isEmpty());
        host.click(id("tvSubmit"));
        awaitToast("提交成功，等待审核");
        host.destroyFinished();
        host.click(id("ivReturn"));
        host.destroyFinished();

        host.click(id("tvVip"));
        Activity again = host.awaitFront(MemberCentreActivity.class);
        host.await("enterprise state", () -> text(again, "tvType").equals("审核中"));
    }

    private static String text(Activity a, String name) {
        return ((TextView) a.findViewById(id(name))).getText().toString();
    }

    private void awaitToast(String text) {
        host.await("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static void click(View root, String label) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(label)) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), label);
    }
}
