package com.selretro.yingdai;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job Y5 from the start: the shop tab, a business, goods lists, search, video classes, a product, its spec, collect, add to cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void shopLeadsToAProductThatIsCollectedAndAddedToTheCartInItsSpec() throws Exception {
        host.startStandIns();
        Activity main = host.startLoggedIn("13900000501", "secret1");
        host.click(id("rbService"));
        RecyclerView shops = shown(main.getWindow().getDecorView(), id("mRecyclerView"));
        host.await("shops, categories and recommended goods", () -> shops.getAdapter().getItemCount() == 2
                && count(main, "rvType") == 3 && count(main, "mShopRecyclerView") == 2);
        assertTrue(host.rowText(id("mShopRecyclerView"), 0).contains("合同审查"));

        host.click(id("llVideo"));
        Activity videos = host.awaitFront(VideoClassActivity.class);
        assertTrue(host.rowText(id("mVideoRecyclerView"), 0).contains("合同法入门"));
        host.click(id("ivReturn"));
        host.returnFrom(videos);

        host.row(id("rvType"), 1).performClick(); // 财税服务: the goods of its sub-categories
        Activity list = host.awaitFront(GoodsListActivity.class);
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("代理记账（月）"));
        host.click(id("ivReturn"));
        host.returnFrom(list);

        host.click(id("llSearch"));
        Activity search = host.awaitFront(SearchServiceShopActivity.class);
        ((TextView) search.findViewById(id("etSearch"))).setText("诉讼");
        host.click(id("tvSearch"));
        host.await("one goods found", () -> count(search, "mRecyclerView") == 1);
        assertTrue(host.rowText(id("mRecyclerView"), 0).contains("诉讼咨询"));
        host.click(id("ivReturn"));
        host.returnFrom(search);

        shops.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        shops.layout(0, 0, 720, 1280);
        shops.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity shop = host.awaitFront(BusinessHomepageActivity.class);
        host.await("the shop and its first category's goods", () -> text(shop, "tvName").equals("正言律所")
                && count(shop, "rvGoods") == 1);
        assertEquals(2, count(shop, "categoryView"));
        host.row(id("rvGoods"), 0).performClick();

        Activity goods = host.awaitFront(GoodsDetailsActivity.class);
        host.await("the product", () -> text(goods, "tvGoodsName").equals("合同审查"));
        host.click(id("llCollection"));
        host.await("collected", () -> shadowOf(((ImageView) goods.findViewById(id("ivCollection"))).getDrawable())
                .getCreatedFromResId() == R.mipmap.mv_cang);

        host.click(id("tvAddGoCar"));
        Dialog spec = ShadowDialog.getLatestDialog();
        ViewGroup tags = spec.findViewById(id("ftlNorm"));
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(1).performClick(); // 三份
        assertEquals("￥429.00", ((TextView) spec.findViewById(id("tvPrice"))).getText().toString());
        spec.findViewById(id("ivPlus")).performClick();
        assertEquals("2", ((TextView) spec.findViewById(id("tvNum"))).getText().toString());
        spec.findViewById(id("tvAddGoCar")).performClick();
        host.await("added", () -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        String cart = host.api("api/user/car_add", "{\"type\":\"2\"}");
        assertTrue(cart, cart.contains("\"key\":\"三份\",\"num\":2"));
    }

    private static String text(Activity a, String name) {
        return ((TextView) a.findViewById(id(name))).getText().toString();
    }

    private static int count(Activity a, String list) {
        return ((RecyclerView) a.findViewById(id(list))).getAdapter().getItemCount();
    }

    /** The shown view of that id (the main screen's hidden tabs hold views of the same id). */
    private static RecyclerView shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = shown(((ViewGroup) v).getChildAt(i), id);
                if (r != null) return r;
            }
        return null;
    }
}
