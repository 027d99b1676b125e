// Stand-in for the services app's backend: articles, comments, likes and collections, search
// history, notices, short videos, follows, questions and answers, tips, courses, cases and meetings.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Reply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.backend.Store.dec;
import static standin.backend.Store.filter;
import static standin.backend.Store.find;
import static standin.backend.Store.n;
import static standin.backend.Store.need;
import static standin.backend.Store.o;
import static standin.backend.Store.pick;
import static standin.backend.Store.s;

final class ContentApi {

    private ContentApi() { }

    static void register(BackendServer b) {
        Store st = b.st;

        // ---- articles, comments, likes and collections ----

        b.on("/api/index/service", r -> {
            JsonObject u = r.optUser();
            String id = r.s("id"), word = r.s("keyword");
            st.history(u, "1", word);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.articles) {
                if (!id.isEmpty() && !s(a, "id").equals(id)) continue;
                if (!(s(a, "title") + s(a, "body")).contains(word)) continue;
                if (!id.isEmpty()) a.addProperty("read", String.valueOf(n(a, "read") + 1));
                out.add(article(st, a, u));
            }
            if (!id.isEmpty() && out.isEmpty()) throw new Fail("文章不存在");
            return out;
        });

        b.on("/api/index/forward", r -> {
            JsonObject u = r.user();
            JsonObject a = need(st.articles, r.s("id"), "文章不存在");
            a.addProperty("forward", String.valueOf(n(a, "forward") + 1));
            if (st.mark("forward|" + s(a, "id")).add(s(u, "id"))) {
                int score = n(st.setting(), "forward_score");
                st.addScore(u, score, "转发文章");
                return new Reply("转发成功，积分+" + score, null);
            }
            return new Reply("转发成功", null);
        });

        b.on("/api/user/history", r -> new ArrayList<>(st.history.getOrDefault(s(r.user(), "id") + "|" + r.s("type"), new ArrayList<>())));

        b.on("/api/user/del_history", r -> {
            st.history.remove(s(r.user(), "id") + "|" + r.s("type"));
            return new Reply("已清空", null);
        });

        b.on("/api/user/collection", r -> {
            JsonObject u = r.user();
            String type = r.s("type"), kind = r.s("typelist"), rel = r.s("relation");
            List<JsonObject> targets = targets(st, kind);
            if (!type.equals("1") && !type.equals("2") || targets == null) throw new Fail("参数错误");
            need(targets, rel, "内容不存在");
            boolean on = st.flip(type + "|" + kind + "|" + rel, s(u, "id"));
            String what = type.equals("1") ? "点赞" : "收藏";
            return new Reply(on ? what + "成功" : "已取消" + what, on ? "1" : "0");
        });

        b.on("/api/user/comment", r -> {
            JsonObject u = r.user();
            String kind = r.s("type");
            List<JsonObject> targets = targets(st, kind);
            if (targets == null) throw new Fail("参数错误");
            need(targets, r.s("relation_id"), "内容不存在");
            st.comments.add(o("id", st.id(), "type", kind, "relation_id", r.s("relation_id"), "user_id", s(u, "id"),
                    "content", r.need("content", "请输入评论内容"), "createtime", Store.now()));
            return new Reply("评论成功", null);
        });

        b.on("/api/user/p_comment", r -> reply(st, r, st.comments, "评论不存在"));

        b.on("/api/user/my_collection", r -> {
            JsonObject u = r.user();
            String kind = r.s("typelist");
            List<JsonObject> targets = targets(st, kind);
            List<JsonObject> out = new ArrayList<>();
            if (targets == null) return out;
            for (JsonObject t : targets) {
                if (!st.has("2|" + kind + "|" + s(t, "id"), s(u, "id"))) continue;
                if (kind.equals("1")) out.add(article(st, t, u));
                else if (kind.equals("2")) out.add(o("relation_info", pick(t, "id", "name", "image", "price", "sales")));
                else out.add(pick(t, "id", "title"));
            }
            return out;
        });

        // ---- notices ----

        b.on("/api/index/popup", r -> st.cat.getAsJsonObject("popup"));

        b.on("/api/index/notification", r -> {
            JsonObject u = r.optUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : st.notices) {
                String to = s(x, "user_id");
                if (!to.isEmpty() && (u == null || !to.equals(s(u, "id")))) continue;
                if (!r.s("id").isEmpty() && !s(x, "id").equals(r.s("id"))) continue;
                out.add(pick(x, "title", "content", "createtime"));
            }
            return out;
        });

        // ---- short videos and follows ----

        b.on("/api/index/vision", r -> {
            JsonObject u = r.optUser();
            List<JsonObject> all = new ArrayList<>();
            for (int i = st.videos.size() - 1; i >= 0; i--)
                if (s(st.videos.get(i), "title").contains(r.s("title"))) all.add(video(st, st.videos.get(i), u));
            return page(all, r.i("page", 1), r.i("limit", 10));
        });

        b.on("/api/user/vision_add", r -> {
            JsonObject u = r.user();
            String title = r.need("title", "请输入视频标题");
            String file = r.s("file");
            if (!st.files.containsKey(file)) throw new Fail("请上传视频");
            String goodsId = r.s("privaswitch").equals("1") ? r.s("goods_id") : "";
            if (!goodsId.isEmpty()) need(st.goods, goodsId, "商品不存在");
            st.videos.add(o("id", st.id(), "user_id", s(u, "id"), "title", title, "file", file,
                    "goods_id", goodsId, "createtime", Store.now()));
            return new Reply("发布成功", null);
        });

        b.on("/api/index/vision_comment", r -> {
            need(st.videos, r.s("vision_id"), "视频不存在");
            return page(comments(st, "4", r.s("vision_id"), true), r.i("page", 1), r.i("limit", 10));
        });

        b.on("/api/user/follow", r -> {
            JsonObject u = r.user();
            JsonObject target = need(st.users, r.s("coveruser_id"), "用户不存在");
            if (target == u) throw new Fail("不能关注自己");
            boolean on = st.flip("follow|" + s(target, "id"), s(u, "id"));
            return new Reply(on ? "关注成功" : "已取消关注", on ? "1" : "0");
        });

        b.on("/api/user/my_follow", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : st.users) if (st.has("follow|" + s(x, "id"), s(u, "id"))) out.add(pick(x, "avatar", "username"));
            return out;
        });

        b.on("/api/user/my_release", r -> {
            JsonObject u = r.user();
            String uid = s(u, "id");
            List<JsonObject> out = new ArrayList<>();
            if (r.s("type").equals("1")) {
                for (JsonObject v : filter(st.videos, v -> s(v, "user_id").equals(uid))) out.add(0, video(st, v, u));
            } else if (r.s("type").equals("2")) {
                for (JsonObject q : filter(st.questions, q -> s(q, "user_id").equals(uid))) {
                    JsonObject x = question(st, q, u);
                    out.add(0, o("id", s(q, "id"), "user_id", uid, "title", s(q, "content"), "content", s(q, "content"),
                            "count", s(x, "count"), "fabulous", s(x, "collection")));
                }
            }
            return out;
        });

        // ---- questions and answers ----

        b.on("/api/user/qaa", r -> {
            JsonObject u = r.user();
            if (r.s("type").equals("1")) {
                JsonObject q = o("id", st.id(), "user_id", s(u, "id"), "content", r.need("content", "请输入问题内容"),
                        "createtime", Store.now());
                st.questions.add(q);
                List<JsonObject> out = new ArrayList<>();
                out.add(question(st, q, u));
                return new Reply("提问成功", out);
            }
            List<JsonObject> out = new ArrayList<>();
            for (int i = st.questions.size() - 1; i >= 0; i--) {
                JsonObject q = st.questions.get(i);
                if (r.s("id").isEmpty() || s(q, "id").equals(r.s("id"))) out.add(question(st, q, u));
            }
            return out;
        });

        b.on("/api/user/answer", r -> {
            JsonObject u = r.user();
            JsonObject q = need(st.questions, r.s("qaa_id"), "问题不存在");
            if (r.s("type").equals("1")) {
                st.answers.add(o("id", st.id(), "type", "qaa", "relation_id", s(q, "id"), "user_id", s(u, "id"),
                        "content", r.need("content", "请输入回答内容"), "paytype", r.s("paytype"), "money", r.s("money"),
                        "createtime", Store.now()));
                return new Reply("回答成功", comments(st, "qaa", s(q, "id"), true));
            }
            return comments(st, "qaa", s(q, "id"), true);
        });

        b.on("/api/user/p_answer", r -> reply(st, r, st.answers, "回答不存在"));

        // ---- tips (silk bags) ----

        b.on("/api/index/silk", r -> {
            JsonObject u = r.optUser();
            if (r.s("type").equals("1")) {
                if (u == null) throw new Fail("请先登录");
                String title = r.need("title", "请输入标题"), content = r.need("content", "请输入内容");
                boolean paid = r.s("payswitch").equals("1");
                BigDecimal money = dec(r.s("money"));
                if (paid && (money == null || money.signum() <= 0)) throw new Fail("请输入正确的金额");
                st.tips.add(o("id", st.id(), "user_id", s(u, "id"), "title", title, "content", content,
                        "payswitch", paid ? "1" : "0", "money", paid ? Store.money(money) : "0", "yihuo", r.s("yihuo"),
                        "createtime", Store.now()));
                return new Reply("发布成功", tipList(st, r.s("yihuo"), ""));
            }
            if (!r.s("name").isEmpty()) st.history(u, "2", r.s("name"));
            return tipList(st, r.s("yihuo"), r.s("name"));
        });

        b.on("/api/index/silk_sel", r -> {
            JsonObject u = r.optUser();
            JsonObject t = need(st.tips, r.s("id"), "内容不存在");
            String uid = u == null ? "" : s(u, "id");
            boolean open = !s(t, "payswitch").equals("1") || s(t, "user_id").equals(uid) || st.has("silkpaid|" + s(t, "id"), uid);
            JsonObject out = pick(t, "title", "payswitch");
            out.addProperty("content", open ? s(t, "content") : "");
            out.addProperty("pay", s(t, "payswitch").equals("1") && open ? "1" : "0");
            out.addProperty("avatar", st.avatar(s(t, "user_id")));
            out.addProperty("username", st.userName(s(t, "user_id")));
            out.addProperty("coveruser_id", s(t, "user_id"));
            out.addProperty("follow", st.has("follow|" + s(t, "user_id"), uid) ? "1" : "0");
            out.add("comment", BackendServer.GSON.toJsonTree(comments(st, "3", s(t, "id"), false)));
            return out;
        });

        b.on("/api/order/order_silk", r -> {
            JsonObject u = r.user();
            JsonObject t = need(st.tips, r.s("silk_id"), "内容不存在");
            if (!s(t, "payswitch").equals("1")) throw new Fail("该内容免费");
            if (s(t, "user_id").equals(s(u, "id"))) throw new Fail("不能购买自己发布的内容");
            if (st.has("silkpaid|" + s(t, "id"), s(u, "id"))) throw new Fail("您已购买该内容");
            JsonObject ord = st.newOrder(u, "silk", st.orderNo(), dec(s(t, "money")));
            ord.addProperty("target", s(t, "id"));
            return new Reply("下单成功", s(ord, "orderno"));
        });

        // ---- courses and cases ----

        b.on("/api/user/video", r -> {
            List<JsonObject> list = filter(st.courses, c -> s(c, "name").contains(r.s("name")));
            if (!r.s("weigh").isEmpty()) list.sort(Comparator.comparingInt((JsonObject c) -> n(c, "weigh")).reversed());
            else if (!r.s("order").isEmpty()) list.sort(Comparator.comparingInt((JsonObject c) -> n(c, "sales")).reversed());
            return courses(list);
        });

        b.on("/api/user/my_video", r -> {
            JsonObject u = r.user();
            return courses(filter(st.courses, c -> dec(s(c, "money")).signum() == 0 || st.has("course|" + s(c, "id"), s(u, "id"))));
        });

        b.on("/api/user/video_sel", r -> courses(List.of(need(st.courses, r.s("id"), "课程不存在"))).get(0));

        b.on("/api/index/entrust", r -> {
            List<JsonObject> out = new ArrayList<>();
            String status = r.s("status");
            for (JsonObject c : st.cases)
                if (status.isEmpty() || status.equals("0") || s(c, "status").equals(status)) out.add(pick(c, "id", "title", "content", "case"));
            return out;
        });

        b.on("/api/index/entrust_sel", r -> pick(need(st.cases, r.s("id"), "案件不存在"), "title", "content", "case", "case_info"));

        // ---- meetings ----

        b.on("/api/index/yunuser", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject y : st.yunusers) out.add(pick(y, "id", "name"));
            return out;
        });

        b.on("/api/user/createmeeting", r -> {
            JsonObject u = r.user();
            JsonObject m = meeting(st, u, "meeting", s(u, "username") + "的会议");
            m.getAsJsonArray("members").add(s(u, "id"));
            return room(b, m);
        });

        b.on("/api/user/joinmeeting", r -> {
            JsonObject u = r.user();
            JsonObject m = find(st.meetings, "number", r.need("number", "请输入会议号"));
            if (m == null) throw new Fail("会议不存在");
            JsonArray members = m.getAsJsonArray("members");
            if (!members.contains(new com.google.gson.JsonPrimitive(s(u, "id")))) {
                if (members.size() >= n(m, "capacity")) throw new Fail("会议人数已满");
                members.add(s(u, "id"));
            }
            return room(b, m);
        });

        b.on("/api/user/meeting_sel", r -> {
            r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : st.meetings) if (!s(m, "kind").equals("appointment")) out.add(room(b, m));
            return out;
        });

        b.on("/api/user/appointment", r -> {
            JsonObject u = r.user();
            String name = r.need("name", "请输入会议名称");
            String start = r.need("start_time", "请选择开始时间"), end = r.need("end_time", "请选择结束时间");
            if (end.compareTo(start) < 0) throw new Fail("结束时间不能早于开始时间");
            JsonObject yun = need(st.yunusers, r.s("yun_account"), "请选择云账户");
            JsonObject m = meeting(st, u, "appointment", name);
            for (String k : new String[]{"meeting_password", "chairman_password", "broadcast_password"}) m.addProperty(k, r.s(k));
            m.addProperty("start_time", start);
            m.addProperty("end_time", end);
            m.addProperty("yun_name", s(yun, "name"));
            return new Reply("预约成功，会议号" + s(m, "number"), s(m, "number"));
        });

        b.on("/api/user/my_record", r -> {
            JsonObject u = r.user();
            String uid = s(u, "id");
            List<JsonObject> out = new ArrayList<>();
            for (int i = st.meetings.size() - 1; i >= 0; i--) {
                JsonObject m = st.meetings.get(i);
                if (!r.s("id").isEmpty() && !s(m, "number").equals(r.s("id"))) continue;
                boolean mine = s(m, "owner").equals(uid) || m.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(uid));
                if (r.s("type").equals("1") && s(m, "kind").equals("appointment") && s(m, "owner").equals(uid))
                    out.add(o("number", s(m, "number"), "title", s(m, "name"), "starttime", s(m, "start_time"), "username", s(m, "yun_name")));
                if (r.s("type").equals("2") && !s(m, "kind").equals("appointment") && mine)
                    out.add(o("number", s(m, "number"), "title", s(m, "name"), "starttime", s(m, "createtime"),
                            "username", s(m, "owner").isEmpty() ? "" : st.userName(s(m, "owner"))));
            }
            return out;
        });
    }

    /** Rows that likes, collections and comments point at, by the kind the app sends. */
    private static List<JsonObject> targets(Store st, String kind) {
        switch (kind) {
            case "1": return st.articles;
            case "2": return st.goods;
            case "3": return st.tips;
            case "4":
            case "5": return st.videos;
            case "6": return st.questions;
            default: return null;
        }
    }

    private static JsonObject article(Store st, JsonObject a, JsonObject u) {
        String id = s(a, "id"), uid = u == null ? "" : s(u, "id");
        JsonObject x = pick(a, "id", "title", "name", "image", "createtime", "read", "forward", "jsons");
        x.addProperty("content", st.server.base + "article/" + id);
        x.addProperty("zan", st.has("1|1|" + id, uid) ? 1 : 0);
        x.addProperty("zan_num", st.count("1|1|" + id));
        x.addProperty("shoucang", st.has("2|1|" + id, uid) ? 1 : 0);
        x.addProperty("shoucang_num", st.count("2|1|" + id));
        List<JsonObject> c = comments(st, "1", id, false);
        x.addProperty("comment_num", String.valueOf(c.size()));
        x.add("comment", BackendServer.GSON.toJsonTree(c));
        return x;
    }

    /** Comments (or answers, kind "qaa") with their replies, newest first. */
    private static List<JsonObject> comments(Store st, String kind, String rel, boolean userKeys) {
        List<JsonObject> src = kind.equals("qaa") ? st.answers : st.comments;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : src) {
            if (!s(c, "type").equals(kind) || !s(c, "relation_id").equals(rel)) continue;
            JsonObject x = pick(c, "id", "content", "createtime");
            String uid = s(c, "user_id");
            if (userKeys) {
                x.addProperty("user_avatar", st.avatar(uid));
                x.addProperty("user_name", st.userName(uid));
            } else {
                x.addProperty("avatar", st.avatar(uid));
                x.addProperty("username", st.userName(uid));
            }
            List<JsonObject> rs = new ArrayList<>();
            for (JsonObject p : filter(st.replies, p -> s(p, "pid").equals(s(c, "id")))) {
                JsonObject y = pick(p, "id", "words", "createtime");
                y.addProperty("avatar", st.avatar(s(p, "user_id")));
                y.addProperty("username", st.userName(s(p, "user_id")));
                rs.add(y);
            }
            x.add("p_comment", BackendServer.GSON.toJsonTree(rs));
            out.add(0, x);
        }
        return out;
    }

    private static Reply reply(Store st, BackendServer.Req r, List<JsonObject> parents, String missing) {
        JsonObject u = r.user();
        JsonObject nested = find(st.replies, "id", r.s("pid"));
        JsonObject parent = need(parents, nested == null ? r.s("pid") : s(nested, "pid"), missing);
        st.replies.add(o("id", st.id(), "pid", s(parent, "id"), "user_id", s(u, "id"),
                "words", r.need("content", "请输入回复内容"), "createtime", Store.now()));
        return new Reply("回复成功", null);
    }

    private static JsonObject video(Store st, JsonObject v, JsonObject u) {
        String id = s(v, "id"), uid = u == null ? "" : s(u, "id"), author = s(v, "user_id");
        int likes = st.count("1|5|" + id), comments = filter(st.comments, c -> s(c, "type").equals("4") && s(c, "relation_id").equals(id)).size();
        JsonObject x = pick(v, "id", "user_id", "title");
        x.addProperty("user", st.avatar(author));
        x.addProperty("content", s(v, "title"));
        x.addProperty("file", st.fullUrl(s(v, "file")));
        x.addProperty("image", st.fullUrl(s(v, "file")));
        x.addProperty("count", String.valueOf(comments));
        x.addProperty("fabulous", String.valueOf(likes));
        x.addProperty("collection", st.has("1|5|" + id, uid) ? "1" : "0");
        x.addProperty("follow", st.has("follow|" + author, uid) ? "1" : "0");
        x.addProperty("collection_count", likes);
        x.addProperty("comment_count", comments);
        JsonObject g = find(st.goods, "id", s(v, "goods_id"));
        x.add("goods", g == null ? null : pick(g, "id", "name", "image", "price"));
        return x;
    }

    private static JsonObject question(Store st, JsonObject q, JsonObject u) {
        String id = s(q, "id"), uid = u == null ? "" : s(u, "id");
        JsonObject x = pick(q, "id", "user_id", "content");
        x.addProperty("user_avatar", st.avatar(s(q, "user_id")));
        x.addProperty("user_name", st.userName(s(q, "user_id")));
        x.addProperty("count", String.valueOf(filter(st.answers, a -> s(a, "relation_id").equals(id)).size()));
        x.addProperty("collection", String.valueOf(st.count("2|6|" + id)));
        x.addProperty("follow", st.has("follow|" + s(q, "user_id"), uid) ? "1" : "0");
        return x;
    }

    private static List<JsonObject> tipList(Store st, String yihuo, String word) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = st.tips.size() - 1; i >= 0; i--) {
            JsonObject t = st.tips.get(i);
            if (!s(t, "yihuo").equals(yihuo) || !s(t, "title").contains(word)) continue;
            String id = s(t, "id");
            JsonObject x = pick(t, "id", "title");
            x.addProperty("avatar", st.avatar(s(t, "user_id")));
            x.addProperty("username", st.userName(s(t, "user_id")));
            x.addProperty("comment", String.valueOf(filter(st.comments, c -> s(c, "type").equals("3") && s(c, "relation_id").equals(id)).size()));
            x.addProperty("collection", String.valueOf(st.count("2|3|" + id)));
            out.add(x);
        }
        return out;
    }

    private static List<JsonObject> courses(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list) out.add(pick(c, "id", "name", "image", "money", "sales", "introduce", "content", "chaper"));
        return out;
    }

    private static <T> List<T> page(List<T> all, int page, int limit) {
        int from = Math.max(0, (page - 1) * limit);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private static JsonObject meeting(Store st, JsonObject u, String kind, String name) {
        String number;
        do number = String.valueOf(100000 + st.random.nextInt(900000)); while (find(st.meetings, "number", number) != null);
        JsonObject m = o("number", number, "name", name, "kind", kind, "owner", s(u, "id"), "capacity", "50",
                "members", new JsonArray(), "createtime", Store.now());
        st.meetings.add(m);
        return m;
    }

    /**
     * VideoRoomBean: url the conference server, value2 the number, value3 the name, value9/value8 members and capacity.
     * The room is open on that conference server (booked there, with its passwords, the first time it is handed out).
     */
    private static JsonObject room(BackendServer b, JsonObject m) {
        String port = b.conference == null ? "" : b.conference.substring(b.conference.lastIndexOf(':') + 1);
        standin.conference.ConferenceServer conference = port.matches("\\d+") ? standin.conference.ConferenceServer.at(Integer.parseInt(port)) : null;
        if (conference != null && conference.meeting(s(m, "number")) == null) {
            standin.conference.ConferenceServer.Meeting booked = conference.bookMeeting(s(m, "number"), s(m, "name"), s(m, "meeting_password"), 0, null, null);
            if (booked != null) booked.chairmanPassword = s(m, "chairman_password");
        }
        return o("url", b.conference, "value2", s(m, "number"), "value3", s(m, "name"),
                "value8", s(m, "capacity"), "value9", String.valueOf(m.getAsJsonArray("members").size()));
    }

}
