// Stand-in backend, centre area: gift packs, their codes and the centre's banners (see StubServer).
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

final class CentreApi {

    private CentreApi() {
    }

    /** Codes issued per account (each server has its own accounts): pack id to the code. */
    static final Map<StubServer.User, Map<String, String>> CODES = new ConcurrentHashMap<>();
    /** Time of each account's last claim. */
    static final Map<StubServer.User, String> LAST_CLAIM = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        // The packs this user can still see (a pack whose codes are all issued stays only for its
        // holders), and how many ordinary and VIP ones are left to claim.
        server.on("/kkgiftcode", call -> {
            StubServer.User u = call.user();
            Map<String, String> mine = CODES.getOrDefault(u, Map.of());
            List<Map<String, String>> gift = new ArrayList<>();
            int yz = 0;
            int vip = 0;
            for (JsonElement e : server.fixed("centre").getAsJsonObject().getAsJsonArray("packs")) {
                JsonObject p = e.getAsJsonObject();
                String id = p.get("id").getAsString();
                boolean held = mine.containsKey(id);
                if (!held && issued(server, id) >= p.get("stock").getAsInt()) continue;
                Map<String, String> row = new LinkedHashMap<>();
                for (String key : new String[]{"id", "name", "info", "icon"}) row.put(key, p.get(key).getAsString());
                gift.add(row);
                if (!held && p.get("vip").getAsBoolean()) vip++;
                else if (!held) yz++;
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("yz", yz);
            user.put("vip", vip);
            user.put("yztime", LAST_CLAIM.getOrDefault(u, ""));
            return Map.of("user", user, "gift", gift);
        });
        server.on("/kkgameBanner", call -> {
            call.user();
            return Map.of("list", server.fixed("centre").getAsJsonObject().get("banners"));
        });
        // A code per user and pack: the first claim issues it while the pack has stock, later
        // claims return the same code.
        server.on("/kkpack", call -> {
            StubServer.User u = call.user();
            JsonObject pack = null;
            for (JsonElement e : server.data.getAsJsonObject("centre").getAsJsonArray("packs")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(call.param("id"))) pack = e.getAsJsonObject();
            }
            if (pack == null) throw new StubServer.Fault(401, "Gói quà không tồn tại");
            String id = pack.get("id").getAsString();
            Map<String, String> mine = CODES.computeIfAbsent(u, k -> new ConcurrentHashMap<>());
            String code;
            synchronized (CODES) {
                code = mine.get(id);
                if (code == null) {
                    if (issued(server, id) >= pack.get("stock").getAsInt()) throw new StubServer.Fault(402, "Quà đã được nhận hết");
                    code = pack.get("prefix").getAsString()
                            + StubServer.md5(u.uid + "/" + id + "/" + server.nextId()).substring(0, 10).toUpperCase(Locale.ROOT);
                    mine.put(id, code);
                    LAST_CLAIM.put(u, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
                }
            }
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("content", pack.get("content").getAsString());
            reply.put("explain", pack.get("explain").getAsString());
            reply.put("code", code);
            return reply;
        });
    }

    /** How many codes of the pack this server has issued. */
    private static int issued(StubServer server, String packId) {
        int n = 0;
        for (StubServer.User u : server.users.values()) if (CODES.getOrDefault(u, Map.of()).containsKey(packId)) n++;
        return n;
    }
}
