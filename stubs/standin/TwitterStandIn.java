// Stands in for the Twitter OAuth 1.0a endpoints and the REST API 1.1 calls the app makes.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One signed-in account ({@link #setUser}) and the statuses it holds: mentions added by tests and
 * the statuses the app posts. Request tokens, verifiers and access tokens are the ones this
 * handler issued; signatures are not checked.
 */
public class TwitterStandIn implements HttpHandler {

    private static final String PREFIX = "/twitter/";
    private static final int MENTIONS_COUNT = 20;

    private final Map<Long, Account> users = new HashMap<>();
    private Account user;

    /** All statuses, oldest first. */
    private final List<Tweet> statuses = new ArrayList<>();
    private long nextStatusId = 500000000000000000L;

    /** request token → secret, callback and (once authorized) verifier. */
    private final Map<String, RequestToken> requestTokens = new HashMap<>();
    /** access token → secret. */
    private final Map<String, String> accessTokens = new HashMap<>();

    public TwitterStandIn() {
    }

    /**
     * The account that signs in and whose mentions are served.
     */
    public synchronized void setUser(long id, String name, String screenName, String location,
                                     String profileImageUrl) {
        user = addAccount(id, name, screenName, location, profileImageUrl);
    }

    /**
     * Adds a status written by another user at createdAt (ms); it is a mention when its text holds
     * "@" + the account's screen name. Returns the status id.
     */
    public synchronized long addMention(long fromId, String fromName, String fromScreenName,
                                        String fromProfileImageUrl, String text, long createdAt) {
        Account from = addAccount(fromId, fromName, fromScreenName, null, fromProfileImageUrl);
        return addStatus(from, text, createdAt, -1L).id;
    }

    /**
     * The statuses the app posted through statuses/update, oldest first.
     */
    public synchronized List<Tweet> getPostedStatuses() {
        List<Tweet> result = new ArrayList<>();
        for (Tweet tweet : statuses) {
            if (tweet.posted) {
                result.add(tweet);
            }
        }
        return result;
    }

    /**
     * Issues an access token as the OAuth steps would: {token, secret}.
     */
    public synchronized String[] issueAccessToken() {
        String token = (user == null ? "0" : String.valueOf(user.id)) + "-" + newToken();
        String secret = newToken();
        accessTokens.put(token, secret);
        return new String[]{token, secret};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(PREFIX)) {
                path = path.substring(PREFIX.length());
            }
            Map<String, String> query = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery());
            Map<String, String> oauth = parseAuthorization(exchange.getRequestHeaders().getFirst("Authorization"));
            String method = exchange.getRequestMethod();

            if (path.equals("oauth/request_token")) {
                requestToken(exchange, oauth);
            } else if (path.equals("oauth/authorize")) {
                authorize(exchange, query);
            } else if (path.equals("oauth/access_token")) {
                accessToken(exchange, oauth);
            } else if (path.startsWith("1.1/")) {
                if (!isAuthorized(oauth)) {
                    sendError(exchange, 401, 89, "Invalid or expired token.");
                    return;
                }
                api(exchange, method, path.substring("1.1/".length()), query);
            } else {
                sendError(exchange, 404, 34, "Sorry, that page does not exist.");
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String method, String path, Map<String, String> query)
            throws IOException {
        if (path.equals("account/verify_credentials.json") && method.equals("GET")) {
            Object json;
            synchronized (this) {
                json = user == null ? null : userJson(user);
            }
            if (json == null) {
                sendError(exchange, 404, 50, "User not found.");
            } else {
                StandInServer.sendJson(exchange, 200, json);
            }
        } else if (path.equals("users/show.json") && method.equals("GET")) {
            Object json = null;
            synchronized (this) {
                String userId = query.get("user_id");
                // Only user_id is read; Twitter's users/show also accepts screen_name, but here a
                // request with only screen_name answers 404 "User not found."
                Account account = userId == null ? null : users.get(Long.valueOf(userId));
                if (account != null) {
                    json = userJson(account);
                }
            }
            if (json == null) {
                sendError(exchange, 404, 50, "User not found.");
            } else {
                StandInServer.sendJson(exchange, 200, json);
            }
        } else if (path.equals("statuses/mentions_timeline.json") && method.equals("GET")) {
            List<Object> json = new ArrayList<>();
            synchronized (this) {
                if (user != null) {
                    String mention = "@" + user.screenName.toLowerCase(Locale.US);
                    // The query string is not read here, so the count, since_id and max_id
                    // parameters that Twitter's mentions_timeline honors have no effect: the
                    // newest 20 matches always come back. A status also counts as a mention when
                    // its text merely contains "@" plus the screen name (so "@bobby" matches for
                    // "bob"), unlike Twitter, which goes by the user mentions it parsed from the
                    // text.
                    for (int i = statuses.size() - 1; i >= 0 && json.size() < MENTIONS_COUNT; i--) {
                        Tweet tweet = statuses.get(i);
                        if (tweet.user != user && tweet.text.toLowerCase(Locale.US).contains(mention)) {
                            json.add(statusJson(tweet));
                        }
                    }
                }
            }
            StandInServer.sendJson(exchange, 200, json);
        } else if (path.equals("statuses/update.json") && method.equals("POST")) {
            Map<String, String> form = StandInServer.parseQuery(new String(StandInServer.readBody(exchange), "UTF-8"));
            Map<String, String> params = new HashMap<>(query);
            params.putAll(form);
            String text = params.get("status");
            if (text == null || text.isEmpty()) {
                sendError(exchange, 400, 170, "Missing required parameter: status.");
                return;
            }
            Object json;
            synchronized (this) {
                if (user == null) {
                    json = null;
                } else {
                    String reply = params.get("in_reply_to_status_id");
                    // Any non-empty text is stored as a new status, unlike Twitter, which refuses
                    // a status repeating the account's previous text and one longer than its
                    // length limit.
                    Tweet tweet = addStatus(user, text, System.currentTimeMillis(),
                            reply == null ? -1L : Long.parseLong(reply));
                    tweet.posted = true;
                    json = statusJson(tweet);
                }
            }
            if (json == null) {
                sendError(exchange, 404, 50, "User not found.");
            } else {
                StandInServer.sendJson(exchange, 200, json);
            }
        } else {
            sendError(exchange, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private void requestToken(HttpExchange exchange, Map<String, String> oauth) throws IOException {
        String callback = oauth.get("oauth_callback");
        if (callback == null) {
            sendText(exchange, 401, "Callback URL not approved for this client application.");
            return;
        }
        RequestToken token = new RequestToken();
        token.token = newToken();
        token.secret = newToken();
        token.callback = callback;
        synchronized (this) {
            requestTokens.put(token.token, token);
        }
        sendForm(exchange, "oauth_token=" + token.token + "&oauth_token_secret=" + token.secret
                + "&oauth_callback_confirmed=true");
    }

    /**
     * The account owner approves at once: the browser is sent back to the callback.
     */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        RequestToken token;
        synchronized (this) {
            token = requestTokens.get(query.get("oauth_token"));
            if (token != null && user != null) {
                token.verifier = newToken();
            }
        }
        if (token == null || token.verifier == null) {
            sendText(exchange, 401, "This page is no longer valid.");
            return;
        }
        String location = token.callback + (token.callback.contains("?") ? "&" : "?")
                + "oauth_token=" + encode(token.token) + "&oauth_verifier=" + encode(token.verifier);
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private void accessToken(HttpExchange exchange, Map<String, String> oauth) throws IOException {
        String[] issued = null;
        long userId = 0;
        String screenName = null;
        synchronized (this) {
            RequestToken token = requestTokens.get(oauth.get("oauth_token"));
            if (token != null && token.verifier != null && token.verifier.equals(oauth.get("oauth_verifier"))) {
                requestTokens.remove(token.token);
                issued = issueAccessToken();
                userId = user.id;
                screenName = user.screenName;
            }
        }
        if (issued == null) {
            sendText(exchange, 401, "Invalid request token.");
            return;
        }
        sendForm(exchange, "oauth_token=" + encode(issued[0]) + "&oauth_token_secret=" + encode(issued[1])
                + "&user_id=" + userId + "&screen_name=" + encode(screenName));
    }

    private synchronized boolean isAuthorized(Map<String, String> oauth) {
        String token = oauth.get("oauth_token");
        return token != null && accessTokens.containsKey(token);
    }

    private Account addAccount(long id, String name, String screenName, String location,
                               String profileImageUrl) {
        Account account = users.get(id);
        if (account == null) {
            account = new Account();
            account.id = id;
            account.createdAt = System.currentTimeMillis();
            users.put(id, account);
        }
        account.name = name;
        account.screenName = screenName;
        account.location = location;
        account.profileImageUrl = profileImageUrl;
        return account;
    }

    private Tweet addStatus(Account from, String text, long createdAt, long inReplyToStatusId) {
        Tweet tweet = new Tweet();
        tweet.id = nextStatusId++;
        tweet.user = from;
        tweet.text = text;
        tweet.createdAt = createdAt;
        tweet.inReplyToStatusId = inReplyToStatusId;
        statuses.add(tweet);
        return tweet;
    }

    private Map<String, Object> userJson(Account account) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", account.id);
        json.put("id_str", String.valueOf(account.id));
        json.put("name", account.name);
        json.put("screen_name", account.screenName);
        json.put("location", account.location);
        json.put("profile_image_url", account.profileImageUrl);
        json.put("profile_image_url_https", account.profileImageUrl);
        json.put("created_at", formatDate(account.createdAt));
        return json;
    }

    private Map<String, Object> statusJson(Tweet tweet) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("created_at", formatDate(tweet.createdAt));
        json.put("id", tweet.id);
        json.put("id_str", String.valueOf(tweet.id));
        json.put("text", tweet.text);
        // Always false here, whatever the text's length; Twitter sets it to true when it shortened
        // the text for clients that do not ask for the full text.
        json.put("truncated", false);
        if (tweet.inReplyToStatusId != -1L) {
            Tweet replied = findStatus(tweet.inReplyToStatusId);
            json.put("in_reply_to_status_id", tweet.inReplyToStatusId);
            json.put("in_reply_to_status_id_str", String.valueOf(tweet.inReplyToStatusId));
            if (replied != null) {
                json.put("in_reply_to_user_id", replied.user.id);
                json.put("in_reply_to_user_id_str", String.valueOf(replied.user.id));
                json.put("in_reply_to_screen_name", replied.user.screenName);
            }
        }
        json.put("user", userJson(tweet.user));
        return json;
    }

    private Tweet findStatus(long id) {
        for (Tweet tweet : statuses) {
            if (tweet.id == id) {
                return tweet;
            }
        }
        return null;
    }

    private static String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Reads the oauth_* pairs of an "OAuth k="v", ..." header.
     */
    private static Map<String, String> parseAuthorization(String header) {
        Map<String, String> result = new HashMap<>();
        if (header == null || !header.startsWith("OAuth ")) {
            return result;
        }
        for (String part : header.substring("OAuth ".length()).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            result.put(decode(name), decode(value));
        }
        return result;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendError(HttpExchange exchange, int code, int errorCode, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", errorCode);
        error.put("message", message);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("errors", Collections.singletonList(error));
        StandInServer.sendJson(exchange, code, json);
    }

    private static void sendForm(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/x-www-form-urlencoded; charset=utf-8", body);
    }

    private static void sendText(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        StandInServer.send(exchange, code, body.getBytes("UTF-8"));
    }

    private static class Account {
        long id;
        String name;
        String screenName;
        String location;
        String profileImageUrl;
        long createdAt;
    }

    private static class RequestToken {
        String token;
        String secret;
        String callback;
        String verifier;
    }

    /**
     * A status held by the stand-in.
     */
    public static class Tweet {
        private long id;
        private Account user;
        private String text;
        private long createdAt;
        private long inReplyToStatusId;
        private boolean posted;

        public long getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        /**
         * -1 when the status replies to none.
         */
        public long getInReplyToStatusId() {
            return inReplyToStatusId;
        }

        public long getUserId() {
            return user.id;
        }
    }
}
