/*
 * Walks the service tab's shop under Robolectric as a logged-in user: its lists, video classes,
 * one category's goods, a search, a business page, and a product that is collected and added to
 * the cart in a chosen spec. After each side screen the test goes back, so the next step starts
 * from the tab. At the end the cart is read through the backend API rather than from the screen.
 */
package com.selretro.yingdai;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selretro.yingdai.activity.BusinessHomepageActivity;
import com.selretro.yingdai.activity.GoodsDetailsActivity;
import com.selretro.yingdai.activity.GoodsListActivity;
import com.selretro.yingdai.activity.SearchServiceShopActivity;
import com.selretro.yingdai.activity.VideoClassActivity;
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
import static org.robolectric.Shadows.shadowOf;

/** From the start: the shop tab, a business, goods lists, search, video classes, a product, its spec, collect, add to cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void shopLeadsToAProductThatIsCollectedAndAddedToTheCartInItsSpec() throws Exception {
        Activity main = host.startLoggedIn("13900000501", "secret1");
        host.click(id("rbService"));
        // The shop list is kept so its row can still be clicked after the later side trips.
        RecyclerView shops = (RecyclerView) host.shown(id("mRecyclerView"));
        // The three lists load separately, so the await waits for all counts together: 2 shops, 3
        // categories, 2 recommended goods.
        host.await("shops, categories and recommended goods", () -> shops.getAdapter().getItemCount() == 2
                && count(main, "rvType") == 3 && count(main, "mShopRecyclerView") == 2);
        assertTrue(host.rowText(id("mShopRecyclerView"), 0).contains("合同审查"));

        host.click(id("llVideo"));
        host.awaitFront(VideoClassActivity.class);
        assertTrue(host.rowText(id("mVideoRecyclerView"), 0).contains("合同法入门"));
        host.back();

        // Row 1 of the categories opens a goods list.
        host.row(id("rvType"), 1).performClick(); // 财税服务: the goods of its sub-categories
        host.awaitFront(GoodsListActivity.class);
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("代理记账（月）"));
        host.back();

        host.click(id("llSearch"));
        Activity search = host.awaitFront(SearchServiceShopActivity.class);
        ((TextView) search.findViewById(id("etSearch"))).setText("诉讼");
        host.click(id("tvSearch"));
        host.await("one goods found", () -> count(search, "mRecyclerView") == 1);
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("诉讼咨询"));
        host.back();

        // Row 0 of the shops opens that business's page.
        host.row(shops, 0).performClick();
        Activity shop = host.awaitFront(BusinessHomepageActivity.class);
        host.await("the shop and its first category's goods", () -> text(shop, "tvName").equals("正言律所")
                && count(shop, "rvGoods") == 1);
        // The page shows two categories, with rvGoods holding the single goods of the first one.
        assertEquals(2, count(shop, "categoryView"));
        host.row(id("rvGoods"), 0).performClick();

        Activity goods = host.awaitFront(GoodsDetailsActivity.class);
        host.await("the product", () -> text(goods, "tvGoodsName").equals("合同审查"));
        host.click(id("llCollection"));
        // Robolectric's drawable shadow records the resource a drawable came from, so mv_cang on
        // the icon marks the product as collected.
        host.await("collected", () -> shadowOf(((ImageView) goods.findViewById(id("ivCollection"))).getDrawable())
                .getCreatedFromResId() == R.mipmap.mv_cang);

        host.click(id("tvAddGoCar"));
        Dialog spec = ShadowDialog.getLatestDialog();
        ViewGroup tags = spec.findViewById(id("ftlNorm"));
        // The spec dialog offers two tags, and the second one is picked.
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(1).performClick(); // 三份
        assertEquals("￥499.00", ((TextView) spec.findViewById(id("tvPrice"))).getText().toString()); // not a VIP: the price ordered
        // Plus raises the amount from 1 to 2.
        spec.findViewById(id("ivPlus")).performClick();
        assertEquals("2", ((TextView) spec.findViewById(id("tvNum"))).getText().toString());
        spec.findViewById(id("tvAddGoCar")).performClick();
        host.awaitToast("已加入购物车");
        // The cart is read back with type 2; the failure message prints the whole answer, which
        // must hold the chosen spec with num 2.
        String cart = host.api("api/user/car_add", "{\"type\":\"2\"}");
        assertTrue(cart, cart.contains("\"key\":\"三份\",\"num\":2"));
    }
}
