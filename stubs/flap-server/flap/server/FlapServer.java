/*
 * Stand-in for the app's API server ("Flap") and its ad server, for tests and runs: a small working
 * server on 127.0.0.1 that answers the requests the app's own client code builds, from its data files
 * (flap/server/data beside this file) and its in-memory state. Not the maker's server.
 * Start: FlapServer.start() (free port) or main(); point the app at baseUrl() through the prefs
 * server_baseurl and adserver_baseurl in flipboard_settings.
 */
package flap.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Runs a loopback HTTP server whose handlers answer from the shared FlapState and from data files,
 * and which records usage and ad traffic as Events that a test can read back. Handlers are
 * registered by exact endpoint or by path prefix, and data files are read with "{{base}}" replaced
 * by the base URL. Each request becomes a Req holding the query, the body (inflated when sent
 * deflated) and, when no exact route matches, a trailing numeric path segment taken as the
 * caller's uid. A handler's result is sent as a JSON body when it is a JsonNode, as is when it is
 * a Res, and as a 404 when it is null. A thrown exception becomes a 500 carrying the exception
 * text.
 */
public final class FlapServer {
    static final ObjectMapper JSON = new ObjectMapper()
            .configure(com.fasterxml.jackson.databind.cfg.JsonNodeFeature.WRITE_NULL_PROPERTIES, false);
    static final List<String> STATIC_FILES = java.util.Arrays.asList(
            "contentGuide.json", "services.json", "config.json", "dynamicStrings.json", "popularSearches.json",
            "hints.json", "externalLibraryFeeds.json", "apiClients.json", "firstLaunchFeedDirect.json");

    /** Something that arrived and is kept for a test to read: usage, ad queries, clicks, impressions. */
    public static final class Event {
        public final String kind;
        public final Map<String, String> params;
        public final JsonNode body;

        Event(String kind, Map<String, String> params, JsonNode body) {
            this.kind = kind;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return kind + " " + params + (body == null ? "" : " " + body);
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: endpoint without the trailing uid segment, query and form parameters, caller's uid. */
    static final class Req {
        String method;
        String endpoint;
        String pathUid;
        Map<String, List<String>> query = new LinkedHashMap<>();
        byte[] body;
        Headers headers;

        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qs(String key) {
            List<String> v = query.get(key);
            return v == null ? Collections.<String>emptyList() : v;
        }

        /** The caller's uid: the userid parameter every built URL carries, else the path segment. */
        String uid() {
            String uid = q("userid");
            return uid != null ? uid : pathUid == null ? "0" : pathUid;
        }

        Map<String, List<String>> form() {
            return parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A response other than a plain JSON object. */
    static final class Res {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    final File dataDir;
    final FlapState state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final List<Event> events = new CopyOnWriteArrayList<>();
    private final List<ObjectNode> ads = new ArrayList<>();

    private FlapServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        dataDir = findDataDir();
        state = new FlapState(this);
        for (JsonNode ad : readData("ads.json").path("ads")) {
            ads.add((ObjectNode) ad);
        }
        prefix("/v1/static/", this::staticFile);
        prefix("/v1/images/", this::image);
        prefix("/v1/uploads/", this::upload);
        route("/v1/usage/up", this::usageV1);
        route("/v2/usage", this::usageV2);
        route("/query", this::adQuery);
        route("/click", r -> adRecord(r, "ad_click"));
        route("/impression", r -> adRecord(r, "ad_impression"));
        route("/metric", r -> adRecord(r, "ad_metric"));
        route("/track", r -> adRecord(r, "ad_tracking"));
        FlapAccounts.register(this);
        FlapFeeds.register(this);
        FlapSocial.register(this);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "flap-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static FlapServer start() throws IOException {
        return new FlapServer(0);
    }

    public static FlapServer start(int port) throws IOException {
        return new FlapServer(port);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** e.g. http://127.0.0.1:41234, the value for the prefs server_baseurl and adserver_baseurl. */
    public String baseUrl() {
        return baseUrl;
    }

    public FlapState state() {
        return state;
    }

    /** Everything recorded, in arrival order. */
    public List<Event> events() {
        return new ArrayList<>(events);
    }

    /** Recorded events of one kind: usage_v1, usage_v2, ad_query, ad_click, ad_impression, ad_metric, ad_tracking. */
    public List<Event> events(String kind) {
        List<Event> list = new ArrayList<>();
        for (Event e : events) {
            if (e.kind.equals(kind)) {
                list.add(e);
            }
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        FlapServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Flap stand-in server at " + server.baseUrl() + " (data: " + server.dataDir + ")");
        Thread.currentThread().join();
    }

    void route(String endpoint, Handler handler) {
        routes.put(endpoint, handler);
    }

    void prefix(String pathPrefix, Handler handler) {
        prefixRoutes.put(pathPrefix, handler);
    }

    void record(String kind, Map<String, String> params, JsonNode body) {
        events.add(new Event(kind, params, body));
    }

    // ---- plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            r.query = parseQuery(ex.getRequestURI().getRawQuery());
            r.body = readBody(ex);
            Handler handler = null;
            for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    handler = e.getValue();
                    r.endpoint = path;
                }
            }
            if (handler == null) {
                String endpoint = path;
                int slash = path.lastIndexOf('/');
                if (!routes.containsKey(path) && slash > 0 && path.substring(slash + 1).matches("\\d+")) {
                    endpoint = path.substring(0, slash);
                    r.pathUid = path.substring(slash + 1);
                }
                r.endpoint = endpoint;
                handler = routes.get(endpoint);
            }
            Object result = handler == null ? null : handler.handle(r);
            Res res;
            if (result instanceof Res) {
                res = (Res) result;
            } else if (result instanceof JsonNode) {
                res = new Res();
                res.body = JSON.writeValueAsBytes(result);
            } else {
                res = new Res();
                res.code = 404;
                res.type = "text/plain";
                res.body = ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8);
            }
            send(ex, res);
        } catch (Exception e) {
            Res res = new Res();
            res.code = 500;
            res.type = "text/plain";
            res.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
            send(ex, res);
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, Res res) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("X-Flipboard-Server", "flap-stand-in");
        h.set("Content-Type", res.type);
        for (Map.Entry<String, String> e : res.headers.entrySet()) {
            h.set(e.getKey(), e.getValue());
        }
        boolean noBody = res.code == 304 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.code, noBody ? -1 : res.body.length == 0 ? -1 : res.body.length);
        if (!noBody && res.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
            out.close();
        }
    }

    /** Reads the request body, inflating it when the client marked it deflated (zlib, or raw deflate). */
    private static byte[] readBody(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (raw.length == 0 || encoding == null || !encoding.equalsIgnoreCase("deflate")) {
            return raw;
        }
        try {
            return readAll(new InflaterInputStream(new ByteArrayInputStream(raw)));
        } catch (IOException zlibFailed) {
            try {
                return readAll(new InflaterInputStream(new ByteArrayInputStream(raw), new Inflater(true)));
            } catch (IOException rawFailed) {
                return raw;
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Decodes %xx escapes only; the usage v1 upload escapes just '%', '&' and non-printable bytes, so '+' stays '+'. */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length) {
                out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> flat(Map<String, List<String>> multi) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : multi.entrySet()) {
            map.put(e.getKey(), String.join(",", e.getValue()));
        }
        return map;
    }

    static ObjectNode obj() {
        return JSON.createObjectNode();
    }

    static ObjectNode ok() {
        return obj().put("success", true);
    }

    static ObjectNode fail(String message) {
        return obj().put("success", false).put("errormessage", message);
    }

    /** A stream of JSON objects, one per line, as the client's iterator reads them. */
    static Res stream(List<? extends JsonNode> nodes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (JsonNode node : nodes) {
            out.write(JSON.writeValueAsBytes(node));
            out.write('\n');
        }
        Res res = new Res();
        res.body = out.toByteArray();
        return res;
    }

    // ---- data files

    private static File findDataDir() {
        String prop = System.getProperty("flap.server.data");
        if (prop != null) {
            return new File(prop);
        }
        File local = new File("stubs/flap-server/flap/server/data");
        if (local.isDirectory()) {
            return local.getAbsoluteFile();
        }
        try {
            File dir = new File(FlapServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/flap-server/flap/server/data");
                if (candidate.isDirectory()) {
                    return candidate;
                }
            }
        } catch (Exception ignored) {
            // falls through to the relative path, which names the directory in the error below
        }
        return local.getAbsoluteFile();
    }

    /** Reads a data file with "{{base}}" replaced by this server's base URL. */
    byte[] readDataBytes(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{{base}}", baseUrl).getBytes(StandardCharsets.UTF_8);
    }

    JsonNode readData(String name) throws IOException {
        return JSON.readTree(readDataBytes(name));
    }

    // ---- static files, images, uploads

    private Object staticFile(Req r) throws Exception {
        String name = r.endpoint.substring("/v1/static/".length());
        File file = new File(dataDir, "static/" + name);
        if (!STATIC_FILES.contains(name) || !file.isFile()) {
            return null;
        }
        byte[] body = readDataBytes("static/" + name);
        if (name.equals("contentGuide.json") && r.q("locale_cg") != null) {
            // the edition of the asked-for content guide locale is the current one
            ObjectNode guide = (ObjectNode) JSON.readTree(body);
            for (JsonNode edition : guide.path("editions")) {
                ((ObjectNode) edition).put("currentEdition", r.q("locale_cg").equals(edition.path("locale").asText()));
            }
            body = JSON.writeValueAsBytes(guide);
        }
        String etag = "\"" + hex(MessageDigest.getInstance("SHA-1").digest(body)).substring(0, 16) + "\"";
        long modified = file.lastModified() / 1000 * 1000;
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        Res res = new Res();
        res.headers.put("ETag", etag);
        res.headers.put("Last-Modified", http.format(new Date(modified)));
        String ifNoneMatch = r.headers.getFirst("If-None-Match");
        String ifModifiedSince = r.headers.getFirst("If-Modified-Since");
        if (ifNoneMatch != null) {
            if (ifNoneMatch.equals(etag)) {
                res.code = 304;
            }
        } else if (ifModifiedSince != null) {
            try {
                if (http.parse(ifModifiedSince).getTime() >= modified) {
                    res.code = 304;
                }
            } catch (java.text.ParseException ignored) {
                // an unreadable date gets the full file
            }
        }
        res.body = res.code == 304 ? new byte[0] : body;
        return res;
    }

    /** /v1/images/<key>.png?w=&h= : a small PNG, its colour taken from the key. */
    private Object image(Req r) {
        String name = r.endpoint.substring("/v1/images/".length());
        if (!name.endsWith(".png")) {
            return null;
        }
        int w = r.q("w") == null ? 240 : Math.min(2048, Math.max(1, Integer.parseInt(r.q("w"))));
        int h = r.q("h") == null ? 160 : Math.min(2048, Math.max(1, Integer.parseInt(r.q("h"))));
        Res res = new Res();
        res.type = "image/png";
        res.body = png(w, h, 0x404040 | (name.hashCode() & 0xbfbfbf));
        res.headers.put("Cache-Control", "max-age=86400");
        return res;
    }

    private Object upload(Req r) {
        byte[] data = state.upload(r.endpoint.substring("/v1/uploads/".length()));
        if (data == null) {
            return null;
        }
        Res res = new Res();
        res.type = "image/png";
        res.body = data;
        return res;
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    // a lighter diagonal band so the picture is not one flat colour
                    int c = ((x + y) / 16) % 4 == 0 ? (rgb + 0x202020) & 0xffffff : rgb;
                    raw.write(c >> 16);
                    raw.write(c >> 8);
                    raw.write(c);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9));
            z.write(raw.toByteArray());
            z.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
            chunk(png, "IHDR", ihdr.put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- usage

    /** UsageManagerV1 posts a deflated "json=" form whose value escapes only '%', '&' and non-printable bytes. */
    private Object usageV1(Req r) throws IOException {
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (!text.startsWith("json=")) {
            return fail("missing json");
        }
        record("usage_v1", flat(r.query), JSON.readTree(percentDecode(text.substring(5))));
        return ok();
    }

    /** FlipboardUsageManager posts form data "data=<JSON array of events>" to ConfigSetting.UsageV2Host. */
    private Object usageV2(Req r) throws IOException {
        String data = r.q("data");
        List<String> formData = r.form().get("data");
        if (formData != null && !formData.isEmpty()) {
            data = formData.get(0);
        }
        if (data == null) {
            return fail("missing data");
        }
        JsonNode events = JSON.readTree(data);
        for (JsonNode event : events.isArray() ? events : JSON.createArrayNode().add(events)) {
            record("usage_v2", flat(r.query), event);
        }
        return ok();
    }

    // ---- ad server

    /** Answers with one ad of ads.json, chosen by feed and page; the "ad" value is the ad's JSON as a string. */
    private Object adQuery(Req r) throws IOException {
        Map<String, String> params = flat(r.query);
        record("ad_query", params, null);
        if (r.q("impression_value") != null) {
            record("ad_impression", params, null);
        }
        if (ads.isEmpty()) {
            return fail("no ad available");
        }
        String feed = r.q("feed_id") == null ? "" : r.q("feed_id");
        int page = r.q("page_index") == null ? 0 : Integer.parseInt(r.q("page_index"));
        ObjectNode ad = ads.get(Math.floorMod(feed.hashCode() + page, ads.size())).deepCopy();
        String adId = ad.path("id").asText();
        ad.put("impression_value", "imp:" + adId + ":" + feed + ":" + page);
        for (JsonNode asset : ad.path("assets")) {
            ((ObjectNode) asset).put("click_value", "click:" + adId + ":" + feed + ":" + page);
        }
        ad.set("click_tracking_urls", JSON.createArrayNode().add(baseUrl + "/track?event=click&ad=" + adId));
        ad.set("impression_tracking_urls", JSON.createArrayNode().add(baseUrl + "/track?event=impression&ad=" + adId));
        return ok().put("ad", JSON.writeValueAsString(ad));
    }

    private Object adRecord(Req r, String kind) {
        record(kind, flat(r.query), null);
        return ok();
    }

    static ArrayNode array() {
        return JSON.createArrayNode();
    }
}
