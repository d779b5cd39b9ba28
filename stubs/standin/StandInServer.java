// Stands in for the app's own backup server, and hands the social networks' and the shortener's
// paths to their stand-ins: one small HTTP server on the loopback address.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * Start it, then point the app at it: System property "ralvitor.connector.server" =
 * {@link #getBaseUrl()}.
 */
public class StandInServer {

    private static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackupStore backup = new BackupStore();
    private final VkStandIn vk = new VkStandIn();
    private final OkStandIn ok = new OkStandIn();
    private final TwitterStandIn twitter = new TwitterStandIn();
    private final ShortenerStandIn shortener = new ShortenerStandIn();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/backup/", backup);
        server.createContext("/vk/", vk);
        server.createContext("/ok/", ok);
        server.createContext("/twitter/", twitter);
        server.createContext("/bitly/", shortener);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
    }

    /**
     * @param port the port to listen on, 0 for any free one
     */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public BackupStore getBackup() {
        return backup;
    }

    public VkStandIn getVk() {
        return vk;
    }

    public OkStandIn getOk() {
        return ok;
    }

    public TwitterStandIn getTwitter() {
        return twitter;
    }

    public ShortenerStandIn getShortener() {
        return shortener;
    }

    /**
     * While set, the store and the avatar upload calls answer 500 and keep nothing.
     */
    public void setFailStore(boolean fail) {
        backup.failStore = fail;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer standIn = start(port);
        System.out.println(standIn.getBaseUrl());
    }

    static void sendJson(HttpExchange exchange, int code, Object answer) throws IOException {
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, body);
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * One backup row as the app sends it; the record is stored as it comes (the app encrypts it).
     */
    public static class Item {
        private long db_id;
        private String type;
        private int status;
        private long update;
        private String record;

        public long getDbId() {
            return db_id;
        }

        public String getType() {
            return type;
        }

        /**
         * 1 for a removed item.
         */
        public int getStatus() {
            return status;
        }

        public long getUpdate() {
            return update;
        }

        public String getRecord() {
            return record;
        }
    }

    /**
     * The "/backup/" paths: per user (header "user") the items by type and db_id, where the newer
     * update wins and removed items are kept with status 1; and the uploaded avatars.
     * <ul>
     * <li>POST store: a JSON array of items; answers the items as now stored.</li>
     * <li>GET or POST read: all the user's items, groups in "a", personal in "b", imported in
     * "c", keys in "d".</li>
     * <li>POST avatar: multipart, each part kept under its field name.</li>
     * <li>GET avatar/NAME: the avatar kept under NAME, or 404.</li>
     * </ul>
     */
    public static class BackupStore implements HttpHandler {

        private final Map<String, Map<String, Item>> users = new HashMap<>();
        private final Map<String, byte[]> avatars = new HashMap<>();
        private volatile boolean failStore;

        /**
         * The user's items of this type ("groups", "personal", "imported", "keys"), empty when
         * there are none.
         */
        public synchronized List<Item> getItems(String user, String type) {
            List<Item> result = new ArrayList<>();
            Map<String, Item> items = users.get(user);
            if (items != null) {
                for (Item item : items.values()) {
                    if (type.equals(item.type)) {
                        result.add(item);
                    }
                }
            }
            return result;
        }

        public synchronized Item getItem(String user, String type, long dbId) {
            Map<String, Item> items = users.get(user);
            return items == null ? null : items.get(type + "/" + dbId);
        }

        public synchronized byte[] getAvatar(String fileName) {
            return avatars.get(fileName);
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath().substring("/backup/".length());
            String method = exchange.getRequestMethod();
            if (path.equals("store") && method.equals("POST")) {
                store(exchange);
            } else if (path.equals("read")) {
                readBody(exchange);
                read(exchange);
            } else if (path.equals("avatar") && method.equals("POST")) {
                uploadAvatar(exchange);
            } else if (path.startsWith("avatar/") && method.equals("GET")) {
                byte[] avatar = getAvatar(path.substring("avatar/".length()));
                if (avatar == null) {
                    send(exchange, 404, new byte[0]);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                    send(exchange, 200, avatar);
                }
            } else {
                send(exchange, 404, new byte[0]);
            }
        }

        private static String getUser(HttpExchange exchange) {
            String user = exchange.getRequestHeaders().getFirst("user");
            return user == null || user.isEmpty() ? "anon" : user;
        }

        private void store(HttpExchange exchange) throws IOException {
            String body = new String(readBody(exchange), StandardCharsets.UTF_8);
            if (failStore) {
                Map<String, Object> meta = new LinkedHashMap<>();
                meta.put("code", 500);
                meta.put("error_message", "store failed");
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("meta", meta);
                sendJson(exchange, 500, answer);
                return;
            }
            Item[] incoming = new Gson().fromJson(body, Item[].class);
            List<Item> stored = new ArrayList<>();
            String user = getUser(exchange);
            synchronized (this) {
                Map<String, Item> items = users.get(user);
                if (items == null) {
                    items = new LinkedHashMap<>();
                    users.put(user, items);
                }
                for (Item item : incoming) {
                    String key = item.type + "/" + item.db_id;
                    Item old = items.get(key);
                    if (old == null || item.update >= old.update) {
                        items.put(key, item);
                    }
                    stored.add(items.get(key));
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("meta", 200);
            answer.put("status", "ok");
            answer.put("response", stored);
            sendJson(exchange, 200, answer);
        }

        private void read(HttpExchange exchange) throws IOException {
            String user = getUser(exchange);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("meta", 200);
            answer.put("status", "ok");
            answer.put("a", getItems(user, "groups"));
            answer.put("b", getItems(user, "personal"));
            answer.put("c", getItems(user, "imported"));
            answer.put("d", getItems(user, "keys"));
            sendJson(exchange, 200, answer);
        }

        private void uploadAvatar(HttpExchange exchange) throws IOException {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readBody(exchange);
            if (failStore) {
                send(exchange, 500, new byte[0]);
                return;
            }
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) {
                send(exchange, 400, new byte[0]);
                return;
            }
            String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
            // ISO-8859-1 keeps one char per byte, so the parts' bytes come back unchanged.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String[] parts = text.split("--" + Pattern.quote(boundary));
            for (String part : parts) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                int nameAt = headers.indexOf("name=\"");
                if (nameAt < 0) {
                    continue;
                }
                String name = headers.substring(nameAt + "name=\"".length(), headers.indexOf('"', nameAt + "name=\"".length()));
                String data = part.substring(headersEnd + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                synchronized (this) {
                    avatars.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("meta", 200);
            answer.put("status", "ok");
            sendJson(exchange, 200, answer);
        }
    }
}
