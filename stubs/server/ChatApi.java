// Stand-in backend, chat area: its endpoints (see StubServer).
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The work-order chat: each work order's messages, kept in memory by work id; the order itself (its
 * owner, text, images, state and unread count) is ServiceApi's. Texts and the poll interval come
 * from data.json "chat".
 * Tests and the example add the service side's messages with {@link #serviceSays}.
 */
public final class ChatApi {

    private ChatApi() {
    }

    /** One work order's chat: its messages in order of chat_id, each in the shape the SDK's ChatListBean reads. */
    public static final class Chat {
        public final List<Map<String, String>> messages = new ArrayList<>();
    }

    /** Every chat by its work order id. */
    public static final Map<Long, Chat> CHATS = new ConcurrentHashMap<>();
    /** How many messages one ListPre page holds. */
    static final int PAGE = 10;
    private static StubServer server;

    /**
     * A message from the service side (contenttype "0" text, "1" image, "2" video, "3" emoji image,
     * "4" FAQ card with extra title, description, question_id). Replying reads the user's messages,
     * moves a waiting order to "being handled" and counts as unread until the user's chat fetches it.
     */
    public static Map<String, String> serviceSays(String workId, String type, String content, Map<String, String> extra) {
        ServiceApi.WorkOrder order = ServiceApi.WORK_ORDERS.get(Long.parseLong(workId));
        Chat chat = chat(order);
        JsonObject texts = texts();
        synchronized (chat.messages) {
            for (Map<String, String> m : chat.messages) {
                if (order.uid.equals(m.get("uid"))) {
                    m.put("read", "1");
                    m.put("readContent", texts.get("read").getAsString());
                }
            }
        }
        if ("0".equals(order.state)) order.state = "1";
        order.unread++;
        Map<String, String> more = new LinkedHashMap<>();
        more.put("serviceNick", texts.get("serviceNick").getAsString());
        more.put("avatarImages", texts.get("serviceAvatar").getAsString());
        if (extra != null) more.putAll(extra);
        return message(chat, "0", type, content, more);
    }

    private static JsonObject texts() {
        return server.fixed("chat").getAsJsonObject();
    }

    private static Chat chat(ServiceApi.WorkOrder order) {
        return CHATS.computeIfAbsent(order.id, k -> new Chat());
    }

    private static Map<String, String> message(Chat chat, String uid, String type, String content, Map<String, String> more) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("chat_id", server.nextId());
        m.put("uid", uid);
        m.put("contenttype", type);
        m.put("content", content);
        // A video's list picture is its address here (no thumbnails are made); video plays it.
        if ("2".equals(type)) m.put("video", content);
        m.put("dateStr", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        m.putAll(more);
        synchronized (chat.messages) {
            chat.messages.add(m);
        }
        return m;
    }

    /** The caller's work order, or a fault when it is unknown or someone else's. */
    private static ServiceApi.WorkOrder orderOf(StubServer.Call call) throws StubServer.Fault {
        StubServer.User u = call.user();
        ServiceApi.WorkOrder order = ServiceApi.WORK_ORDERS.get(id(call.param("work_id")));
        if (order == null || !order.uid.equals(u.uid)) throw new StubServer.Fault(404, "Không tìm thấy phiếu hỗ trợ");
        return order;
    }

    private static Map<String, Object> info(ServiceApi.WorkOrder order) {
        JsonObject texts = texts();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("work_id", String.valueOf(order.id));
        info.put("state", order.state);
        info.put("queueContent", texts.get("queue").getAsString());
        info.put("content", order.content);
        info.put("media", order.media);
        info.put("loopTime", texts.get("loopTime").getAsInt());
        return info;
    }

    private static long id(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) out.add(new LinkedHashMap<>(m));
        return out;
    }

    static void register(StubServer s) {
        // A new server starts with no chats (ids restart with each server).
        server = s;
        CHATS.clear();

        s.on("/kkservingWoOrChInfo", call -> Map.of("info", info(orderOf(call))));

        // The page of messages just older than chat_id (the newest page without one), oldest first.
        s.on("/kkservingWoOrChListPre", call -> {
            ServiceApi.WorkOrder order = orderOf(call);
            Chat chat = chat(order);
            order.unread = 0;
            long before = call.param("chat_id").isEmpty() ? Long.MAX_VALUE : id(call.param("chat_id"));
            List<Map<String, String>> older = new ArrayList<>();
            synchronized (chat.messages) {
                for (Map<String, String> m : chat.messages) if (id(m.get("chat_id")) < before) older.add(m);
                return Map.of("list", copy(older.subList(Math.max(0, older.size() - PAGE), older.size())));
            }
        });

        // Messages newer than chat_id, the read labels of the listed unread ones that are read now,
        // and the chat's head.
        s.on("/kkservingWoOrChListNext", call -> {
            ServiceApi.WorkOrder order = orderOf(call);
            Chat chat = chat(order);
            order.unread = 0;
            long after = id(call.param("chat_id"));
            List<Map<String, String>> newer = new ArrayList<>();
            Map<String, String> readList = new LinkedHashMap<>();
            List<String> asked = new ArrayList<>();
            for (String c : call.param("noreadList").split(",")) asked.add(c.trim());
            synchronized (chat.messages) {
                for (Map<String, String> m : chat.messages) {
                    if (id(m.get("chat_id")) > after) newer.add(m);
                    if (asked.contains(m.get("chat_id")) && "1".equals(m.get("read"))) {
                        readList.put(m.get("chat_id"), m.get("readContent"));
                    }
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("list", copy(newer));
                reply.put("readList", readList);
                reply.put("dataTime", 0);
                reply.put("info", info(order));
                return reply;
            }
        });

        s.on("/kkservingWoOrChAdd", call -> {
            ServiceApi.WorkOrder order = orderOf(call);
            Chat chat = chat(order);
            String type = call.param("contenttype");
            String content = call.param("content").trim();
            if (!List.of("0", "1", "2").contains(type)) throw new StubServer.Fault(401, "Loại tin nhắn không hợp lệ");
            if (content.isEmpty()) throw new StubServer.Fault(401, "Vui lòng nhập nội dung");
            if ("2".equals(order.state)) throw new StubServer.Fault(402, texts().get("ended").getAsString());
            Map<String, String> more = new LinkedHashMap<>();
            more.put("read", "0");
            more.put("readContent", texts().get("unread").getAsString());
            more.put("avatarImages", texts().get("userAvatar").getAsString());
            Map<String, String> m = message(chat, order.uid, type, content, more);
            synchronized (chat.messages) {
                return Map.of("list", List.of(new LinkedHashMap<>(m)));
            }
        });

        // state 2 ends the chat; 1 reopens it, back in the queue.
        s.on("/kkservingWoOrChState", call -> {
            ServiceApi.WorkOrder order = orderOf(call);
            switch (call.param("state")) {
                case "2":
                    order.state = "2";
                    break;
                case "1":
                    order.state = "0";
                    break;
                default:
                    throw new StubServer.Fault(401, "Trạng thái không hợp lệ");
            }
            return null;
        });
    }
}
