// Stand-in for the app's two web servers (mods and settings), for local runs and tests; NOT the real server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the app's endpoints from an in-memory copy of a JSON data file; routes by the request
 * URI's path only, so it works as an http proxy target (absolute URIs) for any host.
 * Items in the data file may omit id, image, thumbnail and file: they are derived on load from
 * the category whose tab holds the item and from the post id.
 */
public final class ModsServer {
    private static final String DEFAULT_DATA = "stubs/stubserver/data.json";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String BASE = "http://mods.example/";

    private final HttpServer server;
    private final ExecutorService pool;
    private final File filesDir;
    private final JSONObject ads;
    private final JSONArray categories;
    private final List<JSONObject> items = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> itemsById = new HashMap<String, JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private int nextCommentId = 1;
    private boolean proxySet;

    private ModsServer(String dataFile) throws Exception {
        File f = new File(dataFile);
        filesDir = new File(f.getAbsoluteFile().getParentFile(), "files");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(f.toPath()), UTF8));
        ads = data.getJSONObject("ads");
        categories = data.getJSONArray("categories");
        Map<String, String> catOfTab = new HashMap<String, String>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            JSONArray menus = c.optJSONArray("menus");
            for (int j = 0; menus != null && j < menus.length(); j++) {
                catOfTab.put(menus.getJSONObject(j).optString("cat_id"), c.optString("id"));
            }
        }
        JSONArray arr = data.getJSONArray("items");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject it = arr.getJSONObject(i);
            String pid = it.optString("post_id"), cat = catOfTab.get(it.optString("cat_id"));
            if (!it.has("id")) it.put("id", cat == null ? "" : cat);
            String img = BASE + "files/" + it.optString("id") + ".png";
            if (!it.has("image")) it.put("image", img);
            if (!it.has("thumbnail")) it.put("thumbnail", img);
            String slug = it.optString("name").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
            if (!it.has("file")) it.put("file", BASE + "download/" + pid + "/" + slug + ".mcaddon");
            for (String k : new String[] {"download", "post_like", "views"}) it.put(k, it.optInt(k, 0));
            items.add(it);
            itemsById.put(pid, it);
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(num(a.optString("post_id")), num(b.optString("post_id")));
            }
        });
        JSONArray cs = data.optJSONArray("comments");
        for (int i = 0; cs != null && i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            comments.add(c);
            nextCommentId = (int) Math.max(nextCommentId, num(c.optString("id")) + 1);
        }
        pool = Executors.newFixedThreadPool(4);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/", ex -> handle(ex));
    }

    public static ModsServer start(String dataFile) throws IOException {
        ModsServer s;
        try {
            s = new ModsServer(dataFile);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad data file " + dataFile + ": " + e, e);
        }
        s.server.start();
        return s;
    }

    public static ModsServer startAsProxy() throws IOException {
        ModsServer s = start(DEFAULT_DATA);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        s.proxySet = true;
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops serving; clears the proxy properties if startAsProxy set them to this server. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        if (proxySet && String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public static void main(String[] args) throws Exception {
        ModsServer s = start(args.length > 0 ? args[0] : DEFAULT_DATA);
        System.out.println("ModsServer listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(UTF8));
    }

    private static Reply error(int status, String msg) {
        return json(status, "{\"error\":" + JSONObject.quote(msg) + "}");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (Exception e) {
            r = error(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(r.body);
            os.close();
        } finally {
            ex.close();
        }
    }

    /** Query: everything after the first '?'; later keys win. */
    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
        String method = ex.getRequestMethod();
        Map<String, String> q;
        try {
            q = parseQuery(raw);
        } catch (IllegalArgumentException e) {
            return error(400, "bad query");
        }
        if ("POST".equals(method)) {
            String body = new String(readAll(ex.getRequestBody()), UTF8).trim();
            if (!body.isEmpty()) {
                JSONObject b;
                try {
                    b = new JSONObject(body);
                } catch (Exception e) {
                    return error(400, "bad body");
                }
                for (java.util.Iterator<String> it = b.keys(); it.hasNext();) {
                    String k = it.next();
                    q.put(k, String.valueOf(b.get(k)));
                }
            }
        }
        if (path == null) path = "";
        if (path.startsWith("/files/")) return file(path.substring(7));
        if (path.startsWith("/download/")) return download(path.substring(10));
        synchronized (this) {
            if (path.equals("/category.php")) {
                return q.containsKey("cat") ? json(200, page(filter("cat", q.get("cat")), q)) : json(200, categories);
            }
            if (path.equals("/setting/admob/get_adsid.php")) return json(200, ads);
            if (!path.equals("/api.php")) return error(404, "not found");
            if ("POST".equals(method)) {
                if (q.containsKey("savecomment")) return saveComment(q);
                if (q.containsKey("reaction")) return bump(q, "reaction");
                if (q.containsKey("postcount")) return bump(q, "postcount");
                return error(400, "unknown action");
            }
            if (q.containsKey("comment")) return commentsOf(q);
            return json(200, page(filter("s", q.containsKey("s") ? q.get("s") : ""), q));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    // ---- endpoints ----

    /** by "cat": items of that tab; by "s": items whose name or description contains the text. */
    private List<JSONObject> filter(String by, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        String needle = value.toLowerCase(Locale.ROOT);
        for (JSONObject it : items) {
            boolean ok = by.equals("cat") ? it.optString("cat_id").equals(value)
                    : (it.optString("name") + "\n" + it.optString("description")).toLowerCase(Locale.ROOT).contains(needle);
            if (ok) out.add(it);
        }
        return out;
    }

    /** Page 1 is the first; without per_page (or per_page <= 0) everything. */
    private static JSONArray page(List<?> all, Map<String, String> q) {
        JSONArray out = new JSONArray();
        long per = q.containsKey("per_page") ? num(q.get("per_page")) : 0, pg = q.containsKey("page") ? num(q.get("page")) : 1;
        if (per <= 0 || per == Long.MAX_VALUE) per = all.size() + 1L;
        if (pg < 1 || pg == Long.MAX_VALUE) pg = 1;
        for (long i = (pg - 1) * per; i < all.size() && i < pg * per; i++) out.put(all.get((int) i));
        return out;
    }

    private JSONObject findComment(String id) {
        for (JSONObject c : comments) if (c.optString("id").equals(id)) return c;
        return null;
    }

    /** Id of the top-level comment a comment belongs to. */
    private String rootOf(JSONObject c) {
        for (int guard = 0; guard < 100; guard++) {
            JSONObject p = findComment(c.optString("parent_id"));
            if (isTop(c) || p == null) break;
            c = p;
        }
        return c.optString("id");
    }

    private static boolean isTop(JSONObject c) {
        String p = c.optString("parent_id");
        return p.isEmpty() || p.equals("0");
    }

    private Reply commentsOf(Map<String, String> q) throws Exception {
        String pid = q.containsKey("pid") ? q.get("pid") : "";
        List<JSONObject> tops = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (!c.optString("post_id").equals(pid) || !isTop(c)) continue;
            JSONObject copy = new JSONObject(c.toString());
            JSONArray childs = new JSONArray();
            for (JSONObject r : comments) {
                if (r != c && !isTop(r) && r.optString("post_id").equals(pid) && rootOf(r).equals(c.optString("id"))) {
                    childs.put(r);
                }
            }
            copy.put("childs", childs);
            tops.add(copy);
        }
        return json(200, page(tops, q));
    }

    private Reply saveComment(Map<String, String> q) throws Exception {
        String content = q.containsKey("content") ? q.get("content").trim() : "", pid = q.get("pid");
        if (content.isEmpty()) return error(400, "empty content");
        if (pid == null || !itemsById.containsKey(pid)) return error(404, "unknown post");
        JSONObject parent = findComment(q.containsKey("parent_id") ? q.get("parent_id") : "");
        JSONObject c = new JSONObject();
        c.put("id", String.valueOf(nextCommentId++));
        c.put("post_id", pid);
        c.put("parent_id", parent != null && parent.optString("post_id").equals(pid) ? parent.optString("id") : "0");
        c.put("client_id", q.containsKey("client_id") ? q.get("client_id") : "");
        c.put("comment", content);
        c.put("comment_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        comments.add(c);
        return json(200, c);
    }

    /** reaction like/unlike: post_like +1/-1 (never below 0); postcount view/download: views/download +1. */
    private Reply bump(Map<String, String> q, String key) throws Exception {
        String v = key + ":" + q.get(key), field = null;
        int d = 1;
        if (v.equals("reaction:like")) field = "post_like";
        if (v.equals("reaction:unlike")) { field = "post_like"; d = -1; }
        if (v.equals("postcount:view")) field = "views";
        if (v.equals("postcount:download")) field = "download";
        if (field == null) return error(400, "bad " + key);
        JSONObject it = itemsById.get(q.get("pid"));
        if (it == null) return error(404, "unknown post");
        it.put(field, Math.max(0, it.optInt(field) + d));
        return json(200, it);
    }

    private Reply file(String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) return error(400, "bad name");
        File f = new File(filesDir, name);
        if (!f.isFile()) return error(404, "no such file");
        return new Reply(200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    /** /download/<post_id>/<filename>: a zip holding manifest.json with the item's name and version. */
    private Reply download(String rest) throws Exception {
        int slash = rest.indexOf('/');
        String pid = slash < 0 ? rest : rest.substring(0, slash);
        JSONObject man = new JSONObject();
        synchronized (this) {
            JSONObject it = itemsById.get(pid);
            if (it == null || slash < 0 || slash == rest.length() - 1) return error(404, "unknown post");
            man.put("post_id", pid).put("name", it.optString("name")).put("version", it.optString("version"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write(man.toString().getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        return new Reply(200, "application/octet-stream", bytes.toByteArray());
    }
}
