// Stand-in for the services app's backend: accounts, profile, verification forms, points and
// sign-in, wallet, VIP, payment orders, file upload and the version check.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Raw;
import standin.backend.BackendServer.Reply;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static standin.backend.Store.dec;
import static standin.backend.Store.filter;
import static standin.backend.Store.find;
import static standin.backend.Store.money;
import static standin.backend.Store.n;
import static standin.backend.Store.o;
import static standin.backend.Store.pick;
import static standin.backend.Store.s;

final class AccountApi {

    private AccountApi() { }

    private static final String MOBILE = "1\\d{10}";

    static void register(BackendServer b) {
        Store st = b.st;

        b.on("/api/common/sms", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            if (!mobile.matches(MOBILE)) throw new Fail("手机号格式不正确");
            String code = String.format("%06d", st.random.nextInt(1_000_000));
            // No text message is sent here; the code is only stored, and tests read it back
            // through BackendServer.lastSmsCode.
            st.sms.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
            return new Reply("验证码已发送", null);
        });

        b.on("/api/user/register", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            if (!mobile.matches(MOBILE)) throw new Fail("手机号格式不正确");
            if (find(st.users, "mobile", mobile) != null) throw new Fail("该手机号已注册");
            String password = password(r);
            st.useSms(mobile, r.s("code"));
            JsonObject u = st.newUser(mobile, password, "用户" + mobile.substring(7));
            return new Reply("注册成功", st.login(u));
        });

        b.on("/api/user/login", r -> {
            JsonObject u = find(st.users, "mobile", r.need("mobile", "请输入手机号"));
            if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(r.s("password")))
                throw new Fail("手机号或密码错误");
            return new Reply("登录成功", st.login(u));
        });

        b.on("/api/user/wechat", r -> {
            String code = r.need("code", "微信授权失败");
            // The authorization code itself is the account key here. WeChat codes are single-use,
            // and a real server exchanges them with WeChat for the user's openid, which this stub
            // never does.
            JsonObject u = find(st.users, "wechat", code);
            if (u == null) {
                u = st.newUser("", "", "微信用户" + code.substring(Math.max(0, code.length() - 4)));
                u.addProperty("wechat", code);
            }
            return new Reply("登录成功", st.login(u));
        });

        b.on("/api/user/resetpwd", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            JsonObject u = find(st.users, "mobile", mobile);
            if (u == null) throw new Fail("该手机号未注册");
            String password = password(r);
            st.useSms(mobile, r.s("code"));
            u.addProperty("password", password);
            st.tokens.values().removeIf(s(u, "id")::equals);
            return new Reply("密码已重置", st.login(u));
        });

        b.on("/api/user/userinfo", r -> {
            JsonObject u = r.user();
            int rep = st.reputation(u);
            return o("avatar", s(u, "avatar"), "username", s(u, "username"), "money", s(u, "money"),
                    "score", s(u, "score"), "reputation", String.valueOf(rep), "medal_grade", st.medal(rep),
                    "business", st.shopOf(u) == null ? "0" : "1");
        });

        b.on("/api/user/update_userinfo", r -> {
            JsonObject u = r.user();
            String name = r.need("username", "请输入昵称");
            String mobile = r.s("mobile");
            if (!mobile.isEmpty() && !mobile.equals(s(u, "mobile"))) {
                if (!mobile.matches(MOBILE)) throw new Fail("手机号格式不正确");
                if (find(st.users, "mobile", mobile) != null) throw new Fail("该手机号已注册");
                u.addProperty("mobile", mobile);
            }
            u.addProperty("username", name);
            for (String k : new String[]{"birthday", "company", "avatar"}) u.addProperty(k, r.s(k));
            return new Reply("修改成功", null);
        });

        b.on("/api/user/account_del", r -> {
            JsonObject u = r.user();
            st.users.remove(u);
            st.tokens.values().removeIf(s(u, "id")::equals);
            return new Reply("账号已注销", null);
        });

        b.on("/api/index/personal", r -> {
            JsonObject u = r.s("id").isEmpty() ? r.user() : Store.need(st.users, r.s("id"), "用户不存在");
            String uid = s(u, "id");
            int likes = 0;
            for (JsonObject v : filter(st.videos, v -> s(v, "user_id").equals(uid))) likes += st.count("1|5|" + s(v, "id"));
            int follows = 0;
            for (String key : st.marks.keySet()) if (key.startsWith("follow|") && st.has(key, uid)) follows++;
            JsonObject p = pick(u, "avatar", "username", "mobile", "birthday", "company");
            p.addProperty("qaa", String.valueOf(filter(st.questions, q -> s(q, "user_id").equals(uid)).size()));
            p.addProperty("vision", String.valueOf(filter(st.videos, v -> s(v, "user_id").equals(uid)).size()));
            p.addProperty("fabulous", String.valueOf(likes));
            p.addProperty("follow", String.valueOf(follows));
            return p;
        });

        b.on("/api/common/agreement", r -> st.cat.getAsJsonObject("agreement"));

        b.on("/api/common/system", r -> st.cat.getAsJsonObject("system"));

        b.on("/api/common/jifen", r -> {
            JsonObject u = r.user();
            JsonObject c = st.cat.getAsJsonObject("credit").deepCopy();
            c.addProperty("realname", st.verified(u, "realname") ? "1" : "0");
            c.addProperty("educ", st.verified(u, "educ") ? "1" : "0");
            c.addProperty("train", st.verified(u, "train") ? "1" : "0");
            c.addProperty("occupa", st.verified(u, "occupa") ? "1" : "0");
            return c;
        });

        form(b, "/api/user/real_name", "realname", "name", "gender", "ID_number", "address", "portrait", "national");
        form(b, "/api/user/education", "educ", "name", "education", "ID_number", "school", "entrance", "major",
                "graduation_year", "graduation_certificate");
        form(b, "/api/user/occupa", "occupa", "name", "occupation", "company", "address");
        form(b, "/api/user/train", "train", "wtsxyimage", "ddgyyimage", "jsxlyimage", "hssxyimage");

        b.on("/api/user/enterprise", r -> {
            JsonObject u = r.user();
            JsonObject f = new JsonObject();
            for (String k : new String[]{"enterprise", "province", "address", "contacts", "mobile", "license"})
                f.addProperty(k, r.need(k, "请填写完整信息"));
            f.addProperty("createtime", Store.now());
            u.add("enterprise", f);
            return new Reply("提交成功，等待审核", null);
        });

        b.on("/api/user/enterprise_sel", r -> {
            JsonObject u = r.user();
            JsonObject f = u.getAsJsonObject("enterprise");
            return f == null ? new Reply("未申请", "") : new Reply("审核中", s(f, "enterprise"));
        });

        b.on("/api/user/feedback", r -> {
            JsonObject u = r.user();
            st.feedback.add(o("user_id", s(u, "id"), "content", r.need("content", "请输入反馈内容"),
                    "images", r.s("images"), "createtime", Store.now()));
            return new Reply("感谢您的反馈", null);
        });

        b.on("/api/index/invitation", r -> st.cat.getAsJsonObject("invitation"));

        b.on("/api/user/invitation", r -> {
            JsonObject u = r.user();
            List<JsonObject> invited = filter(st.users, x -> s(x, "inviter").equals(s(u, "id")));
            BigDecimal vipMoney = BigDecimal.ZERO;
            for (JsonObject ord : st.orders)
                if (s(ord, "kind").equals("vip") && s(ord, "status").equals("2") && invited.stream().anyMatch(x -> s(x, "id").equals(s(ord, "user_id"))))
                    vipMoney = vipMoney.add(dec(s(ord, "money")));
            JsonObject inv = st.cat.getAsJsonObject("invitation").deepCopy();
            inv.addProperty("count", String.valueOf(invited.size()));
            inv.addProperty("hymoney", money(vipMoney));
            inv.addProperty("mymoney", s(u, "money"));
            return inv;
        });

        b.on("/api/index/partner", r -> {
            List<String> plans = new ArrayList<>();
            for (JsonElement e : st.cat.getAsJsonObject("system").getAsJsonArray("price"))
                if (s(e.getAsJsonObject(), "partner").equals(r.s("type"))) plans.add(s(e.getAsJsonObject(), "name"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : st.users) if (plans.contains(s(u, "vip"))) out.add(pick(u, "avatar", "username"));
            return out;
        });

        // ---- points and sign-in ----

        b.on("/api/sign/sign", r -> {
            JsonObject u = r.user();
            LocalDate day;
            try {
                day = LocalDate.of(r.i("y", 0), r.i("m", 0), r.i("d", 0));
            } catch (DateTimeException e) {
                throw new Fail("日期错误");
            }
            if (day.isAfter(LocalDate.parse(Store.today()))) throw new Fail("还未到签到日期");
            Set<String> days = st.signs.computeIfAbsent(s(u, "id"), k -> new TreeSet<>());
            if (!days.add(day.toString())) throw new Fail("今天已签到");
            int score = n(st.setting(), "sign_score");
            st.addScore(u, score, "签到");
            int run = 0;
            while (days.contains(day.minusDays(run).toString())) run++;
            for (JsonElement e : st.cat.getAsJsonObject("system").getAsJsonArray("continuous_sign")) {
                JsonObject c = e.getAsJsonObject();
                if (n(c, "couday") == run) st.giveCoupon(s(u, "id"), s(c, "couname"), s(c, "couprice"), "0");
            }
            return new Reply("签到成功，积分+" + score, null);
        });

        b.on("/api/sign/sign_data", r -> {
            JsonObject u = r.user();
            String month = Store.today().substring(0, 8);
            List<JsonObject> out = new ArrayList<>();
            for (String d : st.signs.getOrDefault(s(u, "id"), new TreeSet<>())) {
                if (!d.startsWith(month)) continue;
                LocalDate day = LocalDate.parse(d);
                out.add(o("year", day.getYear(), "month", day.getMonthValue(), "day", day.getDayOfMonth()));
            }
            return out;
        });

        b.on("/api/sign/sign_ature", r -> {
            JsonObject u = r.user();
            Set<String> days = st.signs.computeIfAbsent(s(u, "id"), k -> new TreeSet<>());
            LocalDate today = LocalDate.parse(Store.today());
            LocalDate from = LocalDate.parse(s(u, "createtime").substring(0, 10));
            if (from.isBefore(today.withDayOfMonth(1))) from = today.withDayOfMonth(1);
            List<String> missed = new ArrayList<>();
            for (LocalDate d = from; d.isBefore(today); d = d.plusDays(1)) if (!days.contains(d.toString())) missed.add(d.toString());
            if (missed.isEmpty()) throw new Fail("本月没有漏签");
            int cost = missed.size() * n(st.setting(), "resign_cost");
            if (n(u, "score") < cost) throw new Fail("积分不足，补签需要" + cost + "积分");
            days.addAll(missed);
            st.addScore(u, -cost, "补签" + missed.size() + "天");
            return new Reply("补签成功，共补签" + missed.size() + "天", null);
        });

        b.on("/api/sign/score", r -> {
            String uid = s(r.user(), "id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : filter(st.scoreLog, l -> s(l, "user_id").equals(uid)))
                out.add(pick(l, "memo", "createtime", "score", "typelist"));
            return out;
        });

        // ---- wallet, VIP and payment ----

        b.on("/api/user/user_money_log", r -> {
            String uid = s(r.user(), "id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : filter(st.moneyLog, l -> s(l, "user_id").equals(uid)))
                out.add(pick(l, "memo", "createtime", "money", "type"));
            return out;
        });

        b.on("/api/order/recharge", r -> {
            JsonObject u = r.user();
            BigDecimal amount = dec(r.s("money"));
            if (amount == null || amount.signum() <= 0) throw new Fail("请输入正确的充值金额");
            return new Reply("下单成功", s(st.newOrder(u, "recharge", st.orderNo(), amount), "orderno"));
        });

        b.on("/api/order/order_vip", r -> {
            JsonObject u = r.user();
            for (JsonElement e : st.cat.getAsJsonObject("system").getAsJsonArray("price")) {
                JsonObject plan = e.getAsJsonObject();
                if (!s(plan, "name").equals(r.s("name"))) continue;
                JsonObject ord = st.newOrder(u, "vip", st.orderNo(), dec(s(plan, "price")));
                ord.addProperty("target", s(plan, "name"));
                return new Reply("下单成功", s(ord, "orderno"));
            }
            throw new Fail("请选择会员类型");
        });

        b.on("/api/pay/index", r -> {
            JsonObject u = r.user();
            String no = r.need("orderno", "订单不存在");
            List<JsonObject> all = filter(st.orders, x -> s(x, "orderno").equals(no) && s(x, "user_id").equals(s(u, "id")));
            if (all.isEmpty()) throw new Fail("订单不存在");
            List<JsonObject> lines = st.unpaid(no);
            if (lines.isEmpty()) throw new Fail(all.stream().allMatch(x -> s(x, "status").equals("0")) ? "订单已取消" : "订单已支付");
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject ord : lines) {
                total = total.add(dec(s(ord, "money")));
                ord.addProperty("paytype", r.s("paytype"));
            }
            return payBean(st, no, total, s(lines.get(0), "kind"));
        });

        b.on("/addons/alioss/index/upload", r -> {
            r.user();
            if (r.files.isEmpty()) throw new Fail("请选择文件");
            JsonObject first = null;
            for (String part : r.files.keySet()) {
                String name = r.fileNames.get(part).replaceAll("[^A-Za-z0-9._-]", "_");
                String url = "uploads/" + st.id() + "-" + name;
                st.files.put(url, r.files.get(part));
                if (first == null) first = o("url", url, "fullurl", st.fullUrl(url));
            }
            return new Reply("上传成功", first);
        });

        b.on("/api/index/edition", r -> {
            JsonObject v = st.cat.getAsJsonObject("version").deepCopy();
            v.addProperty("versionUrl", b.base + "download/" + st.apkFile());
            return new Raw(o("code", "1", "msg", "", "data", v));
        });
    }

    private static String password(BackendServer.Req r) {
        String password = r.need("password", "请输入密码");
        if (!password.equals(r.s("newpassword"))) throw new Fail("两次密码不一致");
        return password;
    }

    /** A verification form: every field is needed; it is kept once and feeds the credit score. */
    private static void form(BackendServer b, String path, String form, String... fields) {
        b.on(path, r -> {
            JsonObject u = r.user();
            JsonObject forms = u.getAsJsonObject("forms");
            if (forms.has(form)) throw new Fail("已完成认证");
            JsonObject f = new JsonObject();
            for (String k : fields) f.addProperty(k, r.need(k, "请填写完整信息"));
            f.addProperty("createtime", Store.now());
            forms.add(form, f);
            return new Reply("提交成功", null);
        });
    }

    /** The payment request for the pay helpers: an Alipay order string and the WeChat Pay fields. */
    private static JsonObject payBean(Store st, String no, BigDecimal total, String kind) {
        JsonObject set = st.setting();
        String biz = o("out_trade_no", no, "total_amount", money(total), "subject", "应代订单-" + kind,
                "product_code", "QUICK_MSECURITY_PAY").toString();
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        String ali = "app_id=" + s(set, "alipay_appid") + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + stamp + "&version=1.0";
        byte[] nb = new byte[12];
        st.random.nextBytes(nb);
        String nonce = hex(nb);
        // The prepay id is made from the order number here, while WeChat Pay issues it from the
        // merchant's unified order call to WeChat.
        String prepay = "wx" + no;
        String wxSign = hex(sha256("appid=" + s(set, "wx_appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + s(set, "wx_partnerid") + "&prepayid=" + prepay + "&timestamp=" + stamp)).toUpperCase();
        // Both sign values are SHA-256 hex digests with no key. They are not the RSA2 signature,
        // made with the merchant's private key, that Alipay checks on this order string, nor the
        // WeChat Pay sign keyed with the merchant's API key.
        return o("alipay", ali + "&sign=" + hex(sha256(ali)), "appid", s(set, "wx_appid"), "partnerid", s(set, "wx_partnerid"),
                "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp, "sign", wxSign);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
