/*
 * Adds two contexts to ShopServer's HttpsServer: the file list, and a catch-all. The catch-all
 * answers, in order, a set redirect, a set file (counting the hit), a /res/ config document, and
 * otherwise 404. All state lives in per-name maps under one System property, so reset() drops it
 * at once.
 */
package meta.uemapp.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the config/web-file server, which cannot be had here. Registered in ShopServer (same
 * port, all host names) and serves:
 * <ul>
 *   <li>the config documents AppConfig.init asks for under resourcePath (R.string.resource_path,
 *       https://main.portal.example/res/): /res/appconfig.json (AppConfig.AppConfigListener),
 *       /res/pageconfig.json (AppConfig.PageConfigListener);
 *       unset documents answer 404;</li>
 *   <li>the cache-file list /api/config.getchchewebfiles?data={companyCode,lastTime}:
 *       {code:1, data:{files:[{fileUrl, fileMd5, fileSize}]}} over every file set;</li>
 *   <li>the files (GET of a set fileUrl, matched as https://Host/path) and 302 redirects a test sets.</li>
 * </ul>
 * State lives in System properties as JDK types, so every Robolectric sandbox sees the same.
 */
public final class WebFilesHandler {
    private static final String STATE = "meta.uemapp.stubs.WebFilesHandler.state";

    private WebFilesHandler() {}

    public static void register(HttpsServer server) {
        server.createContext("/api/config.getchchewebfiles", WebFilesHandler::list);
        server.createContext("/", WebFilesHandler::serve);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> state(String name) {
        Map<String, Map<String, Object>> all = (Map<String, Map<String, Object>>) System.getProperties().get(STATE);
        if (all == null) {
            all = new ConcurrentHashMap<>();
            System.getProperties().put(STATE, all);
        }
        return all.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** Sets a config document under resourcePath, e.g. "appconfig.json"; null removes it. */
    public static void setConfig(String name, String json) {
        if (json == null) state("configs").remove(name); else state("configs").put(name, json);
    }

    /** Lists and serves a file at fileUrl (e.g. https://main.portal.example/web/app.js); null content removes it. */
    public static void putFile(String fileUrl, String content) {
        if (content == null) state("files").remove(fileUrl);
        else state("files").put(fileUrl, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers 302 to location for a GET of url (https://Host/path?query). */
    public static void redirect(String url, String location) {
        state("redirects").put(url, location);
    }

    /** How often fileUrl was downloaded. */
    public static int hits(String fileUrl) {
        return (Integer) state("hits").getOrDefault(fileUrl, 0);
    }

    /** The data argument of the last file-list request (null before any). */
    public static String lastListQuery() {
        return (String) state("list").get("data");
    }

    /** Forgets every file, document, redirect and count. */
    public static void reset() {
        System.getProperties().remove(STATE);
    }

    private static void list(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null && q.startsWith("data=")) {
            state("list").put("data", URLDecoder.decode(q.substring(5), StandardCharsets.UTF_8));
        }
        JsonArray files = new JsonArray();
        for (Map.Entry<String, Object> e : state("files").entrySet()) {
            byte[] bytes = (byte[]) e.getValue();
            JsonObject f = new JsonObject();
            f.addProperty("fileUrl", e.getKey());
            f.addProperty("fileMd5", md5(bytes));
            f.addProperty("fileSize", bytes.length);
            files.add(f);
        }
        JsonObject data = new JsonObject();
        data.add("files", files);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        // The port is stripped, so "main.portal.example:443" matches "main.portal.example"; a
        // missing Host header gives the host "null".
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String query = ex.getRequestURI().getRawQuery();
        String url = "https://" + host + path;
        // A redirect key includes "?query" only when the request has a query.
        String location = (String) state("redirects").get(query == null ? url : url + "?" + query);
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
            send(ex, 302, "text/plain", new byte[0]);
            return;
        }
        byte[] file = (byte[]) state("files").get(url);
        if (file != null) {
            state("hits").merge(url, 1, (a, b) -> (Integer) a + (Integer) b);
            send(ex, 200, "application/octet-stream", file);
            return;
        }
        String config = path.startsWith("/res/") ? (String) state("configs").get(path.substring(5)) : null;
        if (config != null) {
            send(ex, 200, "application/json; charset=utf-8", config.getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            // %032x keeps leading zeros, so every digest is 32 hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For the JDK server, -1 means no body, which an empty 302 needs.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
