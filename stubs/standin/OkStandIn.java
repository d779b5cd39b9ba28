// Stands in for the Odnoklassniki web sign-in and the REST calls (fb.do) the app makes.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One signed-in account ({@link #setUser}), the people it talks to ({@link #addFriend}) and one
 * conversation per friend, holding the messages tests add as incoming and those the app sends.
 * Access tokens are the ones this handler issued at sign-in; signatures are not checked.
 * <ul>
 * <li>GET oauth/authorize?redirect_uri=R: 302 to R#access_token=T&expires_in=0.</li>
 * <li>GET fb.do?method=M&access_token=T&...: an unknown token gets 401.
 * <ul>
 * <li>users.getCurrentUser: the account, {uid, first_name, last_name, name, pic320min, pic_3,
 * location:{city, countryName}}.</li>
 * <li>users.getInfo&uids=a,b: the known people among them, as an array of the same shape.</li>
 * <li>messages.getConversations: [{friend_uid, last_msg_time, last_msg_time_ms,
 * last_view_time_ms, new_msgs_count, last_msg_text, last_author_id}], latest first.</li>
 * <li>messages.getList&friend_uid=F&count=N: the last N messages, oldest first, [{msg_id,
 * friend_uid, direction ("incomming" or "outgoing"), text}].</li>
 * <li>messages.send&friend_uid=F&text=X: the new outgoing message.</li>
 * <li>messages.markAsRead&friend_uid=F: the conversation, now with no new messages.</li>
 * </ul></li>
 * </ul>
 */
public class OkStandIn implements HttpHandler {

    private static final String PREFIX = "/ok/";
    private static final String INCOMING = "incomming";
    private static final String OUTGOING = "outgoing";

    private final Set<String> tokens = new HashSet<>();
    private final Map<Long, Map<String, Object>> people = new HashMap<>();
    private Long userId;
    /** friend uid → conversation, in order of creation. */
    private final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    private final List<Long> markedRead = new ArrayList<>();
    private long nextMessageId = 1;

    public OkStandIn() {
    }

    private static class Message {
        private String id;
        private long friendUid;
        private String direction;
        private String text;
        private long time;
    }

    private static class Conversation {
        private long friendUid;
        private final List<Message> messages = new ArrayList<>();
        private int newMessages;
        private long lastViewTime;
    }

    /**
     * The account that signs in; its card shows picture, "city countryName" and its profile.
     */
    public synchronized void setUser(long uid, String firstName, String lastName, String picture,
                                     String city, String countryName) {
        Map<String, Object> person = person(uid, firstName, lastName, picture);
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("city", city);
        location.put("countryName", countryName);
        person.put("location", location);
        userId = uid;
    }

    /**
     * Someone the account talks to, as users.getInfo describes them.
     */
    public synchronized void addFriend(long uid, String firstName, String lastName, String picture) {
        person(uid, firstName, lastName, picture);
    }

    /**
     * A new, unread message from fromUid to the account.
     */
    public synchronized void addIncomingMessage(long fromUid, String text) {
        Conversation conversation = addMessage(fromUid, INCOMING, text);
        conversation.newMessages++;
    }

    /**
     * The texts the app sent to friendUid, oldest first.
     */
    public synchronized List<String> getSentMessages(long friendUid) {
        List<String> result = new ArrayList<>();
        Conversation conversation = conversations.get(friendUid);
        if (conversation != null) {
            for (Message message : conversation.messages) {
                if (OUTGOING.equals(message.direction)) {
                    result.add(message.text);
                }
            }
        }
        return result;
    }

    /**
     * The friend uids of the conversations the app marked read, in call order.
     */
    public synchronized List<Long> getMarkedRead() {
        return new ArrayList<>(markedRead);
    }

    /**
     * The conversation's new (unread) message count, 0 when there is none.
     */
    public synchronized int getUnreadCount(long friendUid) {
        Conversation conversation = conversations.get(friendUid);
        return conversation == null ? 0 : conversation.newMessages;
    }

    private Map<String, Object> person(long uid, String firstName, String lastName, String picture) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("uid", uid);
        person.put("first_name", firstName);
        person.put("last_name", lastName);
        person.put("name", lastName == null ? firstName : firstName + " " + lastName);
        person.put("pic320min", picture);
        person.put("pic_3", picture);
        people.put(uid, person);
        return person;
    }

    private Conversation addMessage(long friendUid, String direction, String text) {
        Conversation conversation = conversations.get(friendUid);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.friendUid = friendUid;
            conversations.put(friendUid, conversation);
        }
        Message message = new Message();
        message.id = String.valueOf(nextMessageId++);
        message.friendUid = friendUid;
        message.direction = direction;
        message.text = text;
        message.time = System.currentTimeMillis();
        conversation.messages.add(message);
        return conversation;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery());
        StandInServer.readBody(exchange);

        if (path.equals("oauth/authorize")) {
            signIn(exchange, query);
        } else if (path.equals("fb.do")) {
            synchronized (this) {
                // Only access_token is checked; application_key, which the real fb.do also
                // requires, is ignored.
                if (!tokens.contains(query.get("access_token"))) {
                    sendError(exchange, 401, 102, "PARAM_SESSION_EXPIRED");
                } else {
                    call(exchange, query);
                }
            }
        } else {
            sendError(exchange, 404, 3, "METHOD: unknown path " + path);
        }
    }

    private void signIn(HttpExchange exchange, Map<String, String> query) throws IOException {
        // Only redirect_uri is read; client_id and every other parameter the real authorize page
        // needs are ignored, and the token is issued at once instead of after the user signs in
        // and approves.
        String redirect = query.get("redirect_uri");
        if (redirect == null) {
            sendError(exchange, 400, 100, "PARAM: redirect_uri");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            tokens.add(token);
        }
        exchange.getResponseHeaders().set("Location", redirect + "#access_token=" + token + "&expires_in=0");
        StandInServer.send(exchange, 302, new byte[0]);
    }

    private void call(HttpExchange exchange, Map<String, String> query) throws IOException {
        String method = String.valueOf(query.get("method"));
        if (method.equals("users.getCurrentUser")) {
            if (userId == null) {
                sendError(exchange, 404, 300, "NOT_FOUND: no user");
            } else {
                StandInServer.sendJson(exchange, 200, people.get(userId));
            }
        } else if (method.equals("users.getInfo")) {
            List<Object> result = new ArrayList<>();
            // The fields parameter, which the real users.getInfo uses to choose the returned
            // properties, is ignored: every known person comes back with the full shape.
            for (String uid : String.valueOf(query.get("uids")).split(",")) {
                Map<String, Object> person = people.get(parseUid(uid));
                if (person != null) {
                    result.add(person);
                }
            }
            StandInServer.sendJson(exchange, 200, result);
        } else if (method.equals("messages.getConversations")) {
            List<Conversation> sorted = new ArrayList<>(conversations.values());
            Collections.sort(sorted, new Comparator<Conversation>() {
                @Override
                public int compare(Conversation a, Conversation b) {
                    return Long.compare(lastTime(b), lastTime(a));
                }
            });
            List<Object> result = new ArrayList<>();
            for (Conversation conversation : sorted) {
                result.add(toJson(conversation));
            }
            StandInServer.sendJson(exchange, 200, result);
        } else if (method.equals("messages.getList")) {
            Conversation conversation = conversations.get(parseUid(query.get("friend_uid")));
            List<Object> result = new ArrayList<>();
            if (conversation != null) {
                int size = conversation.messages.size();
                int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : size;
                for (int i = Math.max(0, size - count); i < size; i++) {
                    result.add(toJson(conversation.messages.get(i)));
                }
            }
            StandInServer.sendJson(exchange, 200, result);
        } else if (method.equals("messages.send")) {
            Long friendUid = parseUid(query.get("friend_uid"));
            String text = query.get("text");
            if (friendUid == null || text == null) {
                sendError(exchange, 400, 100, "PARAM: friend_uid, text");
                return;
            }
            Conversation conversation = addMessage(friendUid, OUTGOING, text);
            StandInServer.sendJson(exchange, 200,
                    toJson(conversation.messages.get(conversation.messages.size() - 1)));
        } else if (method.equals("messages.markAsRead")) {
            Long friendUid = parseUid(query.get("friend_uid"));
            Conversation conversation = conversations.get(friendUid);
            if (conversation == null) {
                sendError(exchange, 404, 300, "NOT_FOUND: no conversation");
                return;
            }
            conversation.newMessages = 0;
            conversation.lastViewTime = System.currentTimeMillis();
            markedRead.add(friendUid);
            StandInServer.sendJson(exchange, 200, toJson(conversation));
        } else {
            sendError(exchange, 400, 3, "METHOD: " + method);
        }
    }

    private static long lastTime(Conversation conversation) {
        return conversation.messages.isEmpty() ? 0
                : conversation.messages.get(conversation.messages.size() - 1).time;
    }

    private Map<String, Object> toJson(Conversation conversation) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("friend_uid", conversation.friendUid);
        result.put("new_msgs_count", conversation.newMessages);
        result.put("last_view_time_ms", conversation.lastViewTime);
        if (!conversation.messages.isEmpty()) {
            Message last = conversation.messages.get(conversation.messages.size() - 1);
            result.put("last_msg_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(last.time)));
            result.put("last_msg_time_ms", last.time);
            result.put("last_msg_text", last.text);
            result.put("last_author_id", INCOMING.equals(last.direction) ? last.friendUid
                    : userId == null ? 0L : userId);
        }
        return result;
    }

    private static Map<String, Object> toJson(Message message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("msg_id", message.id);
        result.put("friend_uid", String.valueOf(message.friendUid));
        result.put("direction", message.direction);
        result.put("text", message.text);
        return result;
    }

    private static Long parseUid(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void sendError(HttpExchange exchange, int status, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", status);
        error.put("error_code", code);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", error);
        answer.put("error_description", message);
        StandInServer.sendJson(exchange, status, answer);
    }
}
