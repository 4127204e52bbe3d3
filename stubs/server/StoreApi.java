// Stand-in backend, store area: its endpoints (see StubServer).
// Top-up requests by bank/wallet transfer: the account types and amounts (/kkpayMain), the USD value
// of a typed amount (/kkpayRa), the request with its proof images (/kkpayAddNew) and the user's
// orders page by page (/kktranPayList). Fixed content is data.json "store"; orders are kept here.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StoreApi {

    /** One top-up request as /kktranPayList lists it; state "1" verifying, "2" verified, "3" rejected. */
    public static class Order {
        public String orders_num;
        public String coinMoney;
        public String coinMoneyUsd;
        public String date;
        public String stateName;
        public String state;
        transient String transferId;
        transient String payId;
        /** The proof image addresses sent with the request. */
        public transient List<String> pics;
    }

    /** Orders per uid, newest first. Emptied when a new server registers. */
    public static final Map<String, List<Order>> ORDERS = new ConcurrentHashMap<>();

    private StoreApi() {
    }

    static void register(StubServer server) {
        ORDERS.clear();
        server.on("/kkpayMain", call -> {
            call.user();
            JsonObject store = server.fixed("store").getAsJsonObject();
            JsonObject info = new JsonObject();
            info.add("title", store.get("title"));
            info.add("des", store.get("des"));
            for (JsonElement e : store.getAsJsonArray("accountTypeList")) {
                JsonObject type = e.getAsJsonObject();
                BigDecimal rate = new BigDecimal(type.remove("usdRate").getAsString());
                for (JsonElement m : type.getAsJsonArray("moneyList")) {
                    JsonObject item = m.getAsJsonObject();
                    String money = item.get("money").getAsString();
                    item.addProperty("usd", money.isEmpty() ? "" : plain(new BigDecimal(money).multiply(rate)));
                }
            }
            info.add("accountTypeList", store.get("accountTypeList"));
            return Map.of("info", info);
        });
        server.on("/kkpayRa", call -> {
            call.user();
            JsonObject type = typeBy(server, "currency", call.param("currency"));
            BigDecimal money = amount(call.param("money"));
            String usd = plain(money.multiply(new BigDecimal(type.get("usdRate").getAsString())));
            String unit = server.data.getAsJsonObject("store").get("usdUnit").getAsString();
            return Map.of("info", Map.of("usdMoney", usd, "currencyUsd", unit));
        });
        server.on("/kkpayAddNew", call -> {
            StubServer.User user = call.user();
            JsonObject type = typeBy(server, "transfer_id", call.param("transfer_id"));
            List<String> pics = new ArrayList<>();
            for (String p : call.param("pic").split(",")) if (!p.isBlank()) pics.add(p.trim());
            if (pics.isEmpty()) throw new StubServer.Fault(401, "Vui lòng tải lên ảnh chứng từ chuyển khoản");
            for (String p : pics) {
                if (!p.startsWith(server.url()) || !server.files.containsKey(p.substring(server.url().length()))) {
                    throw new StubServer.Fault(401, "Ảnh chứng từ không hợp lệ");
                }
            }
            BigDecimal total = BigDecimal.ZERO;
            String payId = call.param("pay_id");
            if (payId.isEmpty()) throw new StubServer.Fault(401, "Vui lòng chọn mệnh giá");
            if (!payId.contains(":")) {
                JsonObject item = itemOf(type, payId);
                if (item.get("is_cus").getAsInt() != 1) throw new StubServer.Fault(401, "Thiếu số lượng");
                total = amount(call.param("money"));
            } else {
                for (String pair : payId.split(",")) {
                    String[] idNum = pair.split(":");
                    JsonObject item = itemOf(type, idNum[0]);
                    int num = idNum.length == 2 && idNum[1].matches("\\d{1,6}") ? Integer.parseInt(idNum[1]) : 0;
                    if (item.get("is_cus").getAsInt() == 1 || num < 1) throw new StubServer.Fault(401, "Số lượng không hợp lệ");
                    total = total.add(new BigDecimal(item.get("money").getAsString()).multiply(BigDecimal.valueOf(num)));
                }
            }
            Order order = new Order();
            order.orders_num = "NAP" + server.nextId();
            order.coinMoney = plain(total) + " " + type.get("currency").getAsString();
            order.coinMoneyUsd = plain(total.multiply(new BigDecimal(type.get("usdRate").getAsString())));
            order.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            setState(server, order, "1");
            order.transferId = type.get("transfer_id").getAsString();
            order.payId = payId;
            order.pics = pics;
            ORDERS.computeIfAbsent(user.uid, k -> new ArrayList<>()).add(0, order);
            return null;
        });
        server.on("/kktranPayList", call -> {
            StubServer.User user = call.user();
            JsonObject store = server.data.getAsJsonObject("store");
            int size = store.get("pageSize").getAsInt();
            int page;
            try {
                page = Integer.parseInt(call.param("page"));
            } catch (NumberFormatException e) {
                throw new StubServer.Fault(401, "Trang không hợp lệ");
            }
            if (page < 1) throw new StubServer.Fault(401, "Trang không hợp lệ");
            List<Order> all = ORDERS.getOrDefault(user.uid, List.of());
            int from = Math.min((page - 1) * size, all.size());
            List<Order> list = new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
            return Map.of("submitName", store.get("submitName").getAsString(), "list", list);
        });
    }

    /** Sets an order's state code and its text from data.json store.states. */
    public static void setState(StubServer server, Order order, String state) {
        order.state = state;
        order.stateName = server.data.getAsJsonObject("store").getAsJsonObject("states").get(state).getAsString();
    }

    private static JsonObject typeBy(StubServer server, String key, String value) throws StubServer.Fault {
        for (JsonElement e : server.data.getAsJsonObject("store").getAsJsonArray("accountTypeList")) {
            JsonObject type = e.getAsJsonObject();
            if (type.get(key).getAsString().equals(value)) return type;
        }
        throw new StubServer.Fault(401, "Tài khoản nhận không tồn tại");
    }

    private static JsonObject itemOf(JsonObject type, String id) throws StubServer.Fault {
        for (JsonElement e : type.getAsJsonArray("moneyList")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new StubServer.Fault(401, "Mệnh giá không tồn tại");
    }

    private static BigDecimal amount(String text) throws StubServer.Fault {
        try {
            BigDecimal money = new BigDecimal(text.trim());
            if (money.signum() > 0) return money;
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new StubServer.Fault(401, "Số tiền không hợp lệ");
    }

    private static String plain(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
