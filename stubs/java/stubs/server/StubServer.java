// Stand-in for the app's servers: the catalogue API, its files, and (added by their section) the push and statistics servers.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server on localhost:28472 serving stubs/data/catalogue.json (read relative to the
 * working directory) and the files beside it. start() and stop() are idempotent.
 *
 * Catalogue API (base http://localhost:28472/api/, the app's api_base_url); replies are JSON, an
 * unknown id or code is a 404 with {"error": "..."}:
 *   GET  category?id=&type=&parentType=&page=&size=  {"page","size","total","entry":{category + "tabs":[...]},"items":[...]}
 *   GET  code?code=&page=&size=    codes: banner, home, theme, singer, sqb_ad, nemo_rec, hotword; same shape without "entry"
 *   GET  search?keyword=&page=&size=   songs whose title or singer contains the keyword (ignoring case)
 *   GET  song?musicId=             {"song": song}
 *   GET  prelisten?crbtId=         {"crbtId","title","singer","streamUrl","songUrl","policy"} (the song with that CRBT id;
 *                                  policy {"bizTypes","salePrice","restTimes","memLevel"} is what the music SDK stand-in orders by)
 *   GET  notification?type=0|1     {"notification":{"id","title","message","delay"}} handed out once each, or {}
 *   GET  notifications             {"items":[{"id","title","message","delay"}...]} the scheduled list
 *   POST result   {"musicId","type","success","message"}   -> {"result":"success"}, kept in results()
 *   POST register {"imsi","deviceid","channel","platform","version"} -> {"result":"success","uuid",
 *        "systemtime":"yyyy-MM-dd HH:mm:ss"} plus "upgrade","url","verdesc" when the data's upgrade is above 0
 * Entries in "items": a category {"id","kind":1 (5: the id is a search keyword),"type":"category","title",
 *   "desc","keyword","flags","image"}, a song {"id","kind":2,"type":"song","title","singer","musicId",
 *   "crbtId","ringUrl","songUrl"}, a theme {"id","kind":3,"type":"theme","title","desc","image",
 *   "rings":[3 songs]}, a hot word {"id","kind":0,"type":"search","title","keyword"}.
 * Files: GET /files/NAME serves stubs/data/NAME with Content-Length, honouring "Range: bytes=N-[M]"
 *   (206; 416 when N is at or past the end). URLs in replies are absolute, built from the request's Host.
 * Data file keys: categories, songs, themes, codes, hotwords, notifications, schedule, upgrade, apk, push.
 */
public final class StubServer {
    public static final int PORT = 28472;
    static final File DATA_DIR = new File("stubs/data");

    private static HttpServer server;
    private static JSONObject data;
    private static final List<JSONObject> pending = new ArrayList<JSONObject>();
    private static final List<JSONObject> results = new ArrayList<JSONObject>();
    private static final List<JSONObject> registrations = new ArrayList<JSONObject>();
    private static final Map<String, String> uuids = new HashMap<String, String>();

    private StubServer() {
    }

    public static synchronized void start() {
        if (server != null)
            return;
        try {
            reset();
            HttpServer s = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            s.createContext("/api/", StubServer::handleApi);
            s.createContext("/files/", StubServer::handleFile);
            // The push (/Server/...) and statistics (/mine-server/...) contexts go here.
            PushEndpoints.register(s);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            throw new IllegalStateException("port " + PORT + " is in use", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub server on http://localhost:" + PORT + "/ (data " + DATA_DIR.getAbsolutePath() + ")");
    }

    /** Reloads the data file and forgets what was stored and handed out. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, "catalogue.json").toPath()),
                    StandardCharsets.UTF_8));
            pending.clear();
            JSONArray n = data.optJSONArray("notifications");
            for (int i = 0; n != null && i < n.length(); i++)
                pending.add(n.getJSONObject(i));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + DATA_DIR + "/catalogue.json", e);
        }
        results.clear();
        registrations.clear();
        uuids.clear();
        PushEndpoints.reset();
    }

    /** The loaded data; a caller may change it (e.g. the upgrade) while the server runs. */
    public static synchronized JSONObject data() {
        return data;
    }

    /** The operation results posted to /api/result. */
    public static synchronized List<JSONObject> results() {
        return new ArrayList<JSONObject>(results);
    }

    /** The device registrations posted to /api/register. */
    public static synchronized List<JSONObject> registrations() {
        return new ArrayList<JSONObject>(registrations);
    }

    // ---- catalogue API ----

    private static void handleApi(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> q = query(ex);
            String base = base(ex);
            JSONObject reply;
            synchronized (StubServer.class) {
                switch (name) {
                case "category":
                    reply = category(q, base);
                    break;
                case "code":
                    reply = code(q, base);
                    break;
                case "search":
                    reply = search(q, base);
                    break;
                case "song":
                    reply = song(q, base);
                    break;
                case "prelisten":
                    reply = prelisten(q, base);
                    break;
                case "notification":
                    reply = notification(q);
                    break;
                case "notifications":
                    reply = new JSONObject().put("items", data.optJSONArray("schedule"));
                    break;
                case "result":
                    results.add(new JSONObject(readBody(ex)));
                    reply = new JSONObject().put("result", "success");
                    break;
                case "register":
                    reply = register(new JSONObject(readBody(ex)), base);
                    break;
                default:
                    reply = null;
                }
            }
            if (reply == null)
                sendJson(ex, 404, new JSONObject().put("error", "not found: " + ex.getRequestURI()));
            else
                sendJson(ex, 200, reply);
        } catch (JSONException e) {
            sendText(ex, 400, "bad request: " + e.getMessage());
        }
    }

    private static JSONObject category(Map<String, String> q, String base) throws JSONException {
        JSONObject c = find("categories", q.get("id"));
        if (c == null)
            return null;
        JSONObject own = categoryJson(c, base);
        JSONArray tabs = new JSONArray();
        JSONArray tabIds = c.optJSONArray("tabs");
        for (int i = 0; tabIds != null && i < tabIds.length(); i++) {
            JSONObject t = find("categories", tabIds.getString(i));
            if (t != null)
                tabs.put(categoryJson(t, base));
        }
        own.put("tabs", tabs);
        return page(resolve(c.optJSONArray("items"), base), q).put("entry", own);
    }

    private static JSONObject code(Map<String, String> q, String base) throws JSONException {
        String code = q.get("code");
        List<JSONObject> items = new ArrayList<JSONObject>();
        if ("hotword".equals(code)) {
            JSONArray words = data.getJSONArray("hotwords");
            for (int i = 0; i < words.length(); i++) {
                String w = words.getString(i);
                items.add(new JSONObject().put("id", w).put("kind", 0).put("type", "search").put("title", w)
                        .put("keyword", w));
            }
        } else {
            JSONArray ids = data.getJSONObject("codes").optJSONArray(code == null ? "" : code);
            if (ids == null)
                return null;
            items = resolve(ids, base);
        }
        return page(items, q).put("code", code);
    }

    private static JSONObject search(Map<String, String> q, String base) throws JSONException {
        String keyword = q.get("keyword") == null ? "" : q.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray songs = data.getJSONArray("songs");
        for (int i = 0; keyword.length() > 0 && i < songs.length(); i++) {
            JSONObject s = songs.getJSONObject(i);
            if (s.optString("title").toLowerCase(Locale.ROOT).contains(keyword)
                    || s.optString("singer").toLowerCase(Locale.ROOT).contains(keyword))
                items.add(songJson(s, base));
        }
        return page(items, q).put("keyword", q.get("keyword"));
    }

    private static JSONObject song(Map<String, String> q, String base) throws JSONException {
        JSONObject s = find("songs", q.get("musicId"));
        return s == null ? null : new JSONObject().put("song", songJson(s, base));
    }

    private static JSONObject prelisten(Map<String, String> q, String base) throws JSONException {
        JSONArray songs = data.getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            JSONObject s = songs.getJSONObject(i);
            if (s.has("crbtId") && s.getString("crbtId").equals(q.get("crbtId")))
                return new JSONObject().put("crbtId", s.getString("crbtId")).put("title", s.optString("title"))
                        .put("singer", s.optString("singer")).put("streamUrl", base + "/files/" + s.getString("ring"))
                        .put("songUrl", base + "/files/" + s.getString("song")).put("policy", s.optJSONObject("policy"));
        }
        return null;
    }

    private static JSONObject notification(Map<String, String> q) throws JSONException {
        JSONObject reply = new JSONObject();
        for (int i = 0; i < pending.size(); i++) {
            JSONObject n = pending.get(i);
            if (String.valueOf(n.optInt("type")).equals(q.get("type"))) {
                pending.remove(i);
                reply.put("notification", n);
                break;
            }
        }
        return reply;
    }

    private static JSONObject register(JSONObject body, String base) throws JSONException {
        registrations.add(body);
        String key = body.optString("deviceid", "") + "/" + body.optString("imsi", "");
        String uuid = uuids.get(key);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            uuids.put(key, uuid);
        }
        JSONObject reply = new JSONObject().put("result", "success").put("uuid", uuid)
                .put("systemtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JSONObject upgrade = data.optJSONObject("upgrade");
        if (upgrade != null && upgrade.optInt("upgrade") > 0) {
            reply.put("upgrade", upgrade.getInt("upgrade"));
            reply.put("url", base + "/files/" + upgrade.optString("url"));
            reply.put("verdesc", upgrade.optString("verdesc"));
        }
        return reply;
    }

    /** page (from 1) of size entries (10 unless given) cut from items. */
    private static JSONObject page(List<JSONObject> items, Map<String, String> q) throws JSONException {
        int page = Math.max(1, intParam(q, "page", 1));
        int size = Math.max(1, intParam(q, "size", 10));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < items.size() && i < page * size; i++)
            out.put(items.get(i));
        return new JSONObject().put("page", page).put("size", size).put("total", items.size()).put("items", out);
    }

    private static List<JSONObject> resolve(JSONArray ids, String base) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.getString(i);
            JSONObject o;
            if ((o = find("songs", id)) != null)
                items.add(songJson(o, base));
            else if ((o = find("themes", id)) != null)
                items.add(themeJson(o, base));
            else if ((o = find("categories", id)) != null)
                items.add(categoryJson(o, base));
        }
        return items;
    }

    private static JSONObject find(String list, String id) throws JSONException {
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; id != null && i < a.length(); i++) {
            if (id.equals(a.getJSONObject(i).optString("id")))
                return a.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject categoryJson(JSONObject c, String base) throws JSONException {
        JSONObject o = new JSONObject().put("id", c.getString("id")).put("kind", c.optInt("kind", 1))
                .put("type", "category").put("title", c.optString("title")).put("flags", c.optInt("flags"));
        if (c.has("desc"))
            o.put("desc", c.getString("desc"));
        if (c.has("keyword"))
            o.put("keyword", c.getString("keyword"));
        if (c.has("image"))
            o.put("image", base + "/files/" + c.getString("image"));
        return o;
    }

    private static JSONObject songJson(JSONObject s, String base) throws JSONException {
        JSONObject o = new JSONObject().put("id", s.getString("id")).put("kind", 2).put("type", "song")
                .put("title", s.optString("title")).put("singer", s.optString("singer")).put("musicId", s.getString("id"))
                .put("ringUrl", base + "/files/" + s.getString("ring")).put("songUrl", base + "/files/" + s.getString("song"));
        if (s.has("crbtId"))
            o.put("crbtId", s.getString("crbtId"));
        return o;
    }

    private static JSONObject themeJson(JSONObject t, String base) throws JSONException {
        JSONObject o = new JSONObject().put("id", t.getString("id")).put("kind", 3).put("type", "theme")
                .put("title", t.optString("title")).put("desc", t.optString("desc"))
                .put("image", base + "/files/" + t.getString("image"));
        JSONArray rings = new JSONArray();
        JSONArray ids = t.getJSONArray("rings");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject s = find("songs", ids.getString(i));
            if (s != null)
                rings.put(songJson(s, base));
        }
        return o.put("rings", rings);
    }

    // ---- files ----

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static void handleFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(DATA_DIR, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
            sendText(ex, 404, "no such file: " + name);
            return;
        }
        sendFile(ex, f);
    }

    /** Sends f whole (200) or the part a Range header asks for (206); 416 past the end. */
    static void sendFile(HttpExchange ex, File f) throws IOException {
        long total = f.length();
        long start = 0;
        long end = total - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            if (start >= total) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            if (m.group(2).length() > 0)
                end = Math.min(end, Long.parseLong(m.group(2)));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
        long length = end - start + 1;
        ex.sendResponseHeaders(status, length);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            while (length > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, length));
                if (n < 0)
                    break;
                out.write(buf, 0, n);
                length -= n;
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png"))
            return "image/png";
        if (name.endsWith(".mp3"))
            return "audio/mpeg";
        if (name.endsWith(".apk"))
            return "application/vnd.android.package-archive";
        if (name.endsWith(".json"))
            return "application/json";
        return "application/octet-stream";
    }

    // ---- helpers for every section ----

    /** The decoded query parameters; a repeated name keeps its first value. */
    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!q.containsKey(k))
                q.put(k, v);
        }
        return q;
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "http://host:port" as the client addressed this server. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + PORT);
    }

    static byte[] readBytes(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The request body as text, trimmed (the app ends a POST body with CRLF). */
    static String readBody(HttpExchange ex) throws IOException {
        return new String(readBytes(ex), StandardCharsets.UTF_8).trim();
    }

    static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void sendText(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
