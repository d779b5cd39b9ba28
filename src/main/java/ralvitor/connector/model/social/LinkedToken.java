/*
 * Holds an access token string and its expires_in value as given, returning both through getters
 * without converting the expiry.
 */
package ralvitor.connector.model.social;

public class LinkedToken {
    private long expires_in;
    private String access_token;

    public LinkedToken(long expires_in, String access_token) {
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
