/*
 * Stands in for the school's API server, which can't be had: a small working replacement on the
 * JDK's com.sun.net.httpserver and Gson. It answers every route of the app's
 * services/MSServiceProcesser under /api/web/V50 from the in-memory Store, takes photo uploads and
 * serves /api/web/assets/.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SchoolServer {

    static final String API = "/api/web/V50";
    static final String ASSETS = "/api/web/assets/";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static SchoolServer running;
    private static Store store;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    /** A request as a route sees it: path parameters, query, JSON body and multipart parts. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, Part> parts = new HashMap<>();
        public byte[] body = new byte[0];
        public String contentType = "";
        private JsonObject json;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A path parameter, e.g. p("id_student"). */
        public String p(String name) {
            return params.get(name);
        }

        /** A query parameter, or null. */
        public String q(String name) {
            return query.get(name);
        }

        /** The "data" object of an MSJsonParser body ({"data": {...}}), or the body itself. */
        public JsonObject data() {
            if (json == null) {
                json = new JsonObject();
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                    json = o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : o;
                }
            }
            return json;
        }

        /** A string field of the body, or null. */
        public String d(String field) {
            return Store.str(data(), field);
        }
    }

    /** One part of a multipart/form-data body. */
    public static class Part {
        public String name, filename, contentType;
        public byte[] bytes;

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** An answer with an HTTP error status; the app's failure callback gets it. */
    public static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        public HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        JsonElement handle(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final String[] segs;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.segs = split(template);
            this.handler = handler;
        }

        /** The number of literal segments matched, or -1 when the path does not fit. */
        int match(String[] path, Map<String, String> into) {
            if (path.length != segs.length) return -1;
            int literal = 0;
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].startsWith("{")) {
                    found.put(segs[i].substring(1, segs[i].length() - 1), path[i]);
                } else if (segs[i].equals(path[i])) {
                    literal++;
                } else {
                    return -1;
                }
            }
            into.putAll(found);
            return literal;
        }
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out.toArray(new String[0]);
    }

    SchoolServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        }));
        Routes.register(this);
    }

    void get(String template, Handler h) {
        routes.add(new Route("GET", template, h));
    }

    void post(String template, Handler h) {
        routes.add(new Route("POST", template, h));
    }

    void put(String template, Handler h) {
        routes.add(new Route("PUT", template, h));
    }

    void delete(String template, Handler h) {
        routes.add(new Route("DELETE", template, h));
    }

    /** Starts the server in this JVM once, on an ephemeral port; later calls give the same URL. */
    public static synchronized String start() {
        if (running == null) {
            try {
                store();
                running = new SchoolServer(0);
                // The dispatcher thread takes the daemon flag of the thread that starts it, so an
                // in-process server never keeps the JVM alive after the tests.
                Thread starter = new Thread(running.http::start, "school-server-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("school server did not start", e);
            }
            System.setProperty("schoolms.server", url());
        }
        return url();
    }

    private static String url() {
        return "http://127.0.0.1:" + running.http.getAddress().getPort() + "/api/web/";
    }

    /** The in-memory store the routes read and change. */
    public static synchronized Store store() {
        if (store == null) store = Store.load();
        return store;
    }

    /** Serves on the port given as the first argument (8080 when none) until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        store();
        synchronized (SchoolServer.class) {
            running = new SchoolServer(port);
            running.http.start();
            System.setProperty("schoolms.server", url());
        }
        System.out.println("School server on " + url());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        String raw = ex.getRequestURI().getRawPath();
        try {
            if (raw.startsWith(ASSETS) || raw.startsWith("/api/web//assets/")) {
                String name = decode(raw.substring(raw.indexOf("/assets/") + 8));
                byte[] file = store().file(name);
                if (file == null) throw new HttpError(404, "no file " + name);
                out = file;
                type = Store.mimeType(name);
            } else {
                Req req = new Req(ex.getRequestMethod(), raw);
                req.body = readAll(ex.getRequestBody());
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                req.contentType = ct == null ? "" : ct;
                parseQuery(ex.getRequestURI().getRawQuery(), req.query);
                if (req.contentType.startsWith("multipart/form-data")) parseMultipart(req);
                out = GSON.toJson(dispatch(req, raw)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            code = e.code;
            out = ("{\"code\":" + code + ",\"error_str\":" + GSON.toJson(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = ("{\"error\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement dispatch(Req req, String raw) throws Exception {
        String path = raw.replaceAll("/+", "/");
        if (!path.startsWith(API + "/") && !path.equals(API)) throw new HttpError(404, "no route " + raw);
        String[] segs = split(path.substring(API.length()));
        for (int i = 0; i < segs.length; i++) segs[i] = decode(segs[i]);
        Route best = null;
        int bestScore = -1;
        for (Route r : routes) {
            if (!r.method.equals(req.method)) continue;
            int score = r.match(segs, new HashMap<>());
            if (score > bestScore) {
                best = r;
                bestScore = score;
            }
        }
        if (best == null) throw new HttpError(404, "no route " + req.method + " " + raw);
        best.match(segs, req.params);
        JsonElement answer;
        synchronized (store()) {
            answer = best.handler.handle(req);
        }
        if (answer == null || answer.isJsonNull()) return new JsonArray();
        if (answer.isJsonArray()) return Store.clean(answer);
        JsonArray one = new JsonArray();
        one.add(answer);
        return Store.clean(one);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq < 0) into.put(decode(kv), "");
            else into.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1).replace("+", " ")));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** Splits a multipart/form-data body at its boundary into named parts. */
    static void parseMultipart(Req req) {
        int b = req.contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = req.contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) break;
            int next = indexOf(body, delim, headersEnd + 4);
            if (next < 0) break;
            Part part = new Part();
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition")) {
                    part.name = headerParam(h, "name");
                    part.filename = headerParam(h, "filename");
                } else if (lower.startsWith("content-type")) {
                    part.contentType = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            int end = next - 2; // CRLF before the next boundary
            part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4));
            req.parts.put(part.name == null ? "part" + req.parts.size() : part.name, part);
            pos = next;
        }
    }

    private static String headerParam(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)(?:^|;)\\s*" + name + "=\"?([^\";]*)\"?").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
