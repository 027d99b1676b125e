// Stand-in for the services app's backend: the in-memory data of one BackendServer, started from
// catalogue.json, with the lookups and bookkeeping that several handlers share.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Store {

    final BackendServer server;
    final JsonObject cat;
    final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    final List<JsonObject> users = new ArrayList<>(), businesses, categories, goods, scoreGoods, articles,
            banners, courses, cases, yunusers, notices, meetings = new ArrayList<>(),
            comments = new ArrayList<>(), replies = new ArrayList<>(), videos = new ArrayList<>(),
            questions = new ArrayList<>(), answers = new ArrayList<>(), tips = new ArrayList<>(),
            addresses = new ArrayList<>(), coupons = new ArrayList<>(), cart = new ArrayList<>(),
            orders = new ArrayList<>(), feedback = new ArrayList<>(), scoreLog = new ArrayList<>(),
            moneyLog = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    /** "kind|target" to the ids of users who set it: likes, collections, follows, paid tips, forwards. */
    final Map<String, Set<String>> marks = new HashMap<>();
    /** "userId|type" to the search words, newest first. */
    final Map<String, List<String>> history = new HashMap<>();
    /** "userId" to the signed days, "yyyy-MM-dd". */
    final Map<String, Set<String>> signs = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Store(BackendServer server, Path catalogue) {
        this.server = server;
        try (Reader in = Files.newBufferedReader(catalogue, StandardCharsets.UTF_8)) {
            cat = BackendServer.GSON.fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        businesses = rows("businesses");
        categories = rows("categories");
        goods = rows("goods");
        scoreGoods = rows("score_goods");
        articles = rows("articles");
        banners = rows("banners");
        courses = rows("courses");
        cases = rows("cases");
        yunusers = rows("yunusers");
        notices = rows("notices");
        for (JsonObject room : rows("rooms")) {
            room.addProperty("kind", "room");
            room.addProperty("owner", "");
            room.add("members", new JsonArray());
            meetings.add(room);
        }
        for (JsonObject seed : rows("users")) {
            JsonObject u = newUser(s(seed, "mobile"), s(seed, "password"), s(seed, "username"));
            JsonObject shop = find(businesses, "id", s(seed, "business"));
            if (shop != null) shop.addProperty("owner", s(u, "id"));
        }
    }

    private List<JsonObject> rows(String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray a = cat.getAsJsonArray(key);
        if (a != null) for (JsonElement e : a) list.add(e.getAsJsonObject().deepCopy());
        return list;
    }

    // ---- small helpers -------------------------------------------------------------------------

    String id() { return String.valueOf(++seq); }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String k) {
        try { return (int) Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static BigDecimal dec(String v) {
        try { return new BigDecimal(v.trim()).setScale(2, RoundingMode.HALF_UP); } catch (RuntimeException e) { return null; }
    }

    static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    /** A JSON object from key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : BackendServer.GSON.toJsonTree(v));
        }
        return o;
    }

    /** A copy of these keys of src. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src != null && src.has(k) ? src.get(k).deepCopy() : JsonNull.INSTANCE);
        return o;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (s(o, key).equals(value)) return o;
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    static JsonObject need(List<JsonObject> list, String id, String msg) {
        JsonObject o = id.isEmpty() ? null : find(list, "id", id);
        if (o == null) throw new BackendServer.Fail(msg);
        return o;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    JsonObject setting() { return cat.getAsJsonObject("settings"); }

    String fullUrl(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : server.base + path;
    }

    String apkFile() { return "yingdai-" + s(cat.getAsJsonObject("version"), "versionName") + ".apk"; }

    // ---- users ---------------------------------------------------------------------------------

    JsonObject newUser(String mobile, String password, String username) {
        JsonObject u = o("id", id(), "mobile", mobile, "password", password, "username", username,
                "avatar", "", "birthday", "", "company", "", "money", "0.00", "score", 0, "vip", "",
                "wechat", "", "inviter", "", "forms", new JsonObject(), "createtime", now());
        users.add(u);
        JsonArray gifts = cat.getAsJsonArray("new_user_coupons");
        if (gifts != null) for (JsonElement g : gifts) {
            JsonObject c = g.getAsJsonObject();
            giveCoupon(s(u, "id"), s(c, "name"), s(c, "money"), s(c, "condition"));
        }
        notify(s(u, "id"), "注册成功", "欢迎使用，新人券已放入您的账户。");
        return u;
    }

    JsonObject byToken(String token) {
        String uid = token == null || token.isEmpty() ? null : tokens.get(token);
        return uid == null ? null : find(users, "id", uid);
    }

    /** A new session token for this user, answered as LoginBean. */
    JsonObject login(JsonObject u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        tokens.put(t.toString(), s(u, "id"));
        return o("token", t.toString(), "user_id", s(u, "id"));
    }

    String userName(String uid) {
        JsonObject u = find(users, "id", uid);
        return u == null ? "已注销用户" : s(u, "username");
    }

    String avatar(String uid) { return s(find(users, "id", uid), "avatar"); }

    boolean vip(JsonObject u) { return !s(u, "vip").isEmpty(); }

    /** Verified forms: realname, educ, occupa, train. */
    boolean verified(JsonObject u, String form) { return u.getAsJsonObject("forms").has(form); }

    int reputation(JsonObject u) {
        JsonObject credit = cat.getAsJsonObject("credit");
        int r = n(setting(), "reputation_base");
        if (verified(u, "realname")) r += n(credit, "rela_name");
        if (verified(u, "educ")) r += n(credit, "education");
        if (verified(u, "train")) r += n(credit, "train_wtsxy");
        if (verified(u, "occupa")) r += n(credit, "occupation");
        return r;
    }

    String medal(int reputation) {
        String name = "";
        for (JsonElement e : setting().getAsJsonArray("medals"))
            if (reputation >= n(e.getAsJsonObject(), "min")) name = s(e.getAsJsonObject(), "name");
        return name;
    }

    JsonObject shopOf(JsonObject u) { return find(businesses, "owner", s(u, "id")); }

    // ---- marks, logs, notices, coupons ---------------------------------------------------------

    Set<String> mark(String key) { return marks.computeIfAbsent(key, k -> new LinkedHashSet<>()); }

    boolean has(String key, String uid) { return marks.containsKey(key) && marks.get(key).contains(uid); }

    int count(String key) { return marks.containsKey(key) ? marks.get(key).size() : 0; }

    /** Sets or clears the mark; returns true when it is now set. */
    boolean flip(String key, String uid) {
        Set<String> set = mark(key);
        if (set.remove(uid)) return false;
        set.add(uid);
        return true;
    }

    void addScore(JsonObject u, int delta, String memo) {
        u.addProperty("score", n(u, "score") + delta);
        scoreLog.add(0, o("user_id", s(u, "id"), "memo", memo, "createtime", now(),
                "score", String.valueOf(Math.abs(delta)), "typelist", delta >= 0 ? "1" : "2"));
    }

    void addMoney(JsonObject u, BigDecimal delta, String memo) {
        u.addProperty("money", money(dec(s(u, "money")).add(delta)));
        moneyLog.add(0, o("user_id", s(u, "id"), "memo", memo, "createtime", now(),
                "money", money(delta.abs()), "type", delta.signum() >= 0 ? "1" : "2"));
    }

    void notify(String uid, String title, String content) {
        notices.add(0, o("id", id(), "user_id", uid, "title", title, "content", content, "createtime", now()));
    }

    void giveCoupon(String uid, String name, String money, String condition) {
        coupons.add(o("id", id(), "user_id", uid, "name", name, "money", money, "condition", condition, "status", "1"));
    }

    void history(JsonObject u, String type, String word) {
        if (u == null || word.isEmpty()) return;
        List<String> h = history.computeIfAbsent(s(u, "id") + "|" + type, k -> new ArrayList<>());
        h.remove(word);
        h.add(0, word);
    }

    // ---- SMS and orders ------------------------------------------------------------------------

    String smsCode(String mobile) {
        String[] c = sms.get(mobile);
        return c == null ? null : c[0];
    }

    /** Checks and uses up the SMS code sent to this mobile. */
    void useSms(String mobile, String code) {
        String[] c = sms.get(mobile);
        long ttl = n(setting(), "sms_minutes") * 60_000L;
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > ttl)
            throw new BackendServer.Fail("验证码错误");
        sms.remove(mobile);
    }

    String orderNo() { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id(); }

    JsonObject newOrder(JsonObject u, String kind, String orderNo, BigDecimal amount) {
        JsonObject ord = o("id", id(), "orderno", orderNo, "kind", kind, "user_id", s(u, "id"),
                "money", money(amount), "status", "1", "sales", "", "createtime", now());
        orders.add(ord);
        return ord;
    }

    /** The unpaid, not cancelled lines of an order number. */
    List<JsonObject> unpaid(String orderNo) {
        return filter(orders, ord -> s(ord, "orderno").equals(orderNo) && s(ord, "status").equals("1"));
    }

    boolean markPaid(String orderNo) {
        List<JsonObject> lines = unpaid(orderNo);
        for (JsonObject ord : lines) {
            ord.addProperty("status", "2");
            ord.addProperty("paytime", now());
            JsonObject u = find(users, "id", s(ord, "user_id"));
            switch (s(ord, "kind")) {
                case "goods":
                    JsonObject g = find(goods, "id", s(ord, "goods_id"));
                    if (g != null) g.addProperty("sales", String.valueOf(n(g, "sales") + n(ord, "num")));
                    break;
                case "recharge":
                    if (u != null) addMoney(u, dec(s(ord, "money")), "充值");
                    break;
                case "vip":
                    if (u != null) u.addProperty("vip", s(ord, "target"));
                    break;
                case "silk":
                    mark("silkpaid|" + s(ord, "target")).add(s(ord, "user_id"));
                    break;
                default:
            }
        }
        return !lines.isEmpty();
    }
}
