package ralvitor.connector.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ralvitor.core.utils.StringUtils;

/**
 * Server addresses shared by the app's APIs, and the URL shortener.
 */
public class Api {

    /**
     * The one setting (a system property) that points every server the app talks to at another
     * host, for example "http://127.0.0.1:8089"; each service then lives under its own path there.
     * Unset, the real services are used.
     */
    public static final String SERVER_SETTING = "ralvitor.connector.server";

    private static final String BITLY_URL = "https://api-ssl.bitly.com/";
    private static final String BITLY_TOKEN = "YOUR_BITLY_ACCESS_TOKEN";

    /**
     * The base address of a service: the real one, or the set server's path for that service.
     */
    public static String getBaseUrl(String service, String realUrl) {
        String server = System.getProperty(SERVER_SETTING);
        return StringUtils.isEmpty(server) ? realUrl : server + "/" + service + "/";
    }

    public static String getBitlyUrl(String longUrl) {
        return getBaseUrl("bitly", BITLY_URL) + "v3/shorten?access_token=" + BITLY_TOKEN + "&longUrl="
                + encode(longUrl);
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
