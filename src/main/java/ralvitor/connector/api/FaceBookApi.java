package ralvitor.connector.api;

/**
 * Facebook addresses: the OAuth dialog, the code-for-token exchange, the inbox and avatars. The
 * redirect address is the one AuthFaceBookActivity watches for.
 */
public class FaceBookApi {

    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static final String APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
    private static final String REDIRECT_URL = "https://auth-redirect.example/";
    private static final String SCOPE = "read_mailbox,xmpp_login";

    private static String getWwwUrl() {
        return Api.getBaseUrl("facebook", "https://www.facebook.com/");
    }

    private static String getGraphUrl() {
        return Api.getBaseUrl("facebook", "https://graph.facebook.com/");
    }

    public static String getAuthUrl() {
        return getWwwUrl() + "dialog/oauth?client_id=" + APP_ID + "&redirect_uri="
                + Api.encode(REDIRECT_URL) + "&scope=" + SCOPE + "&response_type=code&display=touch";
    }

    /**
     * The answer is plain text: "access_token=...&expires=...".
     */
    public static String getTokenUrl(String code) {
        return getGraphUrl() + "oauth/access_token?client_id=" + APP_ID + "&redirect_uri="
                + Api.encode(REDIRECT_URL) + "&client_secret=" + APP_SECRET + "&code=" + Api.encode(code);
    }

    public static String getDialogsUrl(String token) {
        return getGraphUrl() + "me/inbox?access_token=" + Api.encode(token);
    }

    public static String getAvatarUrl(Long id) {
        return getGraphUrl() + id + "/picture?type=large";
    }
}
