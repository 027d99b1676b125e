/*
 * Robolectric tests of address management, starting logged in and going from the My tab to the
 * address list. add opens the new-address form, fills it and takes the city picker's preset
 * region. save then submits the form and returns to the list. addresses calls the backend's
 * address API directly, so the stored JSON, default flag included, is checked beside what the list
 * shows. The test ends at checkout to show that the default address is the one offered there.
 */
package com.selretro.yingdai;

import android.app.Activity;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selretro.yingdai.activity.AddAddressActivity;
import com.selretro.yingdai.activity.AddressManagementActivity;
import com.selretro.yingdai.activity.ConfirmShopOrderActivity;
import com.selretro.yingdai.activity.EditAddressActivity;
import com.selretro.yingdai.activity.GoodsDetailsActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.selretro.yingdai.host.AppHost.count;
import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static com.selretro.yingdai.host.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the start: addresses added with the city picker and the default switch, edited, deleted; checkout offers the default. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @Rule
    public final AppHost host = new AppHost(false);

    /** Mistakes on the way: an address without a name, then without a phone. */
    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        host.startLoggedIn("13900000801", "secret1");
        host.click(id("rbMy"));
        host.click(id("tvAddress"));
        Activity list = host.awaitFront(AddressManagementActivity.class);

        // The first attempt has no name, so saving shows the name prompt; the phone is then
        // cleared to trigger the phone prompt.
        add("", "13900000801", false);
        host.click(id("tvSave"));
        host.awaitToast("请输入姓名");
        ((TextView) host.front().findViewById(id("etName"))).setText("赵六");
        ((TextView) host.front().findViewById(id("etPhone"))).setText("");
        host.click(id("tvSave"));
        host.awaitToast("请输入手机号码");
        ((TextView) host.front().findViewById(id("etPhone"))).setText("13900000801");
        save(host.front());
        // The second address turns the default switch on.
        add("孙七", "13900000802", true);
        save(host.front());
        host.await("two addresses", () -> count(list, "mRecyclerView") == 2);
        // The list row joins the region and details followed by a "|" separator.
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("山东省济南市市中区经十路1号|"));
        // The backend stores the region in province and the details in address, with default "1"
        // for the second address.
        assertTrue(addresses().contains("\"name\":\"孙七\",\"mobile\":\"13900000802\",\"province\":\"山东省济南市市中区\",\"address\":\"经十路1号\",\"default\":\"1\""));

        host.row(id("mRecyclerView"), 0).findViewById(id("tvEdit")).performClick();
        EditAddressActivity edit = host.awaitFront(EditAddressActivity.class);
        assertEquals("赵六", text(edit, "etName"));
        ((TextView) edit.findViewById(id("etAddressDetails"))).setText("泉城路2号");
        // Toggling the switch makes the edited address the default.
        host.click(id("defaultValueSwitch"));
        host.click(id("tvSave"));
        host.returnFrom(edit);
        // The row at position 1 is the other address; the later check that only the edited one
        // remains bears this out.
        host.row(id("mRecyclerView"), 1).findViewById(id("tvDel")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("btnStart")).performClick();
        host.await("one address", () -> count(list, "mRecyclerView") == 1);
        // The kept address carries the new details and is now the default.
        assertTrue(addresses().contains("\"name\":\"赵六\",\"mobile\":\"13900000801\",\"province\":\"山东省济南市市中区\",\"address\":\"泉城路2号\",\"default\":\"1\""));
        host.back();

        host.click(id("rbService"));
        host.row(id("mShopRecyclerView"), 0).performClick();
        Activity goods = host.awaitFront(GoodsDetailsActivity.class);
        host.await("the product", () -> !text(goods, "tvGoodsName").isEmpty());
        host.click(id("tvBuy"));
        ShadowDialog.getLatestDialog().findViewById(id("tvBuy")).performClick();
        Activity confirm = host.awaitFront(ConfirmShopOrderActivity.class);
        // Checkout shows the default address as region and details joined with no separator.
        host.await("the default address at checkout", () -> text(confirm, "tvAddress").equals("山东省济南市市中区泉城路2号"));
    }

    /** Opens the new-address form and fills it; the region comes from the city picker's preset choice. */
    private void add(String name, String phone, boolean isDefault) {
        host.click(id("tvAdd"));
        Activity form = host.awaitFront(AddAddressActivity.class);
        type(form, "etName", name);
        type(form, "etPhone", phone);
        type(form, "etAddressDetails", "经十路1号");
        host.click(id("tvAddrss"));
        // Takes the first NumberPicker in the picker dialog's view tree as the province list.
        NumberPicker provinces = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class, null);
        assertTrue(Arrays.asList(provinces.getDisplayedValues()).containsAll(Arrays.asList("四川省", "湖北省", "新疆维吾尔自治区")));
        // Accepts the preset choice, which gives the region asserted later in the list, the JSON
        // and at checkout.
        AppHost.press("确定");
        if (isDefault) host.click(id("defaultValueSwitch"));
    }

    private void save(Activity form) {
        host.click(id("tvSave"));
        // Saving must close the form; returnFrom hands control back to the list.
        host.returnFrom(form);
    }

    private String addresses() throws java.io.IOException {
        // Returns the backend's raw JSON for the address list, so checks match on exact field
        // strings.
        return host.api("api/user/address", "{\"type\":\"2\"}");
    }
}
