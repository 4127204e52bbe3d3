// Stand-in for TikTok's open API (open.tiktokapis.com), which cannot be had: the token exchange with
// its PKCE check, the user info and the revoke that the SDK's TikTok sign-in calls, served beside the
// backend (meta-data tiktok_api_host). The authorisation codes come from the sign-in stand-in
// (stubs/lib/signin) and carry the account and the PKCE challenge.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TiktokApi {

    /** Access token to {open id, display name}. */
    public static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
    private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();

    private TiktokApi() {
    }

    static void register(StubServer server) {
        server.http.createContext("/v2/", exchange -> {
            server.log.add(exchange.getRequestURI().getPath());
            JsonObject reply;
            try {
                reply = handle(server, exchange);
            } catch (Exception e) {
                reply = error("server_error", String.valueOf(e));
            }
            StubServer.send(exchange, "application/json; charset=utf-8", reply.toString());
        });
    }

    private static JsonObject handle(StubServer server, HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = StubServer.parseForm(StubServer.readAll(exchange.getRequestBody()), exchange);
        JsonObject app = server.data.getAsJsonObject("tiktok");
        // Unlike TikTok, whose user info endpoint needs a fields query parameter and returns only
        // the fields it names, this stub ignores the query and always returns these four fields,
        // with an empty avatar address.
        if (path.equals("/v2/user/info/")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String[] user = auth == null || !auth.startsWith("Bearer ") ? null : TOKENS.get(auth.substring(7));
            if (user == null) return userInfo("access_token_invalid", "The access token is invalid");
            JsonObject u = new JsonObject();
            u.addProperty("open_id", user[0]);
            u.addProperty("union_id", user[0]);
            u.addProperty("avatar_url", "");
            u.addProperty("display_name", user[1]);
            JsonObject data = new JsonObject();
            data.add("user", u);
            JsonObject reply = userInfo("ok", "");
            reply.add("data", data);
            return reply;
        }
        if (!app.get("clientKey").getAsString().equals(form.get("client_key"))
                || !app.get("clientSecret").getAsString().equals(form.get("client_secret"))) {
            return error("invalid_client", "Client key or secret is wrong");
        }
        if (path.equals("/v2/oauth/revoke/")) {
            TOKENS.remove(String.valueOf(form.get("token")));
            return new JsonObject();
        }
        // This stub serves only the authorisation code grant, while TikTok's token endpoint also
        // takes grant_type refresh_token, so the refresh token issued below is never accepted
        // back.
        if (!path.equals("/v2/oauth/token/")) return error("not_found", path);
        if (!"authorization_code".equals(form.get("grant_type"))
                || !app.get("redirectUri").getAsString().equals(form.get("redirect_uri"))) {
            return error("invalid_request", "Wrong grant type or redirect address");
        }
        String code = String.valueOf(form.get("code"));
        String[] parts = new String(Base64.getUrlDecoder().decode(code), StandardCharsets.UTF_8).split("\n");
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(String.valueOf(form.get("code_verifier")).getBytes(StandardCharsets.UTF_8));
        if (parts.length != 3 || !Base64.getUrlEncoder().withoutPadding().encodeToString(digest).equals(parts[2])
                || !USED_CODES.add(code)) {
            return error("invalid_grant", "The code is invalid, used or does not match the verifier");
        }
        String token = "act." + StubServer.randomToken();
        TOKENS.put(token, new String[]{parts[0], parts[1]});
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("expires_in", 86400);
        reply.addProperty("open_id", parts[0]);
        reply.addProperty("refresh_token", "rft." + StubServer.randomToken());
        // The scope is fixed here, unlike TikTok, which reports the scopes the user granted.
        reply.addProperty("scope", "user.info.basic");
        reply.addProperty("token_type", "Bearer");
        return reply;
    }

    /** An OAuth reply's error: {"error": code, "error_description": …}. */
    private static JsonObject error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", code);
        reply.addProperty("error_description", message);
        return reply;
    }

    /** A user-info reply's status: {"error": {code, message}}, code "ok" on success. */
    private static JsonObject userInfo(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", e);
        return reply;
    }
}
