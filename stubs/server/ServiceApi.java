// Stand-in backend, service area: its endpoints (see StubServer).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service tab (/kkservingMainList), the FAQ (list, search, answer, helpful vote) from data.json
 * "service", and the work orders, kept in memory per account. The work-order chat (ChatApi) reads
 * and changes the same work orders through WORK_ORDERS.
 */
public final class ServiceApi {

    private ServiceApi() {
    }

    /** One work order. state: "0" waiting, "1" being handled, "2" finished. */
    public static final class WorkOrder {
        public final long id;
        public final String uid;
        public final String orderNum;
        public final String content;
        public final List<String> media;
        public final long created;
        public volatile String state = "0";
        /** Service replies the user has not read yet; the chat endpoints keep it. */
        public volatile int unread;

        WorkOrder(long id, String uid, String content, List<String> media) {
            this.id = id;
            this.uid = uid;
            this.content = content;
            this.media = media;
            this.created = System.currentTimeMillis();
            this.orderNum = "WO" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(created)) + id;
        }
    }

    /** Every work order by its id. */
    public static final Map<Long, WorkOrder> WORK_ORDERS = new ConcurrentHashMap<>();
    /** Helpful (“1”) or not helpful (“2”) per voter (uid, or device when logged out), per question id. */
    static final Map<String, Map<String, String>> VOTES = new ConcurrentHashMap<>();

    /** The work orders of one account, newest first. */
    public static List<WorkOrder> ordersOf(String uid) {
        List<WorkOrder> list = new ArrayList<>();
        for (WorkOrder w : WORK_ORDERS.values()) if (w.uid.equals(uid)) list.add(w);
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    /** Files a new work order for an account (the chat's first message is its content). */
    public static WorkOrder addWorkOrder(StubServer server, String uid, String content, List<String> media) {
        WorkOrder w = new WorkOrder(Long.parseLong(server.nextId()), uid, content, media);
        WORK_ORDERS.put(w.id, w);
        return w;
    }

    /** The caller's account, or null when the request carries no valid login (the FAQ is public). */
    private static StubServer.User userOrNull(StubServer.Call call) {
        try {
            return call.user();
        } catch (StubServer.Fault f) {
            return null;
        }
    }

    private static String voter(StubServer.Call call) {
        StubServer.User u = userOrNull(call);
        return u != null ? u.uid : "device:" + call.param("device");
    }

    private static JsonObject question(StubServer server, String id) throws StubServer.Fault {
        for (JsonElement q : server.fixed("service").getAsJsonObject().getAsJsonArray("faq")) {
            if (q.getAsJsonObject().get("question_id").getAsString().equals(id)) return q.getAsJsonObject();
        }
        throw new StubServer.Fault(404, "Không tìm thấy câu hỏi");
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static void register(StubServer server) {
        // A new server starts with no work orders (ids restart with each server).
        WORK_ORDERS.clear();
        VOTES.clear();

        server.on("/kkservingMainList", call -> {
            JsonObject service = server.fixed("service").getAsJsonObject();
            StubServer.User u = userOrNull(call);
            boolean unread = false;
            if (u != null) for (WorkOrder w : ordersOf(u.uid)) unread |= w.unread > 0;
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement e : service.getAsJsonArray("rows")) {
                JsonObject row = e.getAsJsonObject();
                String id = row.get("id").getAsString();
                Map<String, String> item = new LinkedHashMap<>();
                item.put("id", id);
                item.put("images", row.get("images").getAsString());
                item.put("name", row.get("name").getAsString());
                item.put("description", row.get("description").getAsString());
                // The work-order row shows its dot while a reply is unread.
                boolean dot = "1".equals(id) ? unread : row.has("isMessage") && row.get("isMessage").getAsString().equals("1");
                item.put("isMessage", dot ? "1" : "0");
                list.add(item);
            }
            return Map.of("banner", service.get("banner").getAsString(), "list", list);
        });

        server.on("/kkservingQuList", call -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement e : server.fixed("service").getAsJsonObject().getAsJsonArray("faq")) {
                JsonObject q = e.getAsJsonObject();
                list.add(Map.of("question_id", q.get("question_id").getAsString(),
                        "title", q.get("title").getAsString(),
                        "description", q.get("description").getAsString()));
            }
            return Map.of("list", list);
        });

        server.on("/kkservingQuSearch", call -> {
            String search = call.param("search").trim().toLowerCase(Locale.ROOT);
            if (search.isEmpty()) throw new StubServer.Fault(401, "Vui lòng nhập từ khóa");
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement e : server.fixed("service").getAsJsonObject().getAsJsonArray("faq")) {
                JsonObject q = e.getAsJsonObject();
                String text = (q.get("title").getAsString() + " " + q.get("description").getAsString()).toLowerCase(Locale.ROOT);
                if (text.contains(search)) {
                    list.add(Map.of("question_id", q.get("question_id").getAsString(), "title", q.get("title").getAsString()));
                }
            }
            return Map.of("list", list);
        });

        server.on("/kkservingQuInfo", call -> {
            JsonObject q = question(server, call.param("question_id"));
            String types = VOTES.getOrDefault(voter(call), Collections.emptyMap()).getOrDefault(call.param("question_id"), "0");
            return Map.of("info", Map.of("question_id", q.get("question_id").getAsString(),
                    "title", q.get("title").getAsString(),
                    "content", q.get("content").getAsString(),
                    "types", types));
        });

        server.on("/kkservingQuInfoOperate", call -> {
            String id = call.param("question_id");
            question(server, id);
            String types = call.param("types");
            if (!types.equals("1") && !types.equals("2")) throw new StubServer.Fault(401, "Lựa chọn không hợp lệ");
            Map<String, String> mine = VOTES.computeIfAbsent(voter(call), k -> new ConcurrentHashMap<>());
            if (mine.putIfAbsent(id, types) != null) throw new StubServer.Fault(402, "Bạn đã đánh giá câu hỏi này");
            return null;
        });

        server.on("/kkservingWoOrList", call -> {
            StubServer.User u = call.user();
            int size = Math.max(1, number(call.param("pagesize"), 10));
            int page = Math.max(1, number(call.param("page"), 1));
            List<WorkOrder> all = ordersOf(u.uid);
            JsonObject service = server.fixed("service").getAsJsonObject();
            JsonObject states = service.getAsJsonObject("states");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                WorkOrder w = all.get(i);
                Map<String, String> item = new LinkedHashMap<>();
                item.put("work_id", String.valueOf(w.id));
                item.put("orderNum", w.orderNum);
                item.put("date", format.format(new Date(w.created)));
                item.put("description", w.content);
                item.put("state", w.state);
                item.put("stateName", states.get(w.state).getAsString());
                item.put("avatarImages", service.get("avatar").getAsString());
                item.put("readNum", String.valueOf(w.unread));
                list.add(item);
            }
            return Map.of("list", list);
        });

        server.on("/kkservingWorkOrAdd", call -> {
            StubServer.User u = call.user();
            String content = call.param("content").trim();
            if (content.isEmpty()) throw new StubServer.Fault(401, "Vui lòng nhập nội dung cần hỗ trợ");
            List<String> media = new ArrayList<>();
            for (String m : call.param("media").split(",")) if (!m.trim().isEmpty()) media.add(m.trim());
            WorkOrder w = addWorkOrder(server, u.uid, content, media);
            return Map.of("info", Map.of("work_id", w.id));
        });
    }
}
