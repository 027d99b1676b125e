// Stand-in for the services app's backend: shop catalogue, cart, addresses, coupons, orders and
// their states, after-sales, points goods, and the merchant side.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Reply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static standin.backend.Store.dec;
import static standin.backend.Store.filter;
import static standin.backend.Store.find;
import static standin.backend.Store.money;
import static standin.backend.Store.n;
import static standin.backend.Store.need;
import static standin.backend.Store.o;
import static standin.backend.Store.pick;
import static standin.backend.Store.s;

final class ShopApi {

    private ShopApi() { }

    static void register(BackendServer b) {
        Store st = b.st;

        b.on("/api/index/banner", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : filter(st.banners, x -> s(x, "type").equals(r.s("type")))) out.add(pick(x, "id", "image", "jump"));
            return out;
        });

        b.on("/api/index/business", r -> {
            int limit = r.i("limit", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : st.businesses)
                if (limit <= 0 || out.size() < limit) out.add(pick(x, "id", "name", "avatar", "address", "category_id"));
            return out;
        });

        b.on("/api/index/category", r -> types(filter(st.categories, c -> s(c, "pid").equals("0")
                && Arrays.asList(s(c, "type").split(",")).contains(r.s("type")))));
        b.on("/api/index/category_goods", r -> types(filter(st.categories, c -> s(c, "pid").equals("0")
                && Arrays.asList(s(c, "type").split(",")).contains("1"))));
        b.on("/api/index/goods_category", r -> types(filter(st.categories, c -> s(c, "pid").equals(r.s("category_id")))));

        b.on("/api/index/goods", r -> {
            st.history(r.optUser(), "3", r.s("name"));
            return goodsList(st, r, null);
        });

        b.on("/api/index/business_sel", r -> {
            JsonObject shop = need(st.businesses, r.s("id"), "店铺不存在");
            JsonObject out = pick(shop, "name", "avatar", "background", "createtime", "introduction", "mobile", "address");
            out.add("goods", BackendServer.GSON.toJsonTree(goodsList(st, r, s(shop, "id"))));
            return out;
        });

        b.on("/api/index/goods_sel", r -> {
            JsonObject g = need(st.goods, r.s("id"), "商品不存在");
            JsonObject u = r.optUser();
            JsonObject out = pick(g, "id", "name", "image", "images", "price", "vipprice", "sales", "content", "json");
            out.addProperty("collection", u != null && st.has("2|2|" + s(g, "id"), s(u, "id")) ? "1" : "0");
            out.addProperty("vip", u != null && st.vip(u) ? "1" : "0");
            out.add("business", pick(find(st.businesses, "id", s(g, "business_id")), "name", "mobile", "avatar", "address"));
            return out;
        });

        // ---- cart ----

        b.on("/api/user/car_add", r -> {
            JsonObject u = r.user();
            String uid = s(u, "id");
            switch (r.s("type")) {
                case "1": {
                    JsonObject g = need(st.goods, r.s("goods_id"), "商品不存在");
                    int num = r.i("num", 0);
                    if (num < 1) throw new Fail("请选择购买数量");
                    price(g, r.s("key"), false);
                    JsonObject row = null;
                    for (JsonObject c : st.cart)
                        if (s(c, "user_id").equals(uid) && s(c, "goods_id").equals(s(g, "id")) && s(c, "key").equals(r.s("key"))) row = c;
                    if (row == null) st.cart.add(o("id", st.id(), "user_id", uid, "goods_id", s(g, "id"), "key", r.s("key"), "num", num));
                    else row.addProperty("num", n(row, "num") + num);
                    return new Reply("已加入购物车", cart(st, u));
                }
                case "2":
                    return cart(st, u);
                case "3": {
                    List<String> ids = Arrays.asList(r.need("id", "请选择商品").split(","));
                    st.cart.removeIf(c -> s(c, "user_id").equals(uid) && ids.contains(s(c, "id")));
                    return new Reply("已删除", cart(st, u));
                }
                default:
                    throw new Fail("参数错误");
            }
        });

        b.on("/api/user/car_as", r -> {
            JsonObject u = r.user();
            JsonObject row = need(st.cart, r.s("id"), "购物车商品不存在");
            if (!s(row, "user_id").equals(s(u, "id"))) throw new Fail("购物车商品不存在");
            int num = n(row, "num") + (r.s("type").equals("1") ? 1 : r.s("type").equals("2") ? -1 : 0);
            if (num < 1) throw new Fail("数量不能少于1");
            row.addProperty("num", num);
            return new Reply("修改成功", String.valueOf(num));
        });

        // ---- addresses and coupons ----

        b.on("/api/user/address", r -> {
            JsonObject u = r.user();
            String uid = s(u, "id");
            String type = r.s("type");
            JsonObject a = null;
            if (type.equals("3") || type.equals("4")) {
                a = need(st.addresses, r.s("id"), "地址不存在");
                if (!s(a, "user_id").equals(uid)) throw new Fail("地址不存在");
            }
            if (type.equals("1") || type.equals("3")) {
                if (a == null) {
                    a = o("id", st.id(), "user_id", uid, "default", "0");
                    if (filter(st.addresses, x -> s(x, "user_id").equals(uid)).isEmpty()) a.addProperty("default", "1");
                }
                a.addProperty("name", r.need("name", "请输入收货人姓名"));
                a.addProperty("mobile", r.need("mobile", "请输入手机号"));
                a.addProperty("province", r.need("province", "请选择所在地区"));
                a.addProperty("address", r.need("address", "请输入详细地址"));
                if (r.s("default").equals("1")) {
                    for (JsonObject x : st.addresses) if (s(x, "user_id").equals(uid)) x.addProperty("default", "0");
                    a.addProperty("default", "1");
                } else if (type.equals("3")) {
                    a.addProperty("default", "0");
                }
                if (!st.addresses.contains(a)) st.addresses.add(a);
            } else if (type.equals("4")) {
                st.addresses.remove(a);
            } else if (!type.equals("2")) {
                throw new Fail("参数错误");
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : filter(st.addresses, x -> s(x, "user_id").equals(uid)))
                out.add(pick(x, "id", "name", "mobile", "province", "address", "default"));
            return out;
        });

        b.on("/api/user/coupon", r -> {
            String uid = s(r.user(), "id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : filter(st.coupons, c -> s(c, "user_id").equals(uid) && (r.s("status").isEmpty() || s(c, "status").equals(r.s("status")))))
                out.add(pick(c, "id", "name", "money", "condition"));
            return out;
        });

        // ---- orders ----

        b.on("/api/order/pay_goods", r -> {
            JsonObject u = r.user();
            String uid = s(u, "id");
            JsonObject addr = address(st, r, u);
            List<Object[]> lines = new ArrayList<>(); // goods, key, num, cart row
            if (r.s("car").isEmpty()) {
                try {
                    for (JsonElement e : BackendServer.GSON.fromJson(r.s("data"), JsonArray.class)) {
                        JsonObject x = e.getAsJsonObject();
                        lines.add(new Object[]{need(st.goods, s(x, "goods_id"), "商品不存在"), s(x, "key"), n(x, "num"), null});
                    }
                } catch (RuntimeException e) {
                    if (e instanceof Fail) throw e;
                    throw new Fail("请选择商品");
                }
            } else {
                for (String id : r.s("data").split(",")) {
                    JsonObject c = find(st.cart, "id", id.trim());
                    if (c == null || !s(c, "user_id").equals(uid)) throw new Fail("购物车商品不存在");
                    lines.add(new Object[]{need(st.goods, s(c, "goods_id"), "商品不存在"), s(c, "key"), n(c, "num"), c});
                }
            }
            if (lines.isEmpty()) throw new Fail("请选择商品");
            BigDecimal total = BigDecimal.ZERO;
            for (Object[] l : lines) {
                if ((int) l[2] < 1) throw new Fail("请选择购买数量");
                total = total.add(price((JsonObject) l[0], (String) l[1], st.vip(u)).multiply(BigDecimal.valueOf((int) l[2])));
            }
            BigDecimal discount = BigDecimal.ZERO;
            JsonObject coupon = null;
            if (!r.s("coupon_id").isEmpty()) {
                coupon = need(st.coupons, r.s("coupon_id"), "优惠券不可用");
                if (!s(coupon, "user_id").equals(uid) || !s(coupon, "status").equals("1")) throw new Fail("优惠券不可用");
                if (total.compareTo(dec(s(coupon, "condition"))) < 0) throw new Fail("未满足优惠券使用条件");
                discount = dec(s(coupon, "money")).min(total);
                coupon.addProperty("status", "2");
            }
            String no = st.orderNo();
            for (Object[] l : lines) {
                JsonObject g = (JsonObject) l[0];
                BigDecimal unit = price(g, (String) l[1], st.vip(u));
                BigDecimal sum = unit.multiply(BigDecimal.valueOf((int) l[2]));
                BigDecimal off = discount.min(sum);
                discount = discount.subtract(off);
                JsonObject ord = st.newOrder(u, "goods", no, sum.subtract(off));
                JsonObject shop = find(st.businesses, "id", s(g, "business_id"));
                ord.addProperty("business_id", s(g, "business_id"));
                ord.addProperty("business_name", s(shop, "name"));
                ord.addProperty("goods_id", s(g, "id"));
                ord.addProperty("goods_name", s(g, "name"));
                ord.addProperty("image", s(g, "image"));
                ord.addProperty("key", (String) l[1]);
                ord.addProperty("num", String.valueOf(l[2]));
                ord.addProperty("price", money(unit));
                ord.addProperty("goods_money", money(sum));
                ord.addProperty("coupon", money(off));
                if (coupon != null && off.signum() > 0) ord.addProperty("coupon_id", s(coupon, "id"));
                ord.add("address", addr);
                if (l[3] != null) st.cart.remove(l[3]);
            }
            return new Reply("下单成功", no);
        });

        b.on("/api/user/order_good", r -> {
            String uid = s(r.user(), "id");
            return orderList(filter(st.orders, x -> s(x, "user_id").equals(uid)), r.s("status"));
        });

        b.on("/api/user/cancellation", r -> {
            JsonObject ord = own(st, r, r.s("id"));
            if (r.s("type").equals("1")) {
                if (!s(ord, "status").equals("1")) throw new Fail("只能取消待付款订单");
                ord.addProperty("status", "0");
                JsonObject c = find(st.coupons, "id", s(ord, "coupon_id"));
                if (c != null) c.addProperty("status", "1");
                return new Reply("订单已取消", null);
            }
            if (r.s("type").equals("2")) {
                if (!s(ord, "status").equals("3")) throw new Fail("订单尚未发货");
                ord.addProperty("status", "4");
                return new Reply("已确认收货", null);
            }
            throw new Fail("参数错误");
        });

        b.on("/api/index/order_good_sel", r -> {
            JsonObject u = r.user();
            JsonObject ord = need(st.orders, r.s("id"), "订单不存在");
            JsonObject shop = st.shopOf(u);
            boolean seller = shop != null && s(ord, "business_id").equals(s(shop, "id"));
            if (!s(ord, "user_id").equals(s(u, "id")) && !seller || !isGoods(ord)) throw new Fail("订单不存在");
            JsonObject out = pick(ord, "address", "business_name", "goods_name", "key", "orderno", "createtime", "num",
                    "goods_money", "coupon", "status");
            out.addProperty("goods_image", s(ord, "image"));
            out.addProperty("price", s(ord, "money"));
            out.addProperty("type", s(ord, "kind").equals("goods") ? "1" : "2");
            return out;
        });

        b.on("/api/user/evaluate", r -> {
            JsonObject ord = own(st, r, r.s("order_id"));
            if (!s(ord, "status").equals("4")) throw new Fail("该订单暂不能评价");
            ord.add("evaluate", o("content", r.need("content", "请输入评价内容"), "images", r.s("images"), "createtime", Store.now()));
            ord.addProperty("status", "6");
            return new Reply("评价成功", null);
        });

        b.on("/api/index/after_sales", r -> {
            JsonObject ord = own(st, r, r.s("id"));
            if (!s(ord, "kind").equals("goods") || !Arrays.asList("2", "3", "4").contains(s(ord, "status")))
                throw new Fail("该订单不能申请售后");
            String refund = r.need("refund", "请填写退款原因");
            List<String> images = new ArrayList<>();
            for (String i : r.s("images").split(",")) if (!i.trim().isEmpty()) images.add(i.trim());
            ord.add("sales_info", o("refund", refund, "reject", "", "number", "AS" + s(ord, "orderno") + s(ord, "id"),
                    "money", s(ord, "money"), "createtime", Store.now(), "images", images));
            ord.addProperty("sales", "1");
            ord.addProperty("status", "5");
            return new Reply("申请已提交", null);
        });

        // ---- merchant ----

        b.on("/api/user/business", r -> {
            JsonObject u = r.user();
            if (st.shopOf(u) != null) throw new Fail("您已入驻");
            JsonObject c = need(st.categories, r.s("category_id"), "请选择经营类目");
            if (!Arrays.asList(s(c, "type").split(",")).contains("2")) throw new Fail("请选择经营类目");
            JsonObject shop = o("id", st.id(), "owner", s(u, "id"), "category_id", s(c, "id"),
                    "name", r.need("name", "请输入店铺名称"), "contacts", r.need("contacts", "请输入联系人"),
                    "mobile", r.need("mobile", "请输入联系电话"), "identity", r.s("identity"), "address", r.s("address"),
                    "lng", r.s("lng"), "lat", r.s("lat"), "license", r.need("license", "请上传营业执照"), "avatar", "",
                    "introduction", "", "createtime", Store.today());
            JsonArray bg = new JsonArray();
            bg.add(r.s("license"));
            shop.add("background", bg);
            st.businesses.add(shop);
            JsonObject out = pick(shop, "name", "avatar", "background", "createtime", "introduction", "mobile", "address");
            out.add("goods", new JsonArray());
            return new Reply("入驻成功", out);
        });

        b.on("/api/user/business_details", r -> {
            JsonObject shop = shop(st, r);
            if (r.s("type").equals("2")) for (String k : new String[]{"avatar", "name", "address"})
                if (!r.s(k).isEmpty()) shop.addProperty(k, r.s(k));
            int count = 0, todayCount = 0;
            BigDecimal total = BigDecimal.ZERO, balance = BigDecimal.ZERO, todayMoney = BigDecimal.ZERO;
            for (JsonObject ord : sold(st, shop)) {
                BigDecimal m = s(ord, "sales").equals("3") ? BigDecimal.ZERO : dec(s(ord, "money"));
                count++;
                total = total.add(dec(s(ord, "money")));
                balance = balance.add(m);
                if (s(ord, "paytime").startsWith(Store.today())) {
                    todayCount++;
                    todayMoney = todayMoney.add(m);
                }
            }
            JsonObject out = pick(shop, "name", "avatar", "address", "background");
            out.addProperty("sales", money(total));
            out.addProperty("order", String.valueOf(count));
            out.addProperty("balance", money(balance));
            out.addProperty("today_money", money(todayMoney));
            out.addProperty("today_order", String.valueOf(todayCount));
            return out;
        });

        b.on("/api/order/business_order", r -> {
            JsonObject shop = shop(st, r);
            return orderList(filter(st.orders, x -> s(x, "business_id").equals(s(shop, "id"))), r.s("status"));
        });

        b.on("/api/index/deliver", r -> {
            JsonObject ord = sellerOrder(st, r, r.s("order_id"));
            if (!s(ord, "status").equals("2")) throw new Fail("该订单不能发货");
            ord.addProperty("status", "3");
            st.notify(s(ord, "user_id"), "订单已发货", "您的订单" + s(ord, "orderno") + "（" + s(ord, "goods_name") + "）已发货。");
            return new Reply("发货成功", null);
        });

        b.on("/api/user/sales", r -> {
            JsonObject shop = shop(st, r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject ord : st.orders) {
                if (!s(ord, "business_id").equals(s(shop, "id")) || s(ord, "sales").isEmpty()) continue;
                if (!r.s("id").isEmpty() && !s(ord, "id").equals(r.s("id"))) continue;
                if (!r.s("sales").isEmpty() && !s(ord, "sales").equals(r.s("sales"))) continue;
                JsonObject x = pick(ord, "id", "key", "num", "money", "sales_info", "address");
                x.addProperty("status", s(ord, "sales"));
                x.add("goods", o("name", s(ord, "goods_name"), "image", s(ord, "image")));
                out.add(x);
            }
            return out;
        });

        b.on("/api/index/sales_update", r -> {
            JsonObject ord = sellerOrder(st, r, r.s("id"));
            if (!s(ord, "sales").equals("1")) throw new Fail("该申请已处理");
            JsonObject info = ord.getAsJsonObject("sales_info");
            String status = r.s("status");
            if (status.equals("1") || status.equals("10")) {
                ord.addProperty("sales", "3");
                JsonObject buyer = find(st.users, "id", s(ord, "user_id"));
                if (buyer != null) st.addMoney(buyer, dec(s(ord, "money")), "售后退款");
                st.notify(s(ord, "user_id"), "售后已同意", "订单" + s(ord, "orderno") + "的售后申请已同意，退款已到账户余额。");
                return new Reply("已同意售后申请", null);
            }
            if (status.equals("2") || status.equals("20")) {
                info.addProperty("reject", r.need("reject", "请填写驳回理由"));
                ord.addProperty("sales", "2");
                st.notify(s(ord, "user_id"), "售后被驳回", "订单" + s(ord, "orderno") + "的售后申请被驳回：" + r.s("reject"));
                return new Reply("已驳回售后申请", null);
            }
            throw new Fail("参数错误");
        });

        // ---- points goods ----

        b.on("/api/index/goods_score", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.scoreGoods)
                if (r.s("id").isEmpty() || s(g, "id").equals(r.s("id"))) out.add(pick(g, "id", "title", "image", "images", "score", "content"));
            return out;
        });

        b.on("/api/order/order_goods_score", r -> {
            JsonObject u = r.user();
            JsonObject addr = address(st, r, u);
            JsonObject g = need(st.scoreGoods, r.s("goods_id"), "商品不存在");
            int score = n(g, "score");
            if (n(u, "score") < score) throw new Fail("积分不足");
            st.addScore(u, -score, "兑换" + s(g, "title"));
            JsonObject ord = st.newOrder(u, "score", st.orderNo(), BigDecimal.valueOf(score));
            ord.addProperty("status", "2");
            ord.addProperty("paytime", Store.now());
            for (String[] kv : new String[][]{{"money", String.valueOf(score)}, {"goods_money", String.valueOf(score)},
                    {"price", String.valueOf(score)}, {"coupon", "0"}, {"num", "1"}, {"key", ""}, {"business_name", "积分商品"},
                    {"goods_id", s(g, "id")}, {"goods_name", s(g, "title")}, {"image", s(g, "image")}, {"memo", r.s("memo")}})
                ord.addProperty(kv[0], kv[1]);
            ord.add("address", addr);
            return new Reply("兑换成功", "兑换成功");
        });
    }

    private static List<JsonObject> types(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list) out.add(pick(c, "id", "name", "image", "switch"));
        return out;
    }

    /** Goods by the filters the app sends: recommend, category_id (its own or its parent), name, order, sort. */
    private static List<JsonObject> goodsList(Store st, BackendServer.Req r, String businessId) {
        String cat = r.s("category_id");
        List<JsonObject> list = filter(st.goods, g -> (businessId == null || s(g, "business_id").equals(businessId))
                && (r.s("recommend").isEmpty() || s(g, "recommend").equals(r.s("recommend")))
                && (cat.isEmpty() || s(g, "category_id").equals(cat) || s(find(st.categories, "id", s(g, "category_id")), "pid").equals(cat))
                && s(g, "name").contains(r.s("name")));
        Comparator<JsonObject> by = null;
        if (r.s("order").equals("1")) by = Comparator.comparingInt(g -> n(g, "sales"));
        if (r.s("order").equals("2")) by = Comparator.comparing(g -> dec(s(g, "price")));
        if (r.s("order").equals("3")) by = Comparator.comparingInt(g -> n(g, "id"));
        if (by != null) list.sort(r.s("sort").equalsIgnoreCase("asc") ? by : by.reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : list) out.add(pick(g, "id", "name", "image", "price", "vipprice", "sales"));
        return out;
    }

    /** Unit price of a goods spec: the VIP price ("answer") for a VIP, else "value". */
    private static BigDecimal price(JsonObject g, String key, boolean vip) {
        JsonArray specs = g.getAsJsonArray("json");
        if (specs == null || specs.size() == 0) return dec(s(g, vip ? "vipprice" : "price"));
        for (JsonElement e : specs)
            if (s(e.getAsJsonObject(), "key").equals(key)) return dec(s(e.getAsJsonObject(), vip ? "answer" : "value"));
        throw new Fail("请选择规格");
    }

    private static List<JsonObject> cart(Store st, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : filter(st.cart, c -> s(c, "user_id").equals(s(u, "id")))) {
            JsonObject g = find(st.goods, "id", s(c, "goods_id"));
            if (g == null) continue;
            JsonObject x = pick(c, "id", "goods_id", "key", "num");
            x.addProperty("goods_name", s(g, "name"));
            x.addProperty("image", s(g, "image"));
            x.addProperty("price", money(price(g, s(c, "key"), st.vip(u))));
            out.add(x);
        }
        return out;
    }

    /** The user's address named by address_id, as the order keeps it. */
    private static JsonObject address(Store st, BackendServer.Req r, JsonObject u) {
        JsonObject a = find(st.addresses, "id", r.need("address_id", "请选择收货地址"));
        if (a == null || !s(a, "user_id").equals(s(u, "id"))) throw new Fail("请选择收货地址");
        return o("name", s(a, "name"), "mobile", s(a, "mobile"), "address", s(a, "province") + s(a, "address"));
    }

    private static boolean isGoods(JsonObject ord) { return s(ord, "kind").equals("goods") || s(ord, "kind").equals("score"); }

    /** Goods and points orders, cancelled ones left out, as OrderBean. */
    private static List<JsonObject> orderList(List<JsonObject> orders, String status) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject ord = orders.get(i);
            if (!isGoods(ord) || s(ord, "status").equals("0") || !status.isEmpty() && !s(ord, "status").equals(status)) continue;
            JsonObject x = pick(ord, "id", "orderno", "business_name", "goods_name", "image", "key", "num", "money", "status", "sales");
            x.addProperty("type", s(ord, "kind").equals("goods") ? "1" : "2");
            out.add(x);
        }
        return out;
    }

    private static JsonObject own(Store st, BackendServer.Req r, String id) {
        JsonObject u = r.user();
        JsonObject ord = need(st.orders, id, "订单不存在");
        if (!s(ord, "user_id").equals(s(u, "id")) || !isGoods(ord)) throw new Fail("订单不存在");
        return ord;
    }

    private static JsonObject shop(Store st, BackendServer.Req r) {
        JsonObject shop = st.shopOf(r.user());
        if (shop == null) throw new Fail("您还没有入驻店铺");
        return shop;
    }

    private static JsonObject sellerOrder(Store st, BackendServer.Req r, String id) {
        JsonObject shop = shop(st, r);
        JsonObject ord = need(st.orders, id, "订单不存在");
        if (!s(ord, "business_id").equals(s(shop, "id"))) throw new Fail("订单不存在");
        return ord;
    }

    /** The shop's paid orders. */
    private static List<JsonObject> sold(Store st, JsonObject shop) {
        return filter(st.orders, x -> s(x, "business_id").equals(s(shop, "id")) && !s(x, "status").equals("0") && !s(x, "status").equals("1"));
    }
}
