// Stands in for VK: the sign-in page and the API methods the app calls (users.get, execute, messages.send, messages.markAsRead).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves "/vk/": "authorize" signs the user in at once and redirects to the redirect address with a
 * token it issues; "method/NAME" answers the API methods from the users and messages it holds.
 * A token it did not issue gets HTTP 401.
 */
public class VkStandIn implements HttpHandler {

    private static final String PREFIX = "/vk/";
    private static final String DEFAULT_REDIRECT = "https://oauth.vk.com/blank.html";
    /** messages.getDialogs in the app's script asks for at most this many dialogs. */
    private static final int MAX_DIALOGS = 24;

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = new HashSet<>();
    private final Map<Long, User> users = new HashMap<>();
    private final List<Message> incoming = new ArrayList<>();
    private final List<SentMessage> sent = new ArrayList<>();
    private final List<Long> markedRead = new ArrayList<>();
    private long meId;
    private long nextMessageId = 1;

    public VkStandIn() {
    }

    /**
     * The signed-in user, the one users.get answers without user_ids. city and country may be null.
     */
    public void setProfile(long id, String firstName, String lastName, String screenName,
                           String photo100, String photo200, String city, String country) {
        synchronized (lock) {
            meId = id;
            users.put(id, new User(id, firstName, lastName, screenName, photo100, photo200, city, country));
        }
    }

    /**
     * Another user, a sender of messages.
     */
    public void addUser(long id, String firstName, String lastName, String screenName,
                        String photo100, String photo200) {
        synchronized (lock) {
            users.put(id, new User(id, firstName, lastName, screenName, photo100, photo200, null, null));
        }
    }

    /**
     * An unread message from a user to the signed-in user, dated now. Returns its id.
     */
    public long addIncomingMessage(long fromUserId, String body) {
        return addIncomingChatMessage(0, null, null, fromUserId, body);
    }

    /**
     * An unread message in a group chat, dated now. members are the chat's user ids. Returns its id.
     */
    public long addIncomingChatMessage(long chatId, String title, long[] members, long fromUserId, String body) {
        synchronized (lock) {
            Message message = new Message();
            message.id = nextMessageId++;
            message.date = System.currentTimeMillis() / 1000;
            message.fromId = fromUserId;
            message.chatId = chatId;
            message.title = title;
            message.members = members;
            message.body = body;
            incoming.add(message);
            return message.id;
        }
    }

    /**
     * A token that the API accepts, as the sign-in page issues it.
     */
    public String issueToken() {
        synchronized (lock) {
            String token = new java.math.BigInteger(130, random).toString(16);
            tokens.add(token);
            return token;
        }
    }

    /**
     * Messages that messages.send received, in order.
     */
    public List<SentMessage> getSent() {
        synchronized (lock) {
            return new ArrayList<>(sent);
        }
    }

    /**
     * Message ids named by messages.markAsRead, in order.
     */
    public List<Long> getMarkedRead() {
        synchronized (lock) {
            return new ArrayList<>(markedRead);
        }
    }

    public boolean isRead(long messageId) {
        synchronized (lock) {
            for (Message message : incoming) {
                if (message.id == messageId) {
                    return message.read;
                }
            }
            return false;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            Map<String, String> query = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery());

            if (name.equals("authorize")) {
                signIn(exchange, query);
                return;
            }
            if (!name.startsWith("method/")) {
                // VK's API reports errors, including an unknown method, in an HTTP 200 response
                // whose body carries the error object; this stub answers with HTTP 404 instead.
                StandInServer.sendJson(exchange, 404, error(3, "Unknown method passed"));
                return;
            }
            synchronized (lock) {
                if (!tokens.contains(query.get("access_token"))) {
                    // VK answers a missing or unknown access token with HTTP 200 and error code 5
                    // in the body; this stub uses HTTP 401, so a client that only checks the
                    // status code will act differently here than against VK.
                    StandInServer.sendJson(exchange, 401, error(5, "User authorization failed: invalid access_token"));
                    return;
                }
                String method = name.substring("method/".length());
                JsonElement response;
                if (method.equals("users.get")) {
                    response = usersGet(query);
                } else if (method.equals("execute")) {
                    // The code argument of execute is ignored: every call returns the
                    // unread-dialogs answer. VK instead runs the VKScript passed in code and
                    // returns whatever that script produces.
                    response = unreadDialogs();
                } else if (method.equals("messages.send")) {
                    response = messagesSend(query);
                } else if (method.equals("messages.markAsRead")) {
                    response = markAsRead(query);
                } else {
                    // This is the same as the earlier unknown-method case: it gives HTTP 404 here
                    // where VK would send HTTP 200 with error code 3.
                    StandInServer.sendJson(exchange, 404, error(3, "Unknown method passed"));
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.add("response", response);
                StandInServer.sendJson(exchange, 200, answer);
            }
        } finally {
            exchange.close();
        }
    }

    private void signIn(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirect = query.get("redirect_uri");
        if (redirect == null || redirect.isEmpty()) {
            redirect = DEFAULT_REDIRECT;
        }
        String token = issueToken();
        long userId;
        synchronized (lock) {
            userId = meId;
        }
        exchange.getResponseHeaders().set("Location",
                redirect + "#access_token=" + token + "&expires_in=0&user_id=" + userId);
        exchange.sendResponseHeaders(302, -1);
    }

    private JsonElement usersGet(Map<String, String> query) {
        List<String> fields = split(query.get("fields"));
        JsonArray result = new JsonArray();
        String ids = query.get("user_ids");
        if (ids == null || ids.isEmpty()) {
            User me = users.get(meId);
            if (me != null) {
                result.add(me.toJson(fields));
            }
        } else {
            for (String id : split(ids)) {
                User user = users.get(parseLong(id));
                if (user != null) {
                    result.add(user.toJson(fields));
                }
            }
        }
        return result;
    }

    /**
     * What the app's script returns: per dialog with unread incoming messages, newest dialog first,
     * the newest message whose body is the unread incoming texts joined oldest first.
     */
    private JsonElement unreadDialogs() {
        Map<String, List<Message>> byPeer = new LinkedHashMap<>();
        for (Message message : incoming) {
            if (!message.read) {
                String peer = message.peer();
                List<Message> list = byPeer.get(peer);
                if (list == null) {
                    list = new ArrayList<>();
                    byPeer.put(peer, list);
                }
                list.add(message);
            }
        }
        List<List<Message>> dialogs = new ArrayList<>(byPeer.values());
        Collections.sort(dialogs, (a, b) -> Long.compare(last(b).id, last(a).id));
        if (dialogs.size() > MAX_DIALOGS) {
            dialogs = dialogs.subList(0, MAX_DIALOGS);
        }

        JsonArray items = new JsonArray();
        for (List<Message> unread : dialogs) {
            Message newest = last(unread);
            StringBuilder body = new StringBuilder();
            for (Message message : unread) {
                body.append(message.body).append(" ");
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", newest.id);
            message.addProperty("date", newest.date);
            message.addProperty("out", 0);
            message.addProperty("user_id", newest.fromId);
            message.addProperty("read_state", 0);
            message.addProperty("body", body.toString());
            if (newest.chatId > 0) {
                message.addProperty("chat_id", newest.chatId);
                message.addProperty("title", newest.title == null ? "" : newest.title);
                JsonArray active = new JsonArray();
                if (newest.members != null) {
                    for (long member : newest.members) {
                        active.add(new JsonPrimitive(member));
                    }
                }
                message.add("chat_active", active);
                message.addProperty("users_count", newest.members == null ? 0 : newest.members.length);
                message.addProperty("admin_id", newest.members == null || newest.members.length == 0 ? 0 : newest.members[0]);
            } else {
                message.addProperty("title", " ... ");
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", newest.fromId);
            item.addProperty("unread", unread.size());
            item.add("message", message);
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", items.size());
        result.add("items", items);
        return result;
    }

    /**
     * Stores the message; as on VK, writing into a dialog marks its incoming messages read.
     */
    private JsonElement messagesSend(Map<String, String> query) {
        String target;
        String peer;
        if (query.containsKey("chat_id")) {
            target = "chat_id=" + query.get("chat_id");
            // VK rejects messages.send when the recipient parameter is missing or invalid. Here an
            // absent or unparsable user_id or chat_id becomes 0, and the message is still stored
            // and gets an id.
            peer = "c" + parseLong(query.get("chat_id"));
        } else {
            target = "user_id=" + query.get("user_id");
            peer = "u" + parseLong(query.get("user_id"));
        }
        String text = query.get("message");
        long id = nextMessageId++;
        sent.add(new SentMessage(id, target, text));
        for (Message message : incoming) {
            if (message.peer().equals(peer)) {
                message.read = true;
            }
        }
        return new JsonPrimitive(id);
    }

    /**
     * Marks each named message read together with the earlier messages of its dialog.
     */
    private JsonElement markAsRead(Map<String, String> query) {
        for (String id : split(query.get("message_ids"))) {
            long messageId = parseLong(id);
            markedRead.add(messageId);
            for (Message named : incoming) {
                if (named.id == messageId) {
                    for (Message message : incoming) {
                        if (message.peer().equals(named.peer()) && message.id <= messageId) {
                            message.read = true;
                        }
                    }
                }
            }
        }
        return new JsonPrimitive(1);
    }

    private static Message last(List<Message> list) {
        return list.get(list.size() - 1);
    }

    private static JsonObject error(int code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_msg", text);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private static List<String> split(String list) {
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    result.add(item.trim());
                }
            }
        }
        return result;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * One message that messages.send received. target is "user_id=N" or "chat_id=N".
     */
    public static class SentMessage {
        private final long id;
        private final String target;
        private final String text;

        SentMessage(long id, String target, String text) {
            this.id = id;
            this.target = target;
            this.text = text;
        }

        public long getId() {
            return id;
        }

        public String getTarget() {
            return target;
        }

        public String getText() {
            return text;
        }
    }

    private static class User {
        final long id;
        final String firstName;
        final String lastName;
        final String screenName;
        final String photo100;
        final String photo200;
        final String city;
        final String country;

        User(long id, String firstName, String lastName, String screenName, String photo100,
             String photo200, String city, String country) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.screenName = screenName;
            this.photo100 = photo100;
            this.photo200 = photo200;
            this.city = city;
            this.country = country;
        }

        /**
         * id and names always, the other fields only when asked for.
         */
        JsonObject toJson(List<String> fields) {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("first_name", firstName);
            json.addProperty("last_name", lastName);
            if (fields.contains("screen_name")) {
                json.addProperty("screen_name", screenName);
            }
            if (fields.contains("photo_100")) {
                json.addProperty("photo_100", photo100);
            }
            if (fields.contains("photo_200")) {
                json.addProperty("photo_200", photo200);
            }
            if (fields.contains("city") && city != null) {
                json.add("city", place(city));
            }
            if (fields.contains("country") && country != null) {
                json.add("country", place(country));
            }
            return json;
        }

        private static JsonObject place(String title) {
            JsonObject place = new JsonObject();
            place.addProperty("title", title);
            return place;
        }
    }

    private static class Message {
        long id;
        long date;
        long fromId;
        long chatId;
        String title;
        long[] members;
        String body;
        boolean read;

        /**
         * The dialog it belongs to: the chat, or the sender for a one-to-one message.
         */
        String peer() {
            return chatId > 0 ? "c" + chatId : "u" + fromId;
        }
    }
}
