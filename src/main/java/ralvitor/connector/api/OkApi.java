package ralvitor.connector.api;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Odnoklassniki addresses: the web sign-in (token in the redirect's fragment) and the REST calls on
 * fb.do, each signed with md5(sorted "name=value" pairs + md5(token + application secret)).
 */
public class OkApi {

    private static final String API_URL = "https://api.ok.ru/";
    private static final String CONNECT_URL = "https://connect.ok.ru/";

    private static final String APP_ID = "YOUR_OK_APP_ID";
    private static final String APP_KEY = "YOUR_OK_APP_PUBLIC_KEY";
    private static final String APP_SECRET = "YOUR_OK_APP_SECRET_KEY";

    /**
     * Where the sign-in page sends the browser: REDIRECT_URL#access_token=[token]&...
     */
    public static final String REDIRECT_URL = "https://auth-redirect.example/ok";

    private static final String PROFILE_FIELDS = "uid,first_name,last_name,name,pic320min,pic_3,location";

    public static String getAuthUrl() {
        return Api.getBaseUrl("ok", CONNECT_URL) + "oauth/authorize?client_id=" + APP_ID
                + "&scope=" + Api.encode("VALUABLE_ACCESS;MESSAGING")
                + "&response_type=token&redirect_uri=" + Api.encode(REDIRECT_URL) + "&layout=m";
    }

    public static String getCurrentUserUrl(String token) {
        Map<String, String> params = new TreeMap<>();
        params.put("method", "users.getCurrentUser");
        params.put("fields", PROFILE_FIELDS);
        return getMethodUrl(params, token);
    }

    public static String getConversationsUrl(String token) {
        Map<String, String> params = new TreeMap<>();
        params.put("method", "messages.getConversations");
        return getMethodUrl(params, token);
    }

    /**
     * The last count messages of the conversation with friendId, oldest first.
     */
    public static String getMessagesUrl(String friendId, int count, String token) {
        Map<String, String> params = new TreeMap<>();
        params.put("method", "messages.getList");
        params.put("friend_uid", friendId);
        params.put("count", String.valueOf(count));
        return getMethodUrl(params, token);
    }

    public static String getUsersUrl(String token, String[] ids) {
        StringBuilder uids = new StringBuilder();
        for (String id : ids) {
            if (uids.length() > 0) {
                uids.append(",");
            }
            uids.append(id);
        }
        Map<String, String> params = new TreeMap<>();
        params.put("method", "users.getInfo");
        params.put("uids", uids.toString());
        params.put("fields", PROFILE_FIELDS);
        return getMethodUrl(params, token);
    }

    public static String getSendMsgUrl(String msg, String friendId, String token) {
        Map<String, String> params = new TreeMap<>();
        params.put("method", "messages.send");
        params.put("friend_uid", friendId);
        params.put("text", msg);
        return getMethodUrl(params, token);
    }

    public static String getMarkReadUrl(String friendId, String token) {
        Map<String, String> params = new TreeMap<>();
        params.put("method", "messages.markAsRead");
        params.put("friend_uid", friendId);
        return getMethodUrl(params, token);
    }

    private static String getMethodUrl(Map<String, String> params, String token) {
        params.put("application_key", APP_KEY);
        params.put("format", "json");

        StringBuilder signed = new StringBuilder();
        StringBuilder url = new StringBuilder(Api.getBaseUrl("ok", API_URL)).append("fb.do?");
        for (Map.Entry<String, String> param : params.entrySet()) {
            signed.append(param.getKey()).append("=").append(param.getValue());
            url.append(param.getKey()).append("=").append(Api.encode(param.getValue())).append("&");
        }
        signed.append(md5(token + APP_SECRET));

        url.append("access_token=").append(Api.encode(String.valueOf(token)));
        url.append("&sig=").append(md5(signed.toString()));
        return url.toString();
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
