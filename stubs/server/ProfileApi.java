// Stand-in backend, profile area: the profile page, system messages, role info, account name,
// password and account binding (see StubServer). State is kept per uid in the maps below.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProfileApi {

    private ProfileApi() {
    }

    private static final int PAGE_SIZE = 10;

    /** Bound accounts per uid: provider id ("1".."5") to the identity (open id or phone number). */
    public static final Map<String, Map<String, String>> BINDINGS = new ConcurrentHashMap<>();
    /** System messages per uid, newest first. */
    static final Map<String, List<Map<String, Object>>> MESSAGES = new ConcurrentHashMap<>();
    /** Wallet balance per uid; new accounts start with data.json's profile.money. Tests credit it here. */
    public static final Map<String, String> WALLETS = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        // A new server starts with no bindings, messages or balances (uids restart with each server).
        BINDINGS.clear();
        MESSAGES.clear();
        WALLETS.clear();
        server.on("/kkuserMainList", call -> {
            StubServer.User u = call.user();
            JsonObject fixed = server.fixed("profile").getAsJsonObject();
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : new String[]{"userAvatarImages", "backgroundImages", "systemMessageImages", "currency"}) {
                data.put(key, fixed.get(key).getAsString());
            }
            data.put("money", wallet(server, u));
            data.put("nick", u.user);
            data.put("uid", u.uid);
            data.put("messageNum", messages(u).stream().filter(m -> !(Boolean) m.get("read")).count());
            data.put("list", fixed.get("rows"));
            return data;
        });
        server.on("/kksysMeList", call -> {
            List<Map<String, Object>> all = messages(call.user());
            int page = Math.max(1, parseInt(call.param("page")));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
                Map<String, Object> m = all.get(i);
                m.put("read", true);
                list.add(Map.of("title", m.get("title"), "avatarImages", m.get("avatarImages"),
                        "date", m.get("date"), "content", m.get("content")));
            }
            return Map.of("list", list);
        });
        server.on("/kkgetma", call -> {
            call.user();
            JsonObject fixed = server.fixed("profile").getAsJsonObject();
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement e : fixed.getAsJsonArray("roleFields")) {
                JsonObject f = e.getAsJsonObject();
                list.add(Map.of("name", f.get("name").getAsString(), "value", call.param(f.get("key").getAsString()),
                        "copyName", f.get("copyName").getAsString(), "showValue", f.get("showValue").getAsString(),
                        "isCopy", f.get("isCopy").getAsString()));
            }
            return Map.of("list", list, "content", fixed.get("roleContent").getAsString());
        });
        server.on("/kkeditPwdInfo", call -> {
            StubServer.User u = call.user();
            return Map.of("info", Map.of("nick", u.user, "issetPwd", u.pass == null || u.pass.isEmpty() ? "0" : "1"));
        });
        server.on("/kkeditAcc", call -> {
            StubServer.User u = call.user();
            String nick = call.param("nick");
            if (u.pass == null || u.pass.isEmpty() || !u.pass.equals(call.param("pwd"))) {
                throw new StubServer.Fault(401, "Mật khẩu không đúng");
            }
            if (nick.isEmpty()) throw new StubServer.Fault(401, "Thiếu tên tài khoản");
            StubServer.User other = server.findByName(nick);
            if (other != null && other != u) throw new StubServer.Fault(402, "Tài khoản đã tồn tại");
            u.user = nick;
            addMessage(server, u, "account", nick);
            return null;
        });
        server.on("/kkeditPwd", call -> {
            StubServer.User u = call.user();
            boolean isSet = u.pass != null && !u.pass.isEmpty();
            if (isSet && !u.pass.equals(call.param("old_pass"))) throw new StubServer.Fault(401, "Mật khẩu cũ không đúng");
            if (call.param("new_pass").isEmpty()) throw new StubServer.Fault(401, "Thiếu mật khẩu mới");
            if (!call.param("new_pass").equals(call.param("q_pass"))) throw new StubServer.Fault(401, "Mật khẩu nhập lại không khớp");
            u.pass = call.param("new_pass");
            // The old session ends: the SDK sends the player back to login.
            u.token = StubServer.randomToken();
            addMessage(server, u, "password", u.user);
            return null;
        });
        server.on("/kkaccountList", call -> {
            StubServer.User u = call.user();
            JsonObject fixed = server.fixed("profile").getAsJsonObject();
            Map<String, String> bound = bindings(u);
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement e : fixed.getAsJsonArray("providers")) {
                JsonObject p = e.getAsJsonObject();
                String id = p.get("id").getAsString();
                String identity = bound.get(id);
                // A bound phone shows its number in place of the provider's name.
                String name = "4".equals(id) && identity != null ? identity : p.get("name").getAsString();
                list.add(Map.of("id", id, "name", name, "noLogin", p.get("noLogin").getAsString(),
                        "logined", p.get("logined").getAsString(), "islogin", identity != null ? "1" : "0"));
            }
            return Map.of("list", list, "questionList", fixed.get("questions"));
        });
        server.on("/kkaccountThird", call -> {
            StubServer.User u = call.user();
            String id = providerId(server, call.param("login_type"));
            String openId = call.param("openid_login_type");
            if (id == null || "4".equals(id)) throw new StubServer.Fault(401, "Không hỗ trợ " + call.param("login_type"));
            Map<String, String> bound = bindings(u);
            // The SDK sends what to do: "bind" for a row not yet bound, "unbind" for a bound one.
            if ("bind".equals(call.param("type"))) {
                if (openId.isEmpty()) throw new StubServer.Fault(401, "Thiếu tài khoản liên kết");
                if (ownerOf(server, id, openId, call.param("login_type")) != null) {
                    throw new StubServer.Fault(402, "Tài khoản này đã liên kết với người chơi khác");
                }
                bound.put(id, openId);
                addMessage(server, u, "bind", call.param("login_type"));
            } else if ("unbind".equals(call.param("type"))) {
                if (bound.remove(id) == null) throw new StubServer.Fault(401, "Chưa liên kết");
            } else {
                throw new StubServer.Fault(401, "Thiếu type");
            }
            return null;
        });
        server.on("/kkbinding", call -> {
            StubServer.User u = call.user();
            String phone = call.param("user");
            // The code was sent by /kksendmobile (accounts area), keyed by area code + number.
            String key = null;
            for (Map.Entry<String, String> e : AccountApi.SMS_CODES.entrySet()) {
                if (!phone.isEmpty() && e.getKey().endsWith(phone) && e.getValue().equals(call.param("code"))) key = e.getKey();
            }
            if (key == null) throw new StubServer.Fault(401, "Mã xác minh không đúng");
            if (ownerOf(server, "4", phone, "Mobile") != null) throw new StubServer.Fault(402, "Số điện thoại đã được liên kết");
            AccountApi.SMS_CODES.remove(key);
            bindings(u).put("4", phone);
            addMessage(server, u, "bind", phone);
            return null;
        });
    }

    /** The user's bindings; an account made by a third-party or phone login counts as bound to it. */
    /** The account's wallet balance, as text with two decimals. */
    static String wallet(StubServer server, StubServer.User u) {
        return WALLETS.computeIfAbsent(u.uid, k -> server.fixed("profile").getAsJsonObject().get("money").getAsString());
    }

    private static Map<String, String> bindings(StubServer.User u) {
        return BINDINGS.computeIfAbsent(u.uid, k -> {
            Map<String, String> map = new ConcurrentHashMap<>();
            String type = u.loginType == null ? "" : u.loginType.toLowerCase(Locale.ROOT);
            String id = Map.of("facebook", "1", "line", "2", "google", "3", "mobile", "4", "twitter", "5").get(type);
            if (id != null) map.put(id, "4".equals(id) ? u.user : u.user.substring(u.user.indexOf(':') + 1));
            return map;
        });
    }

    /** The account other than none that holds this identity, through a binding or its own login. */
    private static StubServer.User ownerOf(StubServer server, String id, String identity, String loginType) {
        for (StubServer.User other : server.users.values()) {
            if (identity.equals(bindings(other).get(id))) return other;
        }
        return server.findByName("4".equals(id) ? identity : loginType + ":" + identity);
    }

    private static String providerId(StubServer server, String loginType) {
        for (JsonElement e : server.data.getAsJsonObject("profile").getAsJsonArray("providers")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("name").getAsString().equalsIgnoreCase(loginType)) return p.get("id").getAsString();
        }
        return null;
    }

    private static List<Map<String, Object>> messages(StubServer.User u) {
        return MESSAGES.computeIfAbsent(u.uid, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** Adds a message from data.json's profile.messages[kind] (its content takes one %s). */
    private static void addMessage(StubServer server, StubServer.User u, String kind, String arg) {
        JsonObject fixed = server.fixed("profile").getAsJsonObject();
        JsonObject text = fixed.getAsJsonObject("messages").getAsJsonObject(kind);
        Map<String, Object> m = new ConcurrentHashMap<>();
        m.put("title", text.get("title").getAsString());
        m.put("content", String.format(text.get("content").getAsString(), arg));
        m.put("avatarImages", fixed.get("systemMessageImages").getAsString());
        m.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        m.put("read", false);
        messages(u).add(0, m);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
