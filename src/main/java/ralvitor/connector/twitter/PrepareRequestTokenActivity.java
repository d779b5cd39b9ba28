package ralvitor.connector.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import ralvitor.connector.api.Api;
import ralvitor.connector.backup.KeysBackupHelper;
import ralvitor.connector.utils.PrefTokenUtils;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * Twitter sign-in (OAuth 1.0a). OAuthRequestTokenTask gets a request token and opens the authorize
 * page in the browser; the browser comes back to this activity (singleTask) with the callback
 * x-oauthflow-twitter://callback, the access token and secret are stored and backed up, and the
 * activity finishes with RESULT_OK.
 */
public class PrepareRequestTokenActivity extends Activity {

    private static final String TAG = "PrepareRequestToken";
    private static final String CALLBACK_SCHEME = "x-oauthflow-twitter";

    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    private OAuthConsumer consumer;
    private OAuthProvider provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String baseUrl = Api.getBaseUrl("twitter", "https://api.twitter.com/");
        consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        provider = new DefaultOAuthProvider(baseUrl + "oauth/request_token",
                baseUrl + "oauth/access_token", baseUrl + "oauth/authorize");

        new OAuthRequestTokenTask(this, consumer, provider).execute();
    }

    /**
     * The browser returns here with the callback holding oauth_token and oauth_verifier.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Uri uri = intent.getData();
        if (uri != null && CALLBACK_SCHEME.equals(uri.getScheme())) {
            new RetrieveAccessTokenTask().execute(uri.getQueryParameter(OAuth.OAUTH_VERIFIER));
        }
    }

    /**
     * Swaps the authorized request token for the access token off the main thread.
     */
    private class RetrieveAccessTokenTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... verifier) {
            try {
                provider.retrieveAccessToken(consumer, verifier[0]);
                return Boolean.TRUE;
            } catch (Exception e) {
                Log.e(TAG, "Error during OAuth retrieve access token", e);
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                PrefTokenUtils.setTwitterToken(consumer.getToken());
                PrefTokenUtils.setTwitterSecretToken(consumer.getTokenSecret());
                KeysBackupHelper.doBackup();
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
