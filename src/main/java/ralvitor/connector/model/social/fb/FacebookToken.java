/*
 * Keeps an access token and its expires_in value exactly as supplied, with the expiry returned
 * unconverted by getExpiration.
 */
package ralvitor.connector.model.social.fb;

public class FacebookToken {
    private long expires_in;
    private String access_token;

    public FacebookToken(long expires_in, String access_token) {
        this.expires_in = expires_in;
        this.access_token = access_token;
    }

    public long getExpiration() {
        return expires_in;
    }

    public String getAccessToken() {
        return access_token;
    }
}
