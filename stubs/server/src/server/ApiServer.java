/*
 * Stand-in for the app's backend, which can't be had: a small working server on the JDK's HTTP server.
 * It answers the paths the app calls (index.php?r=<path>, a JSON body {"Type":{key:value}}) from the state it
 * keeps in memory (users, rounds, teams, posts ...) and from the course data file beside it.
 * Each part of the app registers its paths in a class of its own (see ROUTES).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ApiServer {

    /** One handler a path: takes the call, gives the reply (a JsonObject, or anything Gson writes). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** The classes that register paths: {@code static void register(ApiServer server)}. */
    private static final String[] ROUTES = {
            "server.StartPaths",
            "server.CorePaths",
            "server.ImModulePaths",
            "server.TeamPaths",
            "server.AccountPaths",
            "server.PlayPaths",
            "server.CareerPaths",
            "server.MinePaths",
            "server.PlayballPaths",
            "server.AppPaths",
            "server.WeatherPaths",
    };

    public static final Gson GSON = new Gson();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Stored state: named tables of JSON records. */
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    /** Calls taken and not yet answered. */
    private final AtomicInteger open = new AtomicInteger();
    public final JsonObject data;
    /** The folder of the data file, which holds the files the server sends (the hole-map placeholder, firmware). */
    public File dir = new File("stubs/server/data");
    private HttpServer http;

    public ApiServer(JsonObject data) {
        this.data = data == null ? new JsonObject() : data;
        for (String name : ROUTES) {
            try {
                Class.forName(name).getMethod("register", ApiServer.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + name, e);
            }
        }
    }

    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The records of a table whose field equals the value. */
    public synchronized List<JsonObject> find(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) out.add(o);
        }
        return out;
    }

    public synchronized JsonObject first(String table, String field, String value) {
        List<JsonObject> found = find(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A file of the data folder, as a handler's reply (sent as it is). */
    public byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** A reply with the given code: {"Result":[code, message]}. */
    public static JsonObject reply(String code, String message) {
        JsonObject o = new JsonObject();
        JsonArray result = new JsonArray();
        result.add(code);
        result.add(message == null ? "" : message);
        o.add("Result", result);
        return o;
    }

    public static JsonObject ok() {
        return reply("SUC.01", "");
    }

    /** One call: its path, the type and fields of its body, the query, the server. */
    public static class Call {
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final String type;
        public final JsonObject params;
        public final ApiServer server;

        Call(ApiServer server, String path, Map<String, String> query, String body) {
            this.server = server;
            this.path = path;
            this.query = query;
            this.body = body;
            String t = null;
            JsonObject p = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                        t = en.getKey();
                        if (en.getValue().isJsonObject()) p = en.getValue().getAsJsonObject();
                        break;
                    }
                }
            } catch (RuntimeException ignored) {
                // not JSON: a form or an empty body
            }
            this.type = t;
            this.params = p;
        }

        /** A field of the body, else of the query, else "". */
        public String str(String key) {
            if (params.has(key) && !params.get(key).isJsonNull()) {
                JsonElement e = params.get(key);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            String q = query.get(key);
            return q == null ? "" : q;
        }

        public int num(String key, int fallback) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app prefixes to each path. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/index.php?r=";
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** True when every call taken has been answered. */
    public boolean answeredAll() {
        return open.get() == 0;
    }

    private void serve(HttpExchange ex) throws IOException {
        open.incrementAndGet();
        try {
            answer(ex);
        } finally {
            open.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String reply;
        byte[] raw = null;
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            String body = buf.toString(StandardCharsets.UTF_8);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String path = query.containsKey("r") ? query.get("r") : ex.getRequestURI().getPath().replaceFirst("^/", "");
            Handler h = routes.get(path.toLowerCase());
            // A REST path with values in its last segments (airquality/v1/current/{lat}/{lon}) goes to its prefix's route.
            for (String prefix = path; h == null && prefix.lastIndexOf('/') > 0; ) {
                prefix = prefix.substring(0, prefix.lastIndexOf('/'));
                h = routes.get(prefix.toLowerCase());
            }
            if (h == null) {
                status = 404;
                reply = GSON.toJson(reply("ERR.404", "no such path: " + path));
            } else {
                Object out;
                // One handler at a time: handlers change the stored tables, which tests read too.
                synchronized (this) {
                    out = h.handle(new Call(this, path, query, body));
                }
                raw = out instanceof byte[] ? (byte[]) out : null;
                reply = out instanceof String ? (String) out : raw != null ? "" : GSON.toJson(out);
            }
        } catch (Exception e) {
            status = 500;
            reply = GSON.toJson(reply("ERR.500", String.valueOf(e)));
        }
        byte[] bytes = raw != null ? raw : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", raw != null ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static JsonObject loadData(File file) throws IOException {
        if (file == null || !file.exists()) return new JsonObject();
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** java server.ApiServer [port] [data file] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data/courses.json");
        ApiServer s = new ApiServer(loadData(data));
        s.dir = data.getAbsoluteFile().getParentFile();
        s.start(port);
        System.out.println("api server on " + s.baseUrl());
    }
}
