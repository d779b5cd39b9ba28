package ralvitor.connector.auth;

import android.app.Activity;
import android.content.Intent;

import java.net.URI;
import java.util.List;

import ralvitor.connector.api.LinkedInApi;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class AuthLinkedInActivity extends AuthBaseActivity {

    public static final String CODE = "code";

    /**
     * Returns the first "code" query parameter as RESULT_OK and closes without loading the
     * redirect. If there is no code, the activity stays open. URI.create throws on a malformed URL.
     */
    @Override
    protected boolean proceed(final String url) {
        List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "UTF-8");

        for (NameValuePair nameValuePair : params) {

            if (nameValuePair.getName().equals(CODE)) {
                Intent intent = new Intent();
                intent.putExtra(CODE, nameValuePair.getValue());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getAuthUrl() {
        return LinkedInApi.getAuthUrl();
    }

    @Override
    protected String getApiRedirectUrl() {
        // Matched as a prefix, so any URL starting with this value counts as the redirect.
        return "https://auth-redirect.example";
    }
}
