// Stand-in for the services app's HTTP backend (the paths of com.selretro.yingdai.imp.API): a small
// in-memory server on 127.0.0.1 that answers {code, msg, data} as client.BaseResponse reads it.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One backend per instance; all state is in memory. Start data comes from
 * stubs/standin/backend/catalogue.json, read relative to the working directory.
 */
public class BackendServer {

    /** A failed call: answered with code "0" and this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg); }
    }

    /** A success answer with its own message. */
    static final class Reply {
        final String msg; final Object data;
        Reply(String msg, Object data) { this.msg = msg; this.data = data; }
    }

    /** An answer written as it is, without the {code, msg, data} envelope. */
    static final class Raw {
        final Object body;
        Raw(Object body) { this.body = body; }
    }

    interface Handler { Object handle(Req r); }

    /** One request: its JSON body (or multipart form fields) and uploaded files. */
    static final class Req {
        final JsonObject p = new JsonObject();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Store st;
        Req(Store st) { this.st = st; }

        String s(String k) { return Store.s(p, k).trim(); }

        String need(String k, String msg) {
            String v = s(k);
            if (v.isEmpty()) throw new Fail(msg);
            return v;
        }

        int i(String k, int def) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; }
        }

        JsonObject optUser() { return st.byToken(s("token")); }

        JsonObject user() {
            JsonObject u = optUser();
            if (u == null) throw new Fail("请先登录");
            return u;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Store st;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    String base = "http://127.0.0.1/";
    String conference;

    public BackendServer() { this("127.0.0.1"); }

    /** @param conferenceAddress host:port of the conference server that meeting rooms point at */
    public BackendServer(String conferenceAddress) {
        conference = conferenceAddress;
        st = new Store(this, Paths.get("stubs", "standin", "backend", "catalogue.json"));
        AccountApi.register(this);
        ShopApi.register(this);
        ContentApi.register(this);
    }

    void on(String path, Handler h) { routes.put(path, h); }

    /** Starts on a free port of 127.0.0.1 and returns the base URL, "http://127.0.0.1:port/". */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public void setConferenceAddress(String hostPort) { conference = hostPort; }

    /** The last SMS code sent to this mobile number, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (st) { return st.smsCode(mobile); }
    }

    /** Marks every unpaid line of this order number paid, as a payment notice would; only tests call it. */
    public boolean markPaid(String orderNo) {
        synchronized (st) { return st.markPaid(orderNo); }
    }

    /** The number of the newest order of this kind ("recharge", "vip", …) made by this mobile, or null; only tests call it. */
    public String lastOrderNo(String mobile, String kind) {
        synchronized (st) {
            String uid = Store.s(Store.find(st.users, "mobile", mobile), "id");
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                JsonObject ord = st.orders.get(i);
                if (Store.s(ord, "user_id").equals(uid) && Store.s(ord, "kind").equals(kind)) return Store.s(ord, "orderno");
            }
            return null;
        }
    }

    /** Sets the version code that /api/index/edition answers (the app itself is 25). */
    public void setApkCode(int apkCode) {
        synchronized (st) { st.cat.getAsJsonObject("version").addProperty("apkCode", apkCode); }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out;
            synchronized (st) {
                Req r = new Req(st);
                try {
                    parse(r, ex.getRequestHeaders().getFirst("Content-Type"), in);
                    Object res = h.handle(r);
                    if (res instanceof Raw) out = ((Raw) res).body;
                    else if (res instanceof Reply) out = envelope("1", ((Reply) res).msg, ((Reply) res).data);
                    else out = envelope("1", "成功", res);
                } catch (Fail f) {
                    out = envelope("0", f.getMessage(), null);
                }
                out = GSON.toJson(out);
            }
            send(ex, 200, "application/json; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    /** GET: uploaded files, article pages, and the update package. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body;
        String type = "application/octet-stream";
        synchronized (st) {
            if (path.startsWith("/uploads/")) {
                body = st.files.get(path.substring(1));
            } else if (path.startsWith("/article/")) {
                JsonObject a = Store.find(st.articles, "id", path.substring(9));
                body = a == null ? null : ("<html><head><meta charset=\"utf-8\"><title>" + Store.s(a, "title")
                        + "</title></head><body><h3>" + Store.s(a, "title") + "</h3><p>" + Store.s(a, "body")
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.equals("/download/" + st.apkFile())) {
                body = apk(st.cat.getAsJsonObject("version"));
                type = "application/vnd.android.package-archive";
            } else {
                body = null;
            }
        }
        if (body == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, body);
    }

    /** The update package: a zip that names the version it carries. */
    private static byte[] apk(JsonObject version) throws IOException {
        // The package is a zip that holds only version.json, not an installable Android package,
        // even though it is served with the APK content type.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.json"));
            zip.write(version.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void parse(Req r, String contentType, byte[] in) {
        if (contentType != null && contentType.startsWith("multipart/")) {
            int b = contentType.indexOf("boundary=");
            if (b < 0) throw new Fail("参数错误");
            String boundary = contentType.substring(b + 9).replace("\"", "");
            multipart(r, boundary, in);
            return;
        }
        String text = new String(in, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return;
        try {
            JsonElement e = GSON.fromJson(text, JsonElement.class);
            if (e == null || !e.isJsonObject()) throw new Fail("参数错误");
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) r.p.add(en.getKey(), en.getValue());
        } catch (com.google.gson.JsonParseException ex) {
            throw new Fail("参数错误");
        }
    }

    /** Splits a multipart/form-data body into form fields (r.p) and files (r.files). */
    private static void multipart(Req r, String boundary, byte[] in) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(in, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < in.length && in[start] == '-' && in[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(in, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
            int bodyEnd = next - 2; // CRLF before the next delimiter
            byte[] body = java.util.Arrays.copyOfRange(in, headEnd + 4, Math.max(headEnd + 4, bodyEnd));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, body);
                    r.fileNames.put(name, fileName);
                } else {
                    r.p.addProperty(name, new String(body, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                String t = part.trim();
                if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
