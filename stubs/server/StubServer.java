// Stand-in for the SDK's backend, which cannot be had: a small HTTP server on 127.0.0.1 that speaks
// the SDK's protocol (encrypted form fields in, {"code","message","data"} out), keeps its state in
// memory and reads its fixed content from data.json beside it. Each area registers its endpoints.
package server;

import com.google.gson.Gson;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** An endpoint: returns the reply's data (any Gson-serialisable value, or null). */
    public interface Endpoint {
        Object handle(Call call) throws Fault;
    }

    /** A page served on GET without encryption (pay pages): its HTML from the query fields. */
    public interface Page {
        String render(Map<String, String> query);
    }

    /** A refused request: its code and message go into the envelope. */
    public static class Fault extends Exception {
        final int code;

        public Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One account. */
    public static class User {
        public String uid;
        public String user;
        public String pass;
        public String token;
        /** Set for an account just created: its first reply says so (the SDK counts a sign-up). */
        public boolean register;
        public String tips = "";
        public String loginType;

        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("userid", uid);
            o.addProperty("user", user);
            o.addProperty("token", token);
            o.addProperty("register", register ? "1" : "0");
            register = false;
            o.addProperty("tips", tips);
            return o;
        }
    }

    /** The decrypted request. */
    public class Call {
        public final String path;
        public final Map<String, String> params;

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        /** The caller's account from uid and token, or a 400 fault (the SDK's "login expired"). */
        public User user() throws Fault {
            User u = users.get(param("uid"));
            if (u == null || !u.token.equals(param("token"))) throw new Fault(400, "Phiên đăng nhập đã hết hạn");
            return u;
        }
    }

    private static final Gson GSON = new Gson();

    public final JsonObject data;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final List<String> errors = Collections.synchronizedList(new ArrayList<>());
    /** Read state of the user centre's tabs per uid: page id to "0" (read) or "1". */
    public final Map<String, Map<String, String>> readStates = new ConcurrentHashMap<>();
    /** Every request path in arrival order, for the example's report. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Files sent as multipart parts, by the address path they are served back at (GET). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Page> htmlPages = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100000);
    final HttpServer http;
    private final String gameId;
    private final String gameKey;

    private StubServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        gameId = data.get("gameId").getAsString();
        gameKey = data.get("gameKey").getAsString();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        registerCore();
        AccountApi.register(this);
        CentreApi.register(this);
        StoreApi.register(this);
        PayApi.register(this);
        ProfileApi.register(this);
        ServiceApi.register(this);
        ChatApi.register(this);
        AlbumApi.register(this);
        FlyerApi.register(this);
        TiktokApi.register(this);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        Path file = Paths.get("stubs/server/data.json");
        StubServer server = new StubServer(port, file);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** True while a request is being answered, whichever of the app's threads sent it. */
    public boolean answering() {
        return ((ThreadPoolExecutor) http.getExecutor()).getActiveCount() > 0;
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The endpoint that answers a path, for a test to wrap it. */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    public void page(String path, Page page) {
        htmlPages.put(path, page);
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** A copy of a data.json section with {host} replaced by this server's address. */
    public JsonElement fixed(String name) {
        return JsonParser.parseString(data.get(name).toString().replace("{host}", url()));
    }

    /** A new logged-in account (token and uid fresh). */
    public User newUser(String name, String pass, boolean register, String loginType) {
        User u = new User();
        u.uid = nextId();
        u.user = name;
        u.pass = pass;
        u.register = register;
        u.loginType = loginType;
        u.token = randomToken();
        if (data.has("flyer")) u.tips = data.getAsJsonObject("flyer").get("tips").getAsString();
        users.put(u.uid, u);
        return u;
    }

    public User findByName(String name) {
        for (User u : users.values()) if (name.equals(u.user)) return u;
        return null;
    }

    public static String randomToken() {
        return Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
    }

    private void registerCore() {
        on("/kkconfiguration", call -> fixed("configuration"));
        on("/kkmenuRe", call -> {
            User u = call.user();
            Map<String, String> states = readStates.computeIfAbsent(u.uid, k -> new LinkedHashMap<>());
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement tab : data.getAsJsonObject("deploy").getAsJsonArray("buttonConfigLs")) {
                String id = tab.getAsJsonObject().get("id").getAsString();
                list.add(Map.of("id", Integer.parseInt(id), "status", states.getOrDefault(id, "1")));
            }
            return Map.of("list", list);
        });
        on("/kkidentifier", call -> {
            User u = call.user();
            u.token = randomToken();
            return u.toJson();
        });
        on("/kkerrors", call -> {
            if (call.param("error").isEmpty()) throw new Fault(401, "Thiếu nội dung lỗi");
            errors.add(call.param("error"));
            return null;
        });
    }

    // ---------------------------------------------------------------- protocol

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        log.add(path);
        JsonObject pages = data.getAsJsonObject("pages");
        if (pages.has(path)) {
            send(exchange, "text/html; charset=utf-8", pages.get(path).getAsString());
            return;
        }
        if (htmlPages.containsKey(path)) {
            send(exchange, "text/html; charset=utf-8", htmlPages.get(path).render(parseForm(new byte[0], exchange)));
            return;
        }
        if (files.containsKey(path)) {
            send(exchange, "application/octet-stream", files.get(path));
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) throw new Fault(404, "Không tìm thấy " + path);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> stored = new LinkedHashMap<>();
            Map<String, String> form = type != null && type.startsWith("multipart/form-data")
                    ? parseMultipart(body, type, stored) : parseForm(body, exchange);
            Map<String, String> params = decrypt(form, path);
            // A file part's param is the path its bytes are served back at.
            params.putAll(stored);
            Object result = endpoint.handle(new Call(path, params));
            reply.addProperty("code", 200);
            reply.addProperty("message", "ok");
            reply.add("data", GSON.toJsonTree(result));
        } catch (Fault f) {
            reply.addProperty("code", f.code);
            reply.addProperty("message", f.getMessage());
        } catch (Exception e) {
            reply.addProperty("code", 500);
            reply.addProperty("message", String.valueOf(e));
        }
        send(exchange, "application/json; charset=utf-8", reply.toString());
    }

    static void send(HttpExchange exchange, String type, String text) throws IOException {
        send(exchange, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(byte[] body, HttpExchange exchange) {
        String text = new String(body, StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) text = text.isEmpty() ? query : text + "&" + query;
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(k, v);
        }
        return form;
    }

    /**
     * Reads a multipart/form-data body: text parts become form fields; each file part (one with a
     * filename) is kept in {@link #files} under /kkfiles/<id>/<filename>, and that path goes into
     * fileParts under the part's name.
     */
    private Map<String, String> parseMultipart(byte[] body, String type, Map<String, String> fileParts) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> form = new LinkedHashMap<>();
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            int next = text.indexOf("\r\n" + boundary, start);
            if (next < 0 || text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            String head = text.substring(start, headEnd);
            String name = headerValue(head, "name");
            String filename = headerValue(head, "filename");
            if (filename != null && !filename.isEmpty()) {
                String address = "/kkfiles/" + nextId() + "/" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
                byte[] content = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                files.put(address, content);
                fileParts.put(name, address);
            } else if (name != null) {
                byte[] raw = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                form.put(name, new String(raw, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
        return form;
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Finds the three fields by their hidden tags (g, s, d), decrypts d and checks the signature.
     * A field name is gameId + reversed(letters with the tag at index i) + i.
     */
    Map<String, String> decrypt(Map<String, String> form, String path) throws Fault {
        Map<String, String> tagged = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            String tag = tagOf(e.getKey());
            if (tag != null) tagged.put(tag, e.getValue());
        }
        if (!gameId.equals(tagged.get("g")) || tagged.get("d") == null || tagged.get("s") == null) {
            throw new Fault(403, "Yêu cầu không hợp lệ");
        }
        Map<String, String> params;
        try {
            String key = md5(gameKey);
            String iv = md5(gameId).substring(4, 20);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            String json = new String(cipher.doFinal(Base64.getDecoder().decode(tagged.get("d"))), StandardCharsets.UTF_8);
            params = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        } catch (Exception e) {
            throw new Fault(403, "Không giải mã được yêu cầu");
        }
        if (!tagged.get("s").equals(sign(params, path))) throw new Fault(403, "Chữ ký không hợp lệ");
        return params;
    }

    /**
     * md5 of the Base64 of every value in the order that rand picks, with the three that the client
     * signs but does not send: action (the request's path), key and game.
     */
    private String sign(Map<String, String> params, String path) throws Fault {
        int rand;
        try {
            rand = Integer.parseInt(params.get("rand"));
        } catch (Exception e) {
            throw new Fault(403, "Thiếu rand");
        }
        Comparator<String> order = rand % 2 == 0 ? Comparator.naturalOrder() : Comparator.reverseOrder();
        TreeMap<String, String> all = new TreeMap<>(order);
        all.putAll(params);
        all.put("key", gameKey);
        all.put("game", gameId);
        all.put("action", path);
        StringBuilder values = new StringBuilder();
        for (String v : all.values()) values.append(v);
        return md5(Base64.getEncoder().encodeToString(values.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private String tagOf(String name) {
        if (!name.startsWith(gameId) || name.length() < gameId.length() + 2) return null;
        String rest = name.substring(gameId.length());
        char last = rest.charAt(rest.length() - 1);
        if (!Character.isDigit(last)) return null;
        String reversed = new StringBuilder(rest.substring(0, rest.length() - 1)).reverse().toString();
        int index = last - '0';
        return index < reversed.length() ? String.valueOf(reversed.charAt(index)) : null;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in on its own: java ... server.StubServer [port]. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in server on " + server.url());
    }
}
