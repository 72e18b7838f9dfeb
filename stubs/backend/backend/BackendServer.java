/*
 * Loads the data file once per start, first from the classpath and then from the working
 * directory, and keeps it in db, which the handlers read and emptyLiveLists changes in place, so
 * start must run before that hook. Each request goes through handle: a POST body is parsed and
 * routed by its method string to answer, and a GET is matched by path to cr.json, EPG, playlist,
 * speed, ping or update routes. JSON answers are wrapped by envelope, unknown paths get an empty
 * 404, and a thrown exception becomes a 500 carrying the exception text. The test hooks set static
 * state (paid cards, the offered update, pending stream failures) that stop clears, while db is
 * only replaced on the next start.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the operator's backend (test source root): a small HTTP server on 127.0.0.1 that
 * computes every answer from the request and the data file backend-data.json. It speaks the
 * transport of app.session.LinkClient (POST of {"method","ver","comId","key","params"}, answer
 * {"code","msg","data"}) and serves cr.json, EPG, speed and update files by GET.
 * Licence and billing stay closed: login/activation are always refused, a card is paid only after
 * a test's own markCardPaid. Key layout of every answer: README-data.txt next to this package.
 */
public class BackendServer {
    public static final String PROPERTY = "flashtv.backend";

    static HttpServer server;
    static JsonObject db;
    static final Map<String, String> paidCards = new ConcurrentHashMap<>();
    static volatile int updateVer = -1;
    static volatile String updateTips;
    static final AtomicInteger failStreams = new AtomicInteger();

    /**
     * Starts on 127.0.0.1:port (0 = any free port), points the app at it through the
     * "flashtv.backend" property and answers the port.
     */
    public static synchronized int start(int port) throws Exception {
        if (server != null)
            return server.getAddress().getPort();
        db = loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        int p = server.getAddress().getPort();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + p);
        return p;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(PROPERTY);
        paidCards.clear();
        updateVer = -1;
        updateTips = null;
        failStreams.set(0);
    }

    /**
     * Test-only: the next count stream (playlist) requests answer 404.
     */
    public static void failNextStreams(int count) {
        failStreams.set(count);
    }

    /**
     * Test-only: the live lists (1-1-4 and cr.json) answer with no kinds, until the next start.
     */
    public static void emptyLiveLists() {
        db.getAsJsonObject("live").add("kinds", new JsonArray());
        db.getAsJsonObject("cr").add("kinds", new JsonArray());
    }

    /**
     * Test-only: the card (id + password) pays for days more days.
     */
    public static void markCardPaid(String cardId, String cardPwd, int days) {
        paidCards.put(cardId + "\n" + cardPwd, String.valueOf(days));
    }

    /**
     * Test-only: the app market offers this app at verCode with tips.
     */
    public static void publishUpdate(int verCode, String tips) {
        updateVer = verCode;
        updateTips = tips;
    }

    static JsonObject loadData() throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in != null)
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        File f = new File("stubs/backend/backend-data.json");
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ------------------------------------------------------------------ dispatch

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                JsonObject params = req.has("params") ? req.getAsJsonObject("params") : new JsonObject();
                reply(ex, 200, answer(str(req, "method"), params));
            } else if (path.equals("/list/ghjnvq5o/cr.json")) {
                reply(ex, 200, envelope(liveList(db.getAsJsonObject("cr"))));
            } else if (path.startsWith("/dvr/mt9txb8x/epg/") && path.endsWith(".json")) {
                String[] parts = path.substring("/dvr/mt9txb8x/epg/".length(), path.length() - 5).split("/");
                JsonObject epg = parts.length == 2 ? epg(parts[0], parts[1]) : null;
                if (epg == null)
                    replyBytes(ex, 404, new byte[0], "text/plain");
                else
                    reply(ex, 200, envelope(epg));
            } else if (path.endsWith(".m3u8")) {
                String playlist = failStreams.getAndUpdate(n -> Math.max(0, n - 1)) > 0 ? null : playlist(path);
                if (playlist == null)
                    replyBytes(ex, 404, new byte[0], "text/plain");
                else
                    replyBytes(ex, 200, playlist.getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
            } else if (path.equals("/speed/test.bin")) {
                replyBytes(ex, 200, new byte[64 * 1024], "application/octet-stream");
            } else if (path.equals("/ping")) {
                replyBytes(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else if (path.equals("/download/update.apk")) {
                replyBytes(ex, 200, "PK-update-stand-in".getBytes(StandardCharsets.UTF_8), "application/octet-stream");
            } else {
                replyBytes(ex, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            try {
                replyBytes(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static JsonObject answer(String method, JsonObject p) {
        JsonObject data = new JsonObject();
        switch (String.valueOf(method)) {
            case "1-1-1":
            case "1-1-2": {
                String id = str(p, "client_id");
                data.addProperty("act", 0);
                data.addProperty("msg", db.get("refusal").getAsString());
                data.addProperty("id", id);
                data.addProperty("expire", "0");
                data.addProperty("need_pay", id.isEmpty() ? 0 : 1);
                return envelope(data);
            }
            case "1-1-3":
                data.addProperty("alive", 0);
                data.addProperty("msg", db.get("heartRefusal").getAsString());
                return envelope(data);
            case "1-1-4":
                return envelope(liveList(db.getAsJsonObject("live")));
            case "1-1-5": {
                JsonArray list = db.getAsJsonArray("market").deepCopy();
                if (updateVer >= 0) {
                    JsonObject o = list.get(0).getAsJsonObject();
                    o.addProperty("verCode", updateVer);
                    o.addProperty("tips", updateTips);
                }
                data.add("list", list);
                return envelope(data);
            }
            case "1-1-6": {
                String card = str(p, "card_sn"), pwd = str(p, "card_pwd");
                String days = paidCards.get(card + "\n" + pwd);
                data.addProperty("paid", days == null ? 0 : 1);
                data.addProperty("msg", days != null ? "Paid" : card.isEmpty() || pwd.isEmpty()
                        ? db.get("cardEmpty").getAsString() : db.get("cardRefusal").getAsString());
                if (days != null)
                    data.addProperty("expire", days);
                return envelope(data);
            }
            case "1-1-8":
                return envelope(playbackList());
            case "1-1-13":
                return envelope(vod(p));
            default: {
                JsonObject o = envelope(data);
                o.addProperty("code", 1);
                o.addProperty("msg", "unknown method " + method);
                return o;
            }
        }
    }

    // ------------------------------------------------------------------ live, catch-up, EPG

    static JsonObject liveList(JsonObject src) {
        JsonObject data = new JsonObject();
        JsonArray kinds = new JsonArray();
        int total = 0;
        for (JsonElement k : src.getAsJsonArray("kinds")) {
            JsonObject kind = new JsonObject();
            kind.addProperty("name", str(k.getAsJsonObject(), "name"));
            JsonArray chals = new JsonArray();
            for (JsonElement c : k.getAsJsonObject().getAsJsonArray("channels")) {
                JsonObject co = c.getAsJsonObject();
                int id = co.get("id").getAsInt();
                JsonObject chal = new JsonObject();
                chal.addProperty("id", id);
                chal.addProperty("name", str(co, "name"));
                chal.addProperty("url", "/live/" + id + "/index.m3u8");
                chal.addProperty("icon", "/icons/" + id + ".png");
                chals.add(chal);
                total++;
            }
            kind.add("channels", chals);
            kinds.add(kind);
        }
        data.addProperty("total", total);
        data.addProperty("default_kind", src.get("default_kind").getAsInt());
        data.addProperty("default_chal", src.get("default_chal").getAsInt());
        data.add("kinds", kinds);
        return data;
    }

    static JsonObject playbackList() {
        JsonObject data = new JsonObject();
        JsonArray chals = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("playback")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("url", "/dvr/mt9txb8x/hls/" + str(c, "channelId") + "/index.m3u8");
            chals.add(c);
        }
        data.addProperty("total", chals.size());
        data.add("channels", chals);
        return data;
    }

    /**
     * The programmes of channelId on date (yyyy.MM.dd): the channel's slots, each ending where the
     * next begins, the last at midnight. Null for a bad date.
     */
    static JsonObject epg(String channelId, String date) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        day.setLenient(false);
        long dayStart;
        try {
            dayStart = day.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("channelId", channelId);
        data.addProperty("date", date);
        JsonArray list = new JsonArray();
        JsonArray slots = db.getAsJsonObject("epg").getAsJsonArray(channelId);
        for (int i = 0; slots != null && i < slots.size(); i++) {
            JsonObject s = slots.get(i).getAsJsonObject();
            String start = str(s, "start");
            String end = i + 1 < slots.size() ? str(slots.get(i + 1).getAsJsonObject(), "start") : "24:00";
            JsonObject o = new JsonObject();
            o.addProperty("title", str(s, "title"));
            o.addProperty("start", start);
            o.addProperty("end", end.equals("24:00") ? "23:59" : end);
            o.addProperty("playTimestamp", dayStart + minutes(start) * 60L);
            o.addProperty("endTimestamp", dayStart + minutes(end) * 60L);
            list.add(o);
        }
        data.add("list", list);
        return data;
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    // ------------------------------------------------------------------ VOD

    static JsonObject vod(JsonObject p) {
        JsonObject data = new JsonObject();
        switch (str(p, "get")) {
            case "category": {
                List<JsonObject> cats = new ArrayList<>();
                for (JsonElement e : db.getAsJsonArray("categories"))
                    cats.add(e.getAsJsonObject());
                cats.sort(Comparator.comparingInt(c -> c.has("sort") ? c.get("sort").getAsInt() : 0));
                if (isDesc(p, "sort"))
                    java.util.Collections.reverse(cats);
                JsonArray arr = new JsonArray();
                for (JsonObject c : cats) {
                    JsonObject o = c.deepCopy();
                    if (!o.has("have_hot"))
                        o.addProperty("have_hot", 0);
                    arr.add(o);
                }
                data.add("category", arr);
                return data;
            }
            case "tag":
                data.add("area", db.getAsJsonArray("area").deepCopy());
                data.add("language", db.getAsJsonArray("language").deepCopy());
                return data;
            case "list":
                return movieList(p);
            case "detail": {
                JsonObject m = findMovie(str(p, "id"));
                if (m != null)
                    data.add("detail", detail(m));
                return data;
            }
            default:
                return data;
        }
    }

    static List<JsonObject> allMovies() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("movies"))
            all.add(e.getAsJsonObject());
        for (JsonElement e : db.getAsJsonArray("generated")) {
            JsonObject g = e.getAsJsonObject();
            int count = g.get("count").getAsInt(), id0 = g.get("idStart").getAsInt();
            long ctime0 = g.get("ctimeStart").getAsLong();
            for (int i = 0; i < count; i++) {
                JsonObject m = new JsonObject();
                int id = id0 + i;
                m.addProperty("id", id);
                m.addProperty("title", String.format(Locale.US, str(g, "title"), i + 1));
                m.addProperty("letter", str(g, "letter") + (i + 1));
                m.addProperty("category", g.get("category").getAsInt());
                m.addProperty("ctime", ctime0 + i);
                for (String k : new String[]{"area", "language", "year"})
                    m.addProperty(k, str(g, k));
                m.addProperty("director", "");
                m.addProperty("actor", "");
                m.addProperty("content", m.get("title").getAsString());
                m.addProperty("long", g.get("long").getAsInt());
                JsonArray urls = new JsonArray();
                for (int k = 1; k <= g.get("episodes").getAsInt(); k++)
                    urls.add("/vod/" + id + "/" + k + ".m3u8");
                m.add("urls", urls);
                all.add(m);
            }
        }
        return all;
    }

    static int parentOf(int category) {
        for (JsonElement e : db.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsInt() == category)
                return c.get("pid").getAsInt();
        }
        return -1;
    }

    static JsonObject movieList(JsonObject p) {
        int category = intOf(p, "category"), page = Math.max(1, intOf(p, "page")), number = intOf(p, "number");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : allMovies()) {
            int c = m.get("category").getAsInt();
            if (category != 0 && c != category && parentOf(c) != category)
                continue;
            if (matches(m, p.getAsJsonArray("conditions")))
                hits.add(m);
        }
        hits.sort(Comparator.comparingLong(m -> m.get("ctime").getAsLong()));
        if (!p.has("orderby") || isDesc(p, "ctime"))
            java.util.Collections.reverse(hits);
        int from = number <= 0 ? 0 : Math.min(hits.size(), (page - 1) * number);
        int to = number <= 0 ? hits.size() : Math.min(hits.size(), from + number);
        JsonArray list = new JsonArray();
        for (JsonObject m : hits.subList(from, to)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.get("id").getAsInt());
            o.addProperty("title", str(m, "title"));
            o.addProperty("img", "/img/" + m.get("id").getAsInt() + ".jpg");
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", hits.size());
        data.add("list", list);
        return data;
    }

    static boolean matches(JsonObject m, JsonArray conditions) {
        if (conditions == null)
            return true;
        for (JsonElement e : conditions) {
            JsonObject c = e.getAsJsonObject();
            String field = str(c, "field"), value = str(c, "value"), have = str(m, field);
            if ("like".equals(str(c, "op"))) {
                String needle = value.replace("%", "").toLowerCase(Locale.ROOT);
                if (!have.toLowerCase(Locale.ROOT).contains(needle))
                    return false;
            } else {
                boolean any = false;
                for (String v : value.split(","))
                    any |= v.trim().equalsIgnoreCase(have);
                if (!any)
                    return false;
            }
        }
        return true;
    }

    /**
     * HLS playlist of a stream path: live and catch-up channels play without end, a movie's
     * episode lasts its "long" minutes; an unknown path has none.
     */
    static String playlist(String path) {
        if (path.startsWith("/live/") || path.startsWith("/dvr/mt9txb8x/hls/"))
            return "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n";
        for (JsonObject m : allMovies()) {
            for (JsonElement u : m.getAsJsonArray("urls")) {
                if (u.getAsString().replaceFirst("^https?://[^/]*", "").equals(path))
                    return "#EXTM3U\n#EXTINF:" + m.get("long").getAsInt() * 60 + ",\nseg0.ts\n#EXT-X-ENDLIST\n";
            }
        }
        return null;
    }

    static JsonObject findMovie(String id) {
        for (JsonObject m : allMovies()) {
            if (m.get("id").getAsString().equals(id))
                return m;
        }
        return null;
    }

    static JsonObject detail(JsonObject m) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"title", "language", "area", "director", "actor", "content", "year"})
            d.addProperty(k, str(m, k));
        d.addProperty("img", "/img/" + m.get("id").getAsInt() + ".jpg");
        d.addProperty("long", m.get("long").getAsInt());
        JsonArray urls = m.getAsJsonArray("urls");
        if (urls.size() == 1) {
            d.addProperty("url", urls.get(0).getAsString());
        } else {
            d.add("url", urls.deepCopy());
            JsonArray vurl = new JsonArray();
            for (JsonElement u : urls) {
                JsonObject o = new JsonObject();
                o.addProperty("url", u.getAsString());
                vurl.add(o);
            }
            d.add("vurl", vurl);
        }
        return d;
    }

    static boolean isDesc(JsonObject p, String field) {
        JsonArray orderby = p.getAsJsonArray("orderby");
        for (int i = 0; orderby != null && i < orderby.size(); i++) {
            JsonObject o = orderby.get(i).getAsJsonObject();
            if (field.equals(str(o, "field")))
                return "desc".equalsIgnoreCase(str(o, "dir"));
        }
        return false;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject envelope(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("data", data);
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int intOf(JsonObject o, String k) {
        try {
            return o.has(k) ? o.get(k).getAsInt() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    static void reply(HttpExchange ex, int code, JsonObject body) throws Exception {
        replyBytes(ex, code, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void replyBytes(HttpExchange ex, int code, byte[] body, String type) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
