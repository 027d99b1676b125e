package com.selretro.yingdai;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selretro.yingdai.activity.MemberCentreActivity;
import com.selretro.yingdai.activity.MemberCompaniesActivity;
import com.selretro.yingdai.activity.RechargeActivity;
import com.selretro.yingdai.activity.WalletActivity;
import com.selretro.yingdai.activity.WalletDetalisActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the start: wallet, recharge (unpaid), money log, VIP purchase (unpaid) and the enterprise form. */
@RunWith(RobolectricTestRunner.class)
public class WalletVipTest {
    /**
     * This number identifies the user; lastOrderNo below finds this user's recharge order by it.
     */
    private static final String MOBILE = "13900001001";
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void rechargeAndVipStayUnpaidAndEnterpriseFormIsSent() throws Exception {
        host.startLoggedIn(MOBILE, "secret1");
        host.click(id("rbMy"));
        host.click(id("llYue"));
        Activity wallet = host.awaitFront(WalletActivity.class);
        // A freshly registered user's balance reads zero, with the ￥ sign and two decimals.
        host.await("balance", () -> text(wallet, "tvMoney").equals("￥0.00"));

        host.click(id("tvRecharge"));
        Activity recharge = host.awaitFront(RechargeActivity.class);
        assertTrue("WeChat Pay, which it pays with, shows as chosen", ((CheckBox) recharge.findViewById(id("cbWx"))).isChecked());
        host.click(id("tvBuy"));
        // Buying with no amount only raises the prompt; awaitToast resets toasts, so each later
        // wait needs a new one.
        host.awaitToast("请输入充值金额");
        TextView amount = recharge.findViewById(id("etPrice"));
        amount.setText("50");
        // 100 on the clipboard replaces the typed 50 once pasted over the selection; the assertion
        // checks that the field accepts a paste.
        recharge.getSystemService(android.content.ClipboardManager.class).setPrimaryClip(android.content.ClipData.newPlainText("", "100"));
        amount.onTextContextMenuItem(android.R.id.selectAll); // the user selects the amount and pastes another over it
        amount.onTextContextMenuItem(android.R.id.paste);
        assertEquals("100", amount.getText().toString());
        host.click(id("cbAli"));
        host.click(id("tvBuy"));
        host.awaitToast("用户已取消支付");
        // returnFrom resumes the wallet with the recharge screen's result; destroyFinished then
        // destroys any other finished screens.
        host.returnFrom(recharge);
        host.destroyFinished();
        // An unpaid recharge must leave the balance as it was.
        host.await("balance unchanged", () -> text(wallet, "tvMoney").equals("￥0.00"));

        host.backend.markPaid(host.backend.lastOrderNo(MOBILE, "recharge")); // the payment notice, sent by the test alone
        host.click(id("tvDetails"));
        Activity details = host.awaitFront(WalletDetalisActivity.class);
        // rowText joins each TextView's text with "|", so the first row starts with the recharge
        // label.
        assertTrue(host.rowText(id("mRecyclerView"), 0).startsWith("充值|"));
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("100.00"));
        host.back();
        // Only the order marked paid above turns the balance into ￥100.00.
        host.await("paid balance", () -> text(wallet, "tvMoney").equals("￥100.00"));
        host.back();

        host.click(id("tvVip"));
        Activity vip = host.awaitFront(MemberCentreActivity.class);
        host.await("enterprise state", () -> text(vip, "tvType").equals("未申请"));
        // Row 1 must list the 298.00 plan; tapping it picks that plan.
        assertTrue(host.rowText(id("mRecyclerView"), 1).contains("年度会员|￥298.00"));
        host.row(id("mRecyclerView"), 1).performClick();
        host.click(id("tvBuy"));
        // Without cbHui ticked, buying only raises the agreement prompt.
        host.awaitToast("请阅读并同意协议！");
        host.click(id("cbHui"));
        host.click(id("tvBuy"));
        // pay taps cbALiPay, then tvPay, in the newest dialog.
        AppHost.pay("cbALiPay");
        host.awaitToast("用户已取消支付");
        host.destroyFinished();

        host.click(id("tvVip"));
        host.awaitFront(MemberCentreActivity.class);
        host.click(id("tvCompanies"));
        Activity form = host.awaitFront(MemberCompaniesActivity.class);
        ((TextView) form.findViewById(id("etTitle"))).setText("正言科技有限公司");
        host.click(id("tvAddress"));
        // press taps that button in the newest dialog, the address picker, and the wait expects
        // its default choice.
        AppHost.press("确定");
        host.await("province", () -> text(form, "tvAddress").equals("山东省济南市市中区"));
        ((TextView) form.findViewById(id("etAddressDetails"))).setText("经十路1号");
        ((TextView) form.findViewById(id("etName"))).setText("李四");
        ((TextView) form.findViewById(id("etPhone"))).setText("13900001002");
        host.click(id("tvSubmit"));
        // Submitting without a licence photo only raises the upload prompt.
        host.awaitToast("请上传营业执照");
        host.pickPhoto("ivUp");
        // pickPhoto waits out the gallery's 800 ms reopen guard and hands over a 1x1 PNG;
        // getImage1 must stop being empty before submitting again.
        host.await("licence uploaded", () -> !((MemberCompaniesActivity) form).getImage1().isEmpty());
        host.click(id("tvSubmit"));
        host.awaitToast("提交成功，等待审核");
        host.destroyFinished();
        host.back();

        host.click(id("tvVip"));
        Activity again = host.awaitFront(MemberCentreActivity.class);
        // A new member screen shows the under-review state after the submission.
        host.await("enterprise state", () -> text(again, "tvType").equals("审核中"));
    }
}
