// Stand-in for the EMAP backend that the app reaches through its EMAP SDK (cn.com.britevel.emap.sdk).
// It answers the SDK's wire (a form post: apicode, appcode, apiversion, token, usertoken, userid, isencrypt,
// base64, reqdata) with {returnCode, returnDesc, returnData}, from state loaded from stubs/servers/emap-seed.json
// that changes as the app approves, books, replies and submits. The sign-in (apicode ldapIdentify) is a plain
// stand-in: it knows the seeded persons, can't judge the RSA-encrypted password, and issues each a user token.
// Issued tokens: isValidToken(user, token) in-process, and the file <stub.run.dir>/emap-tokens.properties
// (userid=token, one a line; stub.run.dir defaults to <java.io.tmpdir>/stub-run) for servers in other processes;
// bound devices likewise in <stub.run.dir>/emap-devices.properties (userid=deviceId,deviceId) for the push stand-in.
package stubs.emap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EmapServer {

    public static final int DEFAULT_PORT = 18470;
    static final String OK = "MS000A000";
    static final String BAD_TOKEN = "ME000AM03";
    static final String UNKNOWN_USER = "ME000FB01";
    static final String NO_PHONE = "ME000FB11";
    static final String BAD_PARAM = "ME000PA01";
    static final String NO_DOC = "E0004009";
    private static final String FILE_KEY = "FILE_KEY_PLACEHOLDER";
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** One decoded post: the system values, the caller (from its user token) and the business body. */
    static class Req {
        String apicode;
        String user;
        String data;
        JsonObject json;
        Map<String, String> kv;

        String s(String key) {
            return json != null ? EmapServer.s(json, key) : kv.containsKey(key) ? kv.get(key) : "";
        }
    }

    static class Reply {
        final String code;
        final String desc;
        final String data;
        final Map<String, String> headers = new HashMap<>();

        Reply(String code, String desc, String data) {
            this.code = code;
            this.desc = desc;
            this.data = data;
        }

        static Reply ok(JsonElement data) {
            return new Reply(OK, "成功", b64(data.toString()));
        }

        static Reply ok() {
            return new Reply(OK, "成功", "");
        }

        static Reply fail(String code, String desc) {
            return new Reply(code, desc, "");
        }
    }

    final JsonObject state;
    final int port;
    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> tokenOfUser = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final File tokenFile = new File(System.getProperty("stub.run.dir",
            System.getProperty("java.io.tmpdir") + "/stub-run"), "emap-tokens.properties");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File seed = new File(args.length > 1 ? args[1] : "stubs/servers/emap-seed.json");
        start(port, seed);
        System.out.println("EMAP stand-in on http://127.0.0.1:" + port + "/emap/api, seed " + seed);
    }

    public static EmapServer start(int port, File seed) throws IOException {
        return new EmapServer(port, seed);
    }

    /** True when the EMAP sign-in issued this token to this user (in this process). */
    public static boolean isValidToken(String user, String token) {
        return token != null && user != null && user.equalsIgnoreCase(ISSUED.get(token));
    }

    private EmapServer(int port, File seed) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new java.io.FileInputStream(seed), StandardCharsets.UTF_8)) {
            state = (JsonObject) dated(new JsonParser().parse(in));
        }
        for (Map.Entry<String, JsonElement> img : o(state, "images").entrySet()) {
            images.put(img.getKey(), Base64.getDecoder().decode(img.getValue().getAsString()));
        }
        this.port = port;
        EmapOffice office = new EmapOffice(this);
        EmapServices services = new EmapServices(this);
        handlers.put("ldapIdentify", this::ldapIdentify);
        office.register(handlers);
        services.register(handlers);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/emap/api", this::api);
        http.createContext("/emap/file", this::file);
        http.createContext("/emap/img/", this::image);
        http.createContext("/news", this::newsForm);
        http.createContext("/emap/web/", this::webPage);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void api(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> form = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            Req r = request(form);
            Handler h = handlers.get(r.apicode);
            if (h == null) {
                reply = Reply.fail("ME000AP01", "接口不存在");
            } else if (!EmapServices.PUBLIC.contains(r.apicode) && !"ldapIdentify".equals(r.apicode) && r.user == null) {
                reply = Reply.fail(BAD_TOKEN, "用户令牌无效，请重新登录");
            } else {
                reply = h.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(BAD_PARAM, "参数错误");
        }
        JsonObject body = new JsonObject();
        body.addProperty("returnCode", reply.code);
        body.addProperty("returnDesc", reply.desc);
        body.addProperty("returnData", reply.data);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Req request(Map<String, String> form) throws IOException {
        Req r = new Req();
        r.apicode = get(form, "apicode");
        r.user = tokens.get(get(form, "usertoken"));
        r.data = "Y".equals(form.get("base64")) ? unb64(get(form, "reqdata")) : get(form, "reqdata");
        if (r.data.trim().startsWith("{")) {
            r.json = new JsonParser().parse(r.data).getAsJsonObject();
        } else {
            r.kv = form(r.data);
        }
        return r;
    }

    /** Knows the seeded persons; issues a fresh token on each sign-in. */
    private Reply ldapIdentify(Req r) throws IOException {
        JsonObject p = person(r.s("userName"));
        if (p == null || r.s("userPass").isEmpty()) {
            return Reply.fail(UNKNOWN_USER, "用户名或密码不正确");
        }
        if (s(p, "phone").isEmpty()) {
            return Reply.fail(NO_PHONE, "未找到此手机号码");
        }
        String user = s(p, "userid");
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) {
            token.append(String.format("%02x", b));
        }
        String old = tokenOfUser.put(user, token.toString());
        if (old != null) {
            tokens.remove(old);
            ISSUED.remove(old);
        }
        tokens.put(token.toString(), user);
        ISSUED.put(token.toString(), user);
        write(tokenFile, tokenOfUser);
        Reply reply = Reply.ok(obj("userName", user, "userType", s(p, "userType")));
        reply.headers.put("usertoken", token.toString());
        reply.headers.put("userid", user);
        return reply;
    }

    /** Writes each person's bound devices for the push stand-in. */
    void writeDevices() throws IOException {
        Map<String, String> bound = new LinkedHashMap<>();
        for (JsonElement p : state.getAsJsonArray("persons")) {
            StringBuilder devices = new StringBuilder();
            for (JsonElement d : a(p.getAsJsonObject(), "devices")) {
                devices.append(devices.length() > 0 ? "," : "").append(d.getAsString());
            }
            bound.put(s(p.getAsJsonObject(), "userid"), devices.toString());
        }
        write(new File(tokenFile.getParentFile(), "emap-devices.properties"), bound);
    }

    private static void write(File file, Map<String, String> entries) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                w.write(e.getKey() + "=" + e.getValue() + "\n");
            }
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("can't write " + file);
        }
    }

    /**
     * An attachment from byte startpos (or a "Range: bytes=N-" header) on; the first 200 bytes of the
     * stored file (all of a .txt) are XORed with the file key, as the app's EncryptFileUtil undoes.
     */
    private synchronized void file(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            appPackage(ex);
            return;
        }
        Map<String, String> form = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String usertoken = get(form, "usertoken");
        Req r = request(form);
        JsonObject affix = r.json == null ? null : EmapOffice.affix(state, r.s("filekey"));
        if (tokens.get(usertoken) == null || affix == null) {
            ex.getResponseHeaders().set("returnCode", affix == null ? NO_DOC : BAD_TOKEN);
            ex.getResponseHeaders().set("returnDesc", b64(affix == null ? "附件不存在" : "用户令牌无效"));
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] plain = s(affix, "content").getBytes(StandardCharsets.UTF_8);
        byte[] out = plain.clone();
        boolean txt = s(affix, "filename").toLowerCase().endsWith(".txt");
        for (int i = 0; i < out.length && (txt || i < 200); i++) {
            out[i] ^= FILE_KEY.charAt((i % 200) % FILE_KEY.length());
        }
        long start = r.s("startpos").isEmpty() ? 0 : Long.parseLong(r.s("startpos"));
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        int from = (int) Math.min(Math.max(start, 0), out.length);
        byte[] part = java.util.Arrays.copyOfRange(out, from, out.length);
        ex.getResponseHeaders().set("returnCode", OK);
        ex.getResponseHeaders().set("returnDesc", b64("成功"));
        send(ex, from > 0 ? 206 : 200, "application/octet-stream", part);
    }

    /** The plain news server the messenger's news pages post forms to (action category|newslist), from merpNews's news; a GET is an item's page. */
    private synchronized void newsForm(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            for (JsonElement e : a(o(state, "news"), "items")) {
                JsonObject item = e.getAsJsonObject();
                if (path(s(item, "href")).equals(ex.getRequestURI().getPath())) {
                    page(ex, s(item, "title"), s(item, "datetime"), s(item, "text"));
                    return;
                }
            }
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Req r = new Req();
        r.kv = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        try {
            send(ex, 200, "application/json; charset=utf-8", unb64(handlers.get("merpNews").handle(r).data).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The page of the seeded web module whose uri has this path (its name, the user's name, its text), for a user with the token the sign-in issued. */
    private synchronized void webPage(HttpExchange ex) throws IOException {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
        for (JsonElement e : state.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "uri").startsWith("http") && path(s(m, "uri")).equals(ex.getRequestURI().getPath())) {
                if (!get(query, "user").equalsIgnoreCase(tokens.get(get(query, "token")))) {
                    send(ex, 403, "text/plain; charset=utf-8", "用户令牌无效，请重新登录".getBytes(StandardCharsets.UTF_8));
                } else {
                    page(ex, s(m, "name"), name(get(query, "user")), s(m, "text"));
                }
                return;
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    private static String path(String url) {
        return url.isEmpty() ? "" : java.net.URI.create(url).getPath();
    }

    /** A plain HTML page: the title as heading, then one paragraph for each text. */
    private static void page(HttpExchange ex, String title, String... texts) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>");
        for (String t : texts) html.append("<p>").append(escape(t)).append("</p>");
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The package of the last seeded version whose appFileName the path names, from a "Range: bytes=N-" on. */
    private void appPackage(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/emap/file/".length());
        byte[] body = null;
        for (JsonElement v : state.getAsJsonArray("versions")) {
            if (s(v.getAsJsonObject(), "appFileName").equals(name)) {
                body = s(v.getAsJsonObject(), "content").getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null || !range.startsWith("bytes=") ? 0
                : (int) Math.min(Math.max(Long.parseLong(range.substring(6, range.lastIndexOf('-'))), 0), body.length);
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(body, from, body.length));
    }

    private synchronized void image(HttpExchange ex) throws IOException {
        byte[] img = images.get(ex.getRequestURI().getPath().substring("/emap/img/".length()));
        send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Seed dates are written relative to the day the server starts: "{today}", "{today+3} 09:00:00". */
    private static JsonElement dated(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(dated(x));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                out.add(dated(new JsonPrimitive(x.getKey())).getAsString(), dated(x.getValue()));
            }
            return out;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(e.isJsonPrimitive() ? e.getAsString() : "");
        if (!m.find()) return e;
        long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
        return new JsonPrimitive(m.replaceFirst(java.time.LocalDate.now().plusDays(days).toString()));
    }

    // ---- state and JSON helpers shared by the handlers ----

    JsonObject person(String userid) {
        for (JsonElement e : state.getAsJsonArray("persons")) {
            if (s(e.getAsJsonObject(), "userid").equalsIgnoreCase(userid.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    String name(String userid) {
        JsonObject p = person(userid);
        return p == null ? userid : s(p, "username");
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject o(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) {
            JsonArray arr = new JsonArray();
            for (Object x : (Iterable<?>) v) arr.add(json(x));
            return arr;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonArray strings(String... values) {
        return (JsonArray) json(java.util.Arrays.asList(values));
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String unb64(String s) {
        return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static String get(Map<String, String> m, String key) {
        return m.containsKey(key) ? m.get(key) : "";
    }
}
