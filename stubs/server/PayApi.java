// Stand-in backend, pay area: the channels offered for an amount (/kkpaylists), orders kept in memory
// with their state (/pay), the web pay page and the conversion page. It takes no payment: the wallet pays
// only from the balance that ProfileApi keeps, and any other order stays unpaid unless a test sets it paid.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PayApi {

    /** An order that /pay created. */
    public static class Order {
        public String id;
        public String uid;
        public String gameOrder;
        public String productId;
        public String pay;
        public String mode;
        public long money;
        /** "unpaid" or "paid". */
        public String state = "unpaid";
        /** Set once the resume query has told the SDK of the payment. */
        public boolean reported;
    }

    /** Orders by their id. */
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();

    private PayApi() {
    }

    static void register(StubServer server) {
        server.on("/kkpaylists", call -> {
            call.user();
            long money = money(call.param("money"));
            JsonObject pay = server.fixed("pay").getAsJsonObject();
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement e : pay.getAsJsonArray("channels")) {
                JsonObject c = e.getAsJsonObject();
                if (money < c.get("min").getAsLong() || money > c.get("max").getAsLong()) continue;
                list.add(Map.of("pay", str(c, "pay"), "name", str(c, "name"), "des", str(c, "des"), "icon", ""));
            }
            return Map.of("money", String.valueOf(money), "currency", str(pay, "currency"), "list", list);
        });
        server.on("/pay", call -> {
            StubServer.User user = call.user();
            // The resume query: this game order's payments made since, each handed out once.
            if ("true".equals(call.param("onlyQueryHistory"))) {
                List<Map<String, String>> list = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.uid.equals(user.uid) && o.gameOrder.equals(call.param("order")) && "paid".equals(o.state) && !o.reported) {
                        o.reported = true;
                        list.add(Map.of("orderId", o.id, "order", o.gameOrder, "money", String.valueOf(o.money)));
                    }
                }
                return Map.of("list", list);
            }
            long money = money(call.param("money"));
            if (call.param("order").isEmpty() || call.param("changeid").isEmpty()) {
                throw new StubServer.Fault(401, "Thiếu thông tin đơn hàng");
            }
            JsonObject pay = server.fixed("pay").getAsJsonObject();
            JsonObject channel = channel(pay, call.param("pay"));
            if (channel == null || "custom".equals(str(channel, "mode"))
                    || money < channel.get("min").getAsLong() || money > channel.get("max").getAsLong()) {
                throw new StubServer.Fault(401, "Kênh thanh toán không dùng được cho số tiền này");
            }
            for (Order o : orders.values()) {
                if (o.uid.equals(user.uid) && o.gameOrder.equals(call.param("order")) && "paid".equals(o.state)) {
                    throw new StubServer.Fault(401, "Đơn hàng đã được thanh toán");
                }
            }
            Order order = new Order();
            order.id = server.nextId();
            order.uid = user.uid;
            order.gameOrder = call.param("order");
            order.productId = call.param("changeid");
            order.pay = call.param("pay");
            order.mode = str(channel, "mode");
            order.money = money;
            // The wallet pays from the account's balance at once, or not at all.
            if ("yxpay".equals(order.mode)) {
                synchronized (ProfileApi.WALLETS) {
                    BigDecimal balance = new BigDecimal(ProfileApi.wallet(server, user)).subtract(BigDecimal.valueOf(money));
                    if (balance.signum() < 0) throw new StubServer.Fault(401, "Số dư ví không đủ");
                    ProfileApi.WALLETS.put(user.uid, balance.setScale(2).toPlainString());
                }
                order.state = "paid";
            }
            orders.put(order.id, order);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("mode", order.mode);
            reply.put("url", server.url() + "/kkpayPage?id=" + order.id);
            reply.put("referer", str(pay, "referer"));
            reply.put("orderId", order.id);
            reply.put("order", order.gameOrder);
            reply.put("productId", order.productId);
            reply.put("money", String.valueOf(money));
            reply.put("state", order.state);
            return reply;
        });
        // The pay page: the order and a link that gives up (payResult=0); an order set paid links back with payResult=1.
        server.page("/kkpayPage", query -> {
            Order order = orders.get(query.getOrDefault("id", ""));
            if (order == null) return html("<p>Không tìm thấy đơn hàng</p>");
            String back = server.url() + "/kkpayPage?id=" + order.id + "&payResult=";
            if ("paid".equals(order.state)) {
                return html("<p>Đơn " + order.id + " đã thanh toán</p><a id=\"back\" href=\"" + back + "1\">Quay lại trò chơi</a>");
            }
            return html("<h3>Đơn " + order.id + "</h3><p>" + order.money + " VND</p>"
                    + "<a id=\"cancel\" href=\"" + back + "0\">Hủy</a>");
        });
        // The custom-amount page: the SDK appends the order fields after "?/conversion.html?".
        server.page("/conversion", query -> {
            Map<String, String> fields = new LinkedHashMap<>();
            query.forEach((k, v) -> fields.put(k.substring(k.indexOf('?') + 1), v));
            return html("<h3>Chọn số tiền</h3><p>" + esc(fields.get("rolename")) + " · máy chủ " + esc(fields.get("server"))
                    + "</p><p>Đơn " + esc(fields.get("order")) + "</p><a id=\"cancel\" href=\"" + server.url()
                    + "/conversion?payResult=0\">Quay lại</a>");
        });
    }

    private static long money(String text) throws StubServer.Fault {
        try {
            long money = Long.parseLong(text.trim());
            if (money > 0) return money;
        } catch (NumberFormatException ignored) {
        }
        throw new StubServer.Fault(401, "Số tiền không hợp lệ");
    }

    private static JsonObject channel(JsonObject pay, String key) {
        for (JsonElement e : pay.getAsJsonArray("channels")) {
            if (key.equals(str(e.getAsJsonObject(), "pay"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static String html(String body) {
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
