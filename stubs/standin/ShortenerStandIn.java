// Stands in for the bit.ly v3 URL shortener (v3/shorten) and follows the short URLs it hands out.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves "/bitly/": "v3/shorten?longUrl=…" answers {"status_code":200,"data":{"url":…}} with a short
 * URL it keeps for that long URL (the same long URL gets the same short one); "/bitly/HASH"
 * redirects to the long URL. The short URLs point at this server, as the request's Host names it.
 */
public class ShortenerStandIn implements HttpHandler {

    private static final String PREFIX = "/bitly/";

    private final Object lock = new Object();
    private final Map<String, String> hashByLongUrl = new HashMap<>();
    private final Map<String, String> longUrlByHash = new HashMap<>();
    private final Map<String, String> shortUrlByLongUrl = new HashMap<>();
    private boolean available = true;
    private boolean limited;

    public ShortenerStandIn() {
    }

    /**
     * While false, every request gets HTTP 503.
     */
    public void setAvailable(boolean available) {
        synchronized (lock) {
            this.available = available;
        }
    }

    /**
     * While true, shortening is refused as bit.ly does over its rate limit: HTTP 200 with
     * {"status_code":403,"status_txt":"RATE_LIMIT_EXCEEDED"} and no data.
     */
    public void setLimited(boolean limited) {
        synchronized (lock) {
            this.limited = limited;
        }
    }

    /**
     * The short URL handed out for this long URL, or null if it was never shortened.
     */
    public String getShortUrl(String longUrl) {
        synchronized (lock) {
            return shortUrlByLongUrl.get(longUrl);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            synchronized (lock) {
                if (!available) {
                    StandInServer.sendJson(exchange, 503, status(503, "TEMPORARILY_UNAVAILABLE"));
                    return;
                }
                if (name.equals("v3/shorten")) {
                    shorten(exchange);
                    return;
                }
                String longUrl = longUrlByHash.get(name);
                if (longUrl == null) {
                    StandInServer.sendJson(exchange, 404, status(404, "NOT_FOUND"));
                    return;
                }
                exchange.getResponseHeaders().set("Location", longUrl);
                exchange.sendResponseHeaders(301, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void shorten(HttpExchange exchange) throws IOException {
        String longUrl = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery()).get("longUrl");
        if (limited) {
            StandInServer.sendJson(exchange, 200, status(403, "RATE_LIMIT_EXCEEDED"));
            return;
        }
        if (longUrl == null || longUrl.isEmpty()) {
            StandInServer.sendJson(exchange, 200, status(500, "MISSING_ARG_URI"));
            return;
        }
        String hash = hashByLongUrl.get(longUrl);
        boolean isNew = hash == null;
        if (isNew) {
            // 36^5 + n keeps every hash six characters long
            hash = Long.toString(60466176L + hashByLongUrl.size(), 36);
            hashByLongUrl.put(longUrl, hash);
            longUrlByHash.put(hash, longUrl);
            String host = exchange.getRequestHeaders().getFirst("Host");
            shortUrlByLongUrl.put(longUrl, "http://" + host + PREFIX + hash);
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", shortUrlByLongUrl.get(longUrl));
        data.addProperty("hash", hash);
        data.addProperty("long_url", longUrl);
        data.addProperty("new_hash", isNew ? 1 : 0);
        JsonObject answer = status(200, "OK");
        answer.add("data", data);
        StandInServer.sendJson(exchange, 200, answer);
    }

    private static JsonObject status(int code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status_code", code);
        answer.addProperty("status_txt", text);
        return answer;
    }
}
