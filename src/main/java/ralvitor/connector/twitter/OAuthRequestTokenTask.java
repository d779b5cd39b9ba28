package ralvitor.connector.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * Fetches an OAuth request token off the UI thread and opens the authorize URL in a browser. A
 * failure finishes the activity.
 */
public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Boolean> {

    final String TAG = getClass().getName();

    private Activity context;
    private OAuthConsumer consumer;
    private OAuthProvider provider;

    /**
     * We pass the OAuth consumer and provider.
     *
     * @param context  Required to be able to start the intent to launch the browser.
     * @param provider The OAuthProvider object
     * @param consumer The OAuthConsumer object
     */
    public OAuthRequestTokenTask(Activity context, OAuthConsumer consumer,
                                 OAuthProvider provider) {
        this.context = context;
        this.consumer = consumer;
        this.provider = provider;
    }

    /**
     * Retrieve the OAuth Request Token and present a browser to the user to authorize the token.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = Boolean.TRUE;

        try {
            Log.i(TAG, "Retrieving request token from Google servers");
            // The provider redirects to this callback URI after the user authorizes.
            final String url = provider.retrieveRequestToken(consumer, "x-oauthflow-twitter://callback");
            Log.i(TAG, "Popping a browser with the authorize URL : " + url);
            // NO_HISTORY keeps the browser page off the back stack once the user leaves it;
            // FROM_BACKGROUND marks the launch as not started by direct user action.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_FROM_BACKGROUND);

            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error during OAUth retrieve request token", e);
            // Any exception, network errors included, reports failure.
            result = Boolean.FALSE;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean hasKey) {
        super.onPostExecute(hasKey);

        // Only a failed request closes the activity; after success it stays open.
        if (!hasKey && context != null)
            context.finish();
    }

}
