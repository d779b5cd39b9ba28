/*
 * Finishes a web sign-in by reading the access token from the URL fragment of the redirect and
 * returning it to the caller, with RESULT_OK when a token was found and RESULT_CANCELED otherwise.
 */
package ralvitor.connector.auth;

import android.app.Activity;
import android.content.Intent;

import ralvitor.connector.api.VKApi;

public class AuthVKActivity extends AuthBaseActivity {

    public static final String CODE = "code";

    @Override
    protected boolean proceed(String url) {

        int start = url.indexOf("#access_token=");
        int end = url.indexOf("&", start);

        // A denied sign-in carries #error=... instead of a token.
        String code = start < 0 ? null : url.substring(start + "#access_token=".length(), end);

        Intent intent = new Intent();
        intent.putExtra(CODE, code);
        setResult(code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
        finish();

        // Returns false even after finishing, so the web view is still allowed to load the
        // redirect page.
        return false;
    }

    @Override
    protected String getAuthUrl() {
        return VKApi.getAuthUrl();
    }

    @Override
    protected String getApiRedirectUrl() {
        //https://oauth.vk.com/blank.html#access_token=[access_token]&expires_in=[expiration_duration]&user_id=[user_id]
        return "https://oauth.vk.com/blank.html";
    }
}
