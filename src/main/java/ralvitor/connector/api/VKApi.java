package ralvitor.connector.api;

/**
 * Addresses of the VK sign-in page and of the API methods the app calls. Tokens are passed as they
 * were issued; message texts are encoded here.
 */
public class VKApi {

    private static final String API_URL = "https://api.vk.com/";
    private static final String OAUTH_URL = "https://oauth.vk.com/";
    private static final String APP_ID = "YOUR_VK_APP_ID";
    private static final String VERSION = "5.50";
    /**
     * Where the sign-in page sends the token; AuthVKActivity watches for this address.
     */
    private static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";

    private static String getMethodUrl(String method) {
        return Api.getBaseUrl("vk", API_URL) + "method/" + method + "?v=" + VERSION;
    }

    /**
     * The redirect address is encoded, so only the final redirect contains it literally.
     */
    public static String getAuthUrl() {
        return Api.getBaseUrl("vk", OAUTH_URL) + "authorize?client_id=" + APP_ID
                + "&scope=messages,offline&redirect_uri=" + Api.encode(REDIRECT_URL)
                + "&display=mobile&response_type=token&v=" + VERSION;
    }

    public static String getProfileUrl(String token) {
        return getMethodUrl("users.get") + "&fields=screen_name,photo_100,photo_200,city,country"
                + "&access_token=" + token;
    }

    /**
     * @param code VKScript, already URL-encoded
     */
    public static String getMsgUrl(String code, String token) {
        return getMethodUrl("execute") + "&code=" + code + "&access_token=" + token;
    }

    /**
     * @param target "user_id=N" or "chat_id=N"
     */
    public static String getSendMsgUrl(String msg, String target, String token) {
        return getMethodUrl("messages.send") + "&" + target + "&message=" + Api.encode(msg)
                + "&access_token=" + token;
    }

    public static String getUsersUrl(String token, String[] ids) {
        StringBuilder userIds = new StringBuilder();
        for (String id : ids) {
            if (userIds.length() > 0) {
                userIds.append(",");
            }
            userIds.append(id);
        }
        return getMethodUrl("users.get") + "&user_ids=" + userIds
                + "&fields=photo_100,photo_200,screen_name&access_token=" + token;
    }

    public static String getMarkReadMsgUrl(String msgId, String peerId, String token) {
        return getMethodUrl("messages.markAsRead") + "&message_ids=" + msgId + "&peer_id=" + peerId
                + "&access_token=" + token;
    }
}
