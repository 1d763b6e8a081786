// Stand-in for the app's web service (the http://*.example hosts: pmobile.php ThinkPHP routes, iot.php,
// check_ver.php, media and pages). One JDK HttpServer reached through the JVM proxy properties
// (http.proxyHost/http.proxyPort), so requests arrive with the absolute URL; it routes on host, path and
// the s= route. Replies are computed from an in-memory store seeded from stubs/server/kindergarten.json:
// credentials (parentsid+parentspwd) are checked on every call, lists are filtered by parent/child/class
// and paged by the ids the app sends, posts change the store and uploaded files are served back.
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Server {
    public static final String DATA = "stubs/server/kindergarten.json";
    static final int PAGE = 10;
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("login/login", "register/register",
            "dywebsite/type_list", "dywebsite/website_list", "record/getenvironmentrecord", "check_ver"));
    static final String[] CURSORS = {"min_id", "minid", "lastid", "last_id", "lastId", "question_id", "video_id", "commentid_min"};

    final JsonObject db;
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public volatile boolean offline;
    final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    HttpServer http;

    /** Requests being answered right now. */
    public int busy() { return inFlight.get(); }

    /** A request: host, path, route, form/query parameters, uploaded parts, the signed-in parent. */
    public static class Req {
        String host, path, route;
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        JsonObject parent;
        String s(String k) { return p.getOrDefault(k, ""); }
        String s(String... ks) { for (String k : ks) if (p.containsKey(k) && !p.get(k).isEmpty()) return p.get(k); return ""; }
        int i(String... ks) { try { return Integer.parseInt(s(ks).trim()); } catch (NumberFormatException e) { return 0; } }
    }

    public Server() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        recent();
        Routes.install(this);
    }

    static final Set<String> TIMES = new HashSet<>(Arrays.asList("addtime", "date", "startdate", "enddate", "start_time", "end_time",
            "add_time", "starttime", "endtime", "answer_date"));

    /** Moves the seeded times by whole days so that the newest addtime is today: month views and feeds show recent data. */
    void recent() {
        long max = 0;
        List<JsonObject> timed = new ArrayList<>();
        for (Map.Entry<String, JsonElement> c : db.entrySet())
            if (c.getValue().isJsonArray()) for (JsonElement e : c.getValue().getAsJsonArray()) if (e.isJsonObject()) timed.add(e.getAsJsonObject());
        for (JsonObject o : timed) if (o.has("addtime")) max = Math.max(max, o.get("addtime").getAsLong());
        long shift = (System.currentTimeMillis() / 1000 - max) / 86400 * 86400;
        for (JsonObject o : timed) for (String k : TIMES) if (o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsJsonPrimitive().isNumber()) o.addProperty(k, o.get(k).getAsLong() + shift);
    }

    /** Starts on the given loopback port (0 = a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "server"); t.setDaemon(true); return t; }));
        http.start();
        return http.getAddress().getPort();
    }

    /** Starts on a free port and points this JVM's HTTP proxy at it. */
    public static Server startAsProxy() throws IOException {
        Server s = new Server();
        int port = s.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        System.setProperty("http.nonProxyHosts", "");
        return s;
    }

    public void stop() { if (http != null) http.stop(0); }

    void route(String name, Function<Req, Object> f) { routes.put(name.toLowerCase(), f); }

    void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            if (offline) { ex.close(); return; }
            Req r = new Req();
            URI u = ex.getRequestURI();
            r.host = u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
            r.path = u.getRawPath() == null ? "/" : u.getRawPath();
            form(u.getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.p);
            Object out = dispatch(r);
            if (Boolean.getBoolean("server.log")) {
                Map<String, String> shown = new TreeMap<>(r.p);
                shown.replaceAll((k, v) -> k.equals("parentspwd") ? "***" : v.length() > 40 ? v.substring(0, 40) + "..." : v);
                System.out.println("[server] " + r.host + r.path + " " + shown);
            }
            byte[] bytes; String type;
            if (out instanceof byte[]) { bytes = (byte[]) out; type = mime(r.path); }
            else if (out instanceof String) { bytes = ((String) out).getBytes(StandardCharsets.UTF_8); type = "text/html; charset=utf-8"; }
            else if (out == null) { bytes = "not found".getBytes(); type = "text/plain"; }
            else { bytes = out.toString().getBytes(StandardCharsets.UTF_8); type = "application/json; charset=utf-8"; }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
            inFlight.decrementAndGet();
        }
    }

    Object dispatch(Req r) {
        String s = r.p.get("s");
        if (r.path.endsWith(".php") && s != null) r.route = s.replaceAll("^/+|/+$", "").toLowerCase();
        else if (r.path.endsWith("check_ver.php")) r.route = "check_ver";
        if (r.route == null) return media(r);
        Function<Req, Object> f = routes.get(r.route);
        if (f == null) return err("未知接口 " + s);
        if (!OPEN.contains(r.route)) {
            r.parent = find("parents", o -> o.get("id").getAsString().equals(r.s("parentsid")) && o.get("pwd").getAsString().equals(r.s("parentspwd")));
            if (r.parent == null) return err("登录信息有误，请重新登录");
        }
        synchronized (this) { return f.apply(r); }
    }

    /** Files: uploaded ones as kept; pages; any other image path answers a small PNG. */
    Object media(Req r) {
        byte[] kept = files.get(r.path);
        if (kept != null) return kept;
        if (r.path.startsWith("/page/")) return Routes.html(this, r.path);
        String p = r.path.toLowerCase();
        if (p.matches(".*\\.(png|jpe?g|gif|bmp)$") || p.startsWith("/uploads/")) return png(0xF0A030 ^ (p.hashCode() & 0x3F3F3F));
        if (p.matches(".*\\.(mp3|mp4|amr|apk|doc|xls|ppt|pdf)$")) return ("stand-in media " + p).getBytes();
        return null;
    }

    /** Keeps an uploaded file under /Uploads/<dir>/<n>.<ext> and returns that path. */
    public String keep(String dir, String ext, byte[] data) {
        String path = "/Uploads/" + dir + "/" + (files.size() + 1000) + "." + ext;
        files.put(path, data);
        return path;
    }

    static String mime(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.matches(".*\\.jpe?g$") ? "image/jpeg" : p.endsWith(".mp3") ? "audio/mpeg"
                : p.endsWith(".mp4") ? "video/mp4" : p.startsWith("/uploads/") ? "image/png" : "application/octet-stream";
    }

    // ---- store helpers -------------------------------------------------------------------------------

    public JsonArray all(String coll) {
        if (!db.has(coll)) db.add(coll, new JsonArray());
        return db.getAsJsonArray(coll);
    }

    public List<JsonObject> list(String coll, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all(coll)) if (f.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    public JsonObject find(String coll, Predicate<JsonObject> f) {
        List<JsonObject> l = list(coll, f);
        return l.isEmpty() ? null : l.get(0);
    }

    JsonObject byId(String coll, int id) { return find(coll, o -> o.has("id") && o.get("id").getAsInt() == id); }

    int nextId(String coll) {
        int max = 0;
        for (JsonElement e : all(coll)) if (e.getAsJsonObject().has("id")) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    JsonObject add(String coll, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", nextId(coll));
        all(coll).add(o);
        return o;
    }

    void remove(String coll, JsonObject o) { all(coll).remove(o); }

    /** Sorts newest (highest id) first and returns the page after the cursor id the app sent, if any. */
    static List<JsonObject> page(List<JsonObject> l, Req r, int size) {
        int cursor = r.i(CURSORS);
        return l.stream().sorted((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt())
                .filter(o -> cursor <= 0 || o.get("id").getAsInt() < cursor).limit(size).collect(Collectors.toList());
    }

    /** The children of the signed-in parent. */
    List<JsonObject> children(JsonObject parent) {
        int pid = parent.get("id").getAsInt();
        return list("children", c -> c.getAsJsonArray("parents").contains(new JsonPrimitive(pid)));
    }

    /** The child named by the request (childid), if it is one of the parent's; else the parent's first child. */
    JsonObject child(Req r) {
        List<JsonObject> mine = children(r.parent);
        int id = r.i("childid", "childrenid", "child_id");
        for (JsonObject c : mine) if (c.get("id").getAsInt() == id) return c;
        return mine.isEmpty() ? null : mine.get(0);
    }

    Set<Integer> classIds(JsonObject parent) {
        Set<Integer> s = new HashSet<>();
        for (JsonObject c : children(parent)) s.add(c.get("classid").getAsInt());
        return s;
    }

    // ---- JSON helpers ----------------------------------------------------------------------------------

    public static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], j(kv[i + 1]));
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(j(x)); return a; }
        return new JsonPrimitive(v.toString());
    }

    static JsonObject ok(String info, Object... kv) { JsonObject o = o(kv); o.addProperty("status", "success"); o.addProperty("info", info); return o; }

    static JsonObject err(String info) { return o("status", "error", "info", info); }

    static String str(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    static int num(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0; }

    // ---- request parsing -------------------------------------------------------------------------------

    static void form(String q, Map<String, String> into) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
            into.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern_quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4).replaceAll("\r\n$", "");
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.parts.put(name, bytes);
            else r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static String Pattern_quote(String s) { return java.util.regex.Pattern.quote(s); }

    /** A small solid PNG of the given colour. */
    static byte[] png(int rgb) {
        int w = 48, h = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) { raw.write(0); for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); } }
        Deflater d = new Deflater(); d.setInput(raw.toByteArray()); d.finish();
        byte[] buf = new byte[65536]; int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes();
        CRC32 crc = new CRC32(); crc.update(t); crc.update(data);
        for (long v : new long[]{data.length}) out.writeBytes(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
        out.writeBytes(t); out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** Runs the server on its own: java server.Server [port]. */
    public static void main(String[] a) throws IOException {
        int port = new Server().start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("server on 127.0.0.1:" + port);
    }
}
