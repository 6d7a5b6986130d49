package meta.uemapp.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the shop API server (https://shop.example/, the app's Retrofit base URL), which cannot be
 * had here. Does the real work in memory: accounts, sent SMS codes (an SMS is "sent" by recording the code,
 * read with {@link #lastCode} or from the log line), RSA password check with the private key of
 * R.string.pub_key, password change. Answers BaseBean {success, msg, data}.
 *
 * <p>Each Robolectric sandbox loads its own copy of this class, so the server and its state live in
 * System properties as JDK types (shared by every sandbox). Start: {@link #ensureStarted()} (tests and
 * the start command).
 */
public final class ShopServer {
    /** PKCS#8 private key (base64) of the 2048-bit pair whose public key is R.string.pub_key. */
    static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC9bx7JrQ7wFHkCQ9pvdbOaXQq2mehIuEaYHuwLlMI7rblRPeW/l6+fjF/AIu8ZS1QOjUEA7Kh9jnhuQmYQX0vrJ6Ni+Z3QuNwi9u0OkOc+rdavStihor3/7+l5S8mxohq3i0Z0ngeGUmj1GiSFWylG5XsEgx0ASNBN+zgNSqxyy86zwLHOCqlhJYru5HugxRSHynp5nb2P7cAT1JH3TocbBTobSXiJorutidylLGGyczkEPT3F0e4LrNTTtWtB6gDbl8/bOnhQvy3Tf4tTwQ4+SM2k/z7/Ukq3cQZkoN2v77/ZCVVhGmgUnWuL3L25/iCbc2P3XuRzB6YPgyHIliu6PwHRXTKPhkMYAk1PaKOL3jz33YaqL2aGubYWIIjCgLY3FLVDKhRA3El7Rpnmy5kUmPQXrmvplKhRPljIYoghlrmDpHrOkJJPFfkvKiir6eXQ6V4YFFp2GuZaF9n9TpmspJnqW07DGt9OSqNk9pwwQuSIo9l9gkMk/r/NrVYEXps2/QI4nb0KdFD9jw2W5G/BtbB0ALsbcOX9h7bvxfFuazar4JGZ0/R2z5sP7wm5cuqWLmd8ecFiaF+4zRLin6YRK31F40sev3F4GRY5uaaUXpdjDPQ9YGXL0CUCFMSZmMcpRgG8LydRudirv+2gG/CBsoUTpcKA3msIfjA/WhvIYfJiEdQuvLOoIQGLqKRm61uBYLsBRRmK6995KG3QGOF8U7dRAOt7rLiFa+KQkEE9yBq8ijtJkPthNj4Iec/83PRDLSf78efdpUOZKZ/3iA5pd+YCs0igYGnsI+rzZBJb9sQVjDCVcs4W0Fdb0UNY/s21uuyUM9ww3ypHwQI32MbwlrjjFUIFB6pSSJt1GUCNcZHRkJqBnf6hNCCD/SaFrjAiZUe7Yy5nQEPWKe8g6LbBEqmASe4X5wnr+A+LUyUHFNzTi3fp+5PNddRh8f1QdVUtpDDe/jVTAt7Rw0BCPFPE5nViL2rOL2EBbaMrc96tCoB9F8gVy7js966IpBwsswB7wtaiVHkdX2pHroJxXcYJlAEJaFMKajM3xeuEAmIqXHyCVlW5QfRd2Va6hZE3DGAubVrkx4UVyqKisompaqTf+CDCkQ5yK+pF2JDflphEMg/T9m9LQLSiSeAG/6iNSATXSsnwm1QTip/JQjisCoGEhxFThPITcPourcta/M/W/8KHHXF0/GNxvjEWfydXHzqmvS2qqMEVvTSo13sogn+yjLiJcE+j0rTEIINXSssU3J2OKrah1NrnEBy5fBBVH0h9HvuexCRsKyaFms4iuL8MnaLzEerX4VfeVIaJhoSXOI83fRMgHu20MfbOUe31Y7p4zqRgOeG96BwUkM2RTrfgcn+I1xOZ2BAH/OgWwjAgFdoS0+ZP4GjWDqDECtMc91LseeXFX616da1BF+9Kqx0sX0s8u8E+de7DgGpBQRq6iRk0XkdnkLzRnoFBJir6kCsEY/iOBpyM2xnf5Rj15c/MHkH8tpeK5jrIc+l7IK9umR7q0EqFffBUjAunK4tbJy8nB1dPJppaCNXkqsuuRI5Dm1WfeWhRhFz+Q6j=";

    private static final String STARTED = "meta.uemapp.stubs.ShopServer.started";
    private static final String STATE = "meta.uemapp.stubs.ShopServer.state";
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");

    private ShopServer() {}

    /** Starts the server once per JVM on 127.0.0.1:443 with Conscrypt TLS (usable inside Robolectric). */
    public static synchronized void ensureStarted() {
        if (System.getProperty(STARTED) != null) return;
        try {
            start(TestTls.serverContextConscrypt());
        } catch (Exception e) {
            throw new IllegalStateException("ShopServer failed to start", e);
        }
        // STARTED is set only after a successful start, so a failed start is tried again on the
        // next call.
        System.setProperty(STARTED, "true");
    }

    public static HttpsServer start(SSLContext ssl) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", ShopServer::handle);
        WebFilesHandler.register(server);
        server.start();
        System.out.println("ShopServer: listening on https://127.0.0.1:443");
        return server;
    }

    // ---- state shared across sandboxes: maps of JDK types kept in System properties ----

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> state(String name) {
        Map<String, Map<String, Object>> all =
                (Map<String, Map<String, Object>>) System.getProperties().get(STATE);
        if (all == null) {
            all = new ConcurrentHashMap<>();
            System.getProperties().put(STATE, all);
        }
        return all.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** The code last "sent" by SMS to phone (null when none is pending). */
    public static String lastCode(String phone) {
        return (String) state("codes").get(phone);
    }

    /** Registers (or resets) an account with its password. */
    public static void addAccount(String account, String password) {
        state("accounts").put(account, password);
    }

    /** The body of the last request to path (e.g. "/api/shop.auth/account.login"). */
    public static String lastBody(String path) {
        return (String) state("bodies").get(path);
    }

    /** The next request to path gets this status and body instead of the real answer (once). */
    public static void answerOnce(String path, int status, String body) {
        state("overrides").put(path, new Object[] {status, body});
    }

    /** A header (e.g. "Content-Type") of the last request to path. */
    public static String lastHeader(String path, String name) {
        return ((com.sun.net.httpserver.Headers) state("headers").get(path)).getFirst(name);
    }

    // ---- endpoints ----

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        state("bodies").put(path, body);
        state("headers").put(path, ex.getRequestHeaders());
        // remove makes an override answer exactly one request; the body and headers were already
        // recorded above.
        Object[] override = (Object[]) state("overrides").remove(path);
        if (override != null) {
            send(ex, (Integer) override[0], (String) override[1]);
            return;
        }
        Map<String, Object> answer;
        try {
            switch (path) {
                case "/api/sms/login.send.new": answer = sendSms(query(ex, "phone")); break;
                case "/api/shop.auth/sms.login": answer = smsLogin(json(body)); break;
                case "/api/shop.auth/account.login": answer = accountLogin(json(body)); break;
                case "/api/shop.auth/forget.pwd": answer = forgetPwd(json(body)); break;
                default: send(ex, 404, "{\"success\":false,\"msg\":\"Not Found\"}"); return;
            }
        } catch (RuntimeException e) {
            // Bad input becomes a 200 failure answer; for example, a body that is not a JSON
            // object makes json() throw here.
            answer = fail("请求参数错误");
        }
        send(ex, 200, new Gson().toJson(answer));
    }

    private static Map<String, Object> sendSms(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) return fail("手机号格式不正确");
        // %06d keeps leading zeros: nextInt giving 4217 becomes "004217".
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        state("codes").put(phone, code);
        System.out.println("ShopServer: SMS code " + code + " sent to " + phone);
        return ok("发送成功", null);
    }

    private static Map<String, Object> smsLogin(JsonObject req) {
        String phone = str(req, "phone");
        if (!useCode(phone, str(req, "code"))) return fail("验证码错误或已过期");
        // A new SMS-only account gets an empty password, which accountLogin refuses until
        // forgetPwd sets a real one.
        state("accounts").putIfAbsent(phone, "");
        return ok("登录成功", loginData(phone));
    }

    private static Map<String, Object> accountLogin(JsonObject req) {
        String account = str(req, "phone");
        String pwd;
        try {
            pwd = decrypt(str(req, "rsaPwd"));
        } catch (Exception e) {
            return fail("密码解密失败");
        }
        Object saved = state("accounts").get(account);
        if (saved == null || "".equals(saved) || !saved.equals(pwd)) return fail("账号或密码错误");
        return ok("登录成功", loginData(account));
    }

    private static Map<String, Object> forgetPwd(JsonObject req) {
        String phone = str(req, "phone");
        String newPwd = str(req, "newPwd");
        if (newPwd == null || newPwd.isEmpty() || !newPwd.equals(str(req, "confirmPwd"))) {
            return fail("两次输入的密码不一致");
        }
        if (!state("accounts").containsKey(phone)) return fail("账号不存在");
        if (!useCode(phone, str(req, "code"))) return fail("验证码错误或已过期");
        state("accounts").put(phone, newPwd);
        return ok("修改成功", true);
    }

    // ---- helpers ----

    /** A code is good once: the one last sent to phone. */
    private static boolean useCode(String phone, String code) {
        // remove(phone, code) drops the pending code only when it matches, so a wrong guess leaves
        // it usable.
        return phone != null && code != null && state("codes").remove(phone, code);
    }

    private static Map<String, Object> loginData(String account) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("login", true);
        // These tokens are random and no endpoint here checks them.
        d.put("mycenterToken", UUID.randomUUID().toString());
        d.put("openid", account);
        d.put("shopToken", UUID.randomUUID().toString());
        d.put("shopUrl", "https://shop.example/home");
        d.put("token", UUID.randomUUID().toString());
        d.put("url", "https://app.example/");
        d.put("accessToken", UUID.randomUUID().toString());
        d.put("expireTime", 7200);
        return d;
    }

    /** rsaPwd: hex of the RSA/ECB/PKCS1Padding block made with R.string.pub_key. */
    static String decrypt(String hex) throws Exception {
        // Two hex digits make one byte, as "0a1b" gives {0x0a, 0x1b}; with an odd length the last
        // digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("msg", msg);
        return m;
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && kv.substring(0, i).equals(name)) {
                return URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
