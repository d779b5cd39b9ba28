package ralvitor.connector.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ralvitor.connector.api.OkApi;
import ralvitor.connector.app.ExtraConstants;

/**
 * Odnoklassniki sign-in. SocialHelper does not pass activity results to OkHelper, so besides
 * setResult the outcome is sent as a local ACTION_ACTIVITY_RESULT broadcast carrying the request
 * code this screen was started with, the result code and the token as "code".
 */
public class AuthOkActivity extends AuthBaseActivity {

    public static final String CODE = "code";

    private static final String TOKEN = "access_token=";

    @Override
    protected boolean proceed(String url) {
        //https://auth-redirect.example/ok#access_token=[access_token]&session_secret_key=[key]&expires_in=[seconds]
        String code = null;
        int start = url.indexOf("#");
        if (start >= 0) {
            for (String pair : url.substring(start + 1).split("&")) {
                if (pair.startsWith(TOKEN)) {
                    code = pair.substring(TOKEN.length());
                }
            }
        }
        int resultCode = code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;

        Intent data = new Intent(ExtraConstants.ACTION_ACTIVITY_RESULT);
        data.putExtra(ExtraConstants.ACTION_REQUEST_CODE,
                getIntent().getIntExtra(ExtraConstants.ACTION_REQUEST_CODE, 0));
        data.putExtra(ExtraConstants.ACTION_RESULT_CODE, resultCode);
        data.putExtra(CODE, code);
        setResult(resultCode, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
        finish();

        // The redirect address is not a real page, so the WebView does not load it.
        return true;
    }

    @Override
    protected String getAuthUrl() {
        return OkApi.getAuthUrl();
    }

    @Override
    protected String getApiRedirectUrl() {
        return OkApi.REDIRECT_URL;
    }
}
