package ralvitor.connector.api;

/**
 * LinkedIn addresses: OAuth 2 sign-in and token exchange, then the profile and the mailbox
 * (read, send, mark read), all in JSON. The redirect address is the one AuthLinkedInActivity
 * watches for.
 */
public class LinkedInApi {

    private static final String API_KEY = "YOUR_LINKEDIN_API_KEY";
    private static final String SECRET_KEY = "YOUR_LINKEDIN_SECRET_KEY";
    private static final String REDIRECT_URL = "https://auth-redirect.example";
    private static final String SCOPE = "r_basicprofile r_emailaddress w_messages";
    private static final String STATE = "connector";

    private static final String PROFILE_FIELDS = ":(first-name,last-name,headline,public-profile-url,"
            + "email-address,picture-url,picture-urls::(original),location:(name),positions:(title,company:(name)))";
    private static final String MAILBOX_FIELDS = ":(id,subject,body,timestamp,last-modified,item-read,"
            + "from:(person:(id,first-name,last-name,picture-url)))";

    private static String getWwwUrl() {
        return Api.getBaseUrl("linkedin", "https://www.linkedin.com/");
    }

    private static String getApiUrl() {
        return Api.getBaseUrl("linkedin", "https://api.linkedin.com/");
    }

    public static String getAuthUrl() {
        return getWwwUrl() + "uas/oauth2/authorization?response_type=code&client_id=" + API_KEY
                + "&scope=" + Api.encode(SCOPE) + "&state=" + STATE + "&redirect_uri=" + Api.encode(REDIRECT_URL);
    }

    /**
     * POSTed; the answer is {"expires_in":..., "access_token":...}.
     */
    public static String getTokenUrl(String code) {
        return getWwwUrl() + "uas/oauth2/accessToken?grant_type=authorization_code&code=" + Api.encode(code)
                + "&redirect_uri=" + Api.encode(REDIRECT_URL) + "&client_id=" + API_KEY
                + "&client_secret=" + SECRET_KEY;
    }

    public static String getProfileUrl(String token) {
        return getApiUrl() + "v1/people/~" + PROFILE_FIELDS + "?format=json&oauth2_access_token=" + Api.encode(token);
    }

    public static String getMsgUrl(String token) {
        return getApiUrl() + "v1/people/~/mailbox" + MAILBOX_FIELDS + "?folder=inbox&format=json&oauth2_access_token="
                + Api.encode(token);
    }

    /**
     * POSTed with the JSON message as body.
     */
    public static String getSendMsgUrl(String token) {
        return getApiUrl() + "v1/people/~/mailbox?format=json&oauth2_access_token=" + Api.encode(token);
    }

    /**
     * PUT with {"item-read":true} as body.
     */
    public static String getMarkReadUrl(String msgId, String token) {
        return getApiUrl() + "v1/people/~/mailbox/" + Api.encode(msgId) + "?format=json&oauth2_access_token="
                + Api.encode(token);
    }
}
