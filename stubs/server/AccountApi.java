// Stand-in backend, accounts: sign-in, sign-up, guest, third-party and phone logins.
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers account endpoints on a StubServer: password sign-in and sign-up, guest login keyed by
 * device id with each guest's uid kept in GUESTS, third-party login keyed by login type and
 * openid, and phone login that checks the six-digit code /kksendmobile stored and then removes it.
 * The sign-in, guest, third-party and phone logins each set a fresh token and reply with the
 * user's JSON.
 */
public final class AccountApi {

    private AccountApi() {
    }

    /** SMS codes sent per phone number (area + number). */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** Guest account uid per device id (idfaOnly, sent while logged out). */
    public static final Map<String, String> GUESTS = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.on("/kkland", call -> {
            StubServer.User u = server.findByName(call.param("user"));
            if (u == null || !u.pass.equals(call.param("pass"))) {
                throw new StubServer.Fault(401, "Sai tài khoản hoặc mật khẩu");
            }
            u.token = StubServer.randomToken();
            return u.toJson();
        });
        server.on("/kkenrolment", call -> {
            String name = call.param("user");
            if (name.isEmpty() || call.param("pass").isEmpty()) throw new StubServer.Fault(401, "Thiếu tài khoản hoặc mật khẩu");
            if (!call.param("pass").equals(call.param("verify"))) throw new StubServer.Fault(401, "Mật khẩu nhập lại không khớp");
            if (server.findByName(name) != null) throw new StubServer.Fault(402, "Tài khoản đã tồn tại");
            return server.newUser(name, call.param("pass"), true, "Account").toJson();
        });
        server.on("/kkvisitor", call -> {
            String device = call.param("idfaOnly").isEmpty() ? call.param("device") : call.param("idfaOnly");
            if (device.isEmpty()) throw new StubServer.Fault(401, "Thiếu mã thiết bị");
            StubServer.User u = server.users.get(GUESTS.getOrDefault(device, ""));
            if (u == null) {
                u = server.newUser("guest" + server.nextId(), "", true, "Account");
                GUESTS.put(device, u.uid);
            }
            u.token = StubServer.randomToken();
            return u.toJson();
        });
        server.on("/kkthird", call -> {
            String name = call.param("login_type") + ":" + call.param("openid_login_type");
            StubServer.User u = server.findByName(name);
            if (u == null) u = server.newUser(name, "", true, call.param("login_type"));
            u.token = StubServer.randomToken();
            return u.toJson();
        });
        server.on("/kksendmobile", call -> {
            String phone = call.param("user");
            if (phone.length() < 6) throw new StubServer.Fault(401, "Số điện thoại không hợp lệ");
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            SMS_CODES.put(call.param("sms_area") + phone, code);
            return Map.of("time", server.data.getAsJsonObject("account").get("smsWaitSeconds").getAsInt());
        });
        server.on("/kkphone", call -> {
            String phone = call.param("user");
            String code = SMS_CODES.get(call.param("sms_area") + phone);
            if (code == null || !code.equals(call.param("code"))) throw new StubServer.Fault(401, "Mã xác minh không đúng");
            SMS_CODES.remove(call.param("sms_area") + phone);
            StubServer.User u = server.findByName(phone);
            if (u == null) u = server.newUser(phone, "", true, "Mobile");
            u.token = StubServer.randomToken();
            return u.toJson();
        });
    }
}
