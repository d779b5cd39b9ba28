/*
 * Runs the app under Robolectric against the server that startServer sets up, and covers two
 * Twitter flows. The first adds a card through OAuth. The main activity starts sign-in for a
 * result, and the test builds that activity itself from the same intent. It waits for the browser
 * VIEW intent and feeds the callback back in as a new intent. It then returns the result code to
 * the main activity. The second test starts already signed in and seeds mentions, then checks how
 * they group into dialogs, what a reply posts, the badge, and what a restart shows.
 */
package ralvitor.connector.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ralvitor.connector.TestSupport.waitFor;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.twitter.PrepareRequestTokenActivity;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterCardTest extends SocialSteps {

    /**
     * One minute in milliseconds, used to place mentions relative to MainActivity.getStartTime().
     */
    private static final long MINUTE = 60000L;
    private static final SocialType TYPE = SocialType.TWITTER;

    @Test
    public void addTwitterCardThroughOAuth() throws Exception {
        startServer();
        server.getTwitter().setUser(10, "Jane Doe", "jane", "Paris", "http://img/jane_normal.png");
        MainActivity activity = startApp();

        pickNetwork(activity, TWITTER);
        // Robolectric records but does not launch the started activity, so the test builds
        // PrepareRequestTokenActivity from this intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<PrepareRequestTokenActivity> signIn =
                Robolectric.buildActivity(PrepareRequestTokenActivity.class, started.intent).setup();
        // A one-element array, because the lambda below may only capture effectively final locals
        // but must store the intent it finds.
        Intent[] browser = new Intent[1];
        waitFor(() -> {
            // Each call takes the next started intent, so intents that are not VIEW are consumed
            // and skipped until the browser one appears.
            Intent next = shadowOf(signIn.get()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction()))
                browser[0] = next;
            return browser[0] != null;
        });
        // The callback arrives as a VIEW intent whose URI redirect builds from the browser URL, as
        // if the browser came back after sign-in.
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect(browser[0].getDataString()))));
        waitFor(() -> signIn.get().isFinishing());
        // No result data is passed, so only the result code reaches the main activity.
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn.get()).getResultCode(), null);

        waitFor(() -> card(TYPE) != null);
        assertEquals("Jane Doe", card(TYPE).getFirstName());
        assertEquals("Paris", card(TYPE).getLocation());
        // The short URL must be what the shortener gives for the profile URL built from the screen
        // name "jane".
        assertEquals(server.getShortener().getShortUrl("https://twitter.com/jane"), card(TYPE).getShortUrl());
    }

    @Test
    public void recentMentionsShowAsDialogsAndAReplyMarksThemRead() throws Exception {
        startServer();
        TwitterStandIn twitter = server.getTwitter();
        twitter.setUser(10, "Jane Doe", "jane", null, null);
        String[] token = twitter.issueAccessToken();
        // Tokens are saved before startApp so the app starts signed in to Twitter.
        PrefTokenUtils.setTwitterToken(token[0]);
        PrefTokenUtils.setTwitterSecretToken(token[1]);
        storeCard(TYPE, "Jane");
        MainActivity activity = startApp();
        long start = MainActivity.getStartTime();
        // The mentions are placed 20, 40, 5 and 1 minutes before start. Only two dialogs are
        // expected, so the user-30 mention from 40 minutes before is left out.
        twitter.addMention(20, "Anna", "anna", null, "@jane hi", start - 20 * MINUTE);
        twitter.addMention(30, "Boris", "boris", null, "@jane old news", start - 40 * MINUTE);
        long latest = twitter.addMention(20, "Anna", "anna", null, "@jane are you there?", start - 5 * MINUTE);
        twitter.addMention(40, "Carl", "carl", null, "@jane lunch?", start - MINUTE);

        click(list(activity), 0);
        waitFor(() -> dialogCount(activity) == 2);
        // User 40's mention is the newest, at 1 minute before start, so that dialog comes first.
        // User 20's latest is at 5 minutes before.
        assertEquals("Carl", text(dialogRow(activity, 0), R.id.msgTitle));
        assertEquals("Anna", text(dialogRow(activity, 1), R.id.msgTitle));
        // User 20's two mentions are joined oldest first without the "@jane" prefix. Runs of
        // spaces are collapsed before comparing.
        assertEquals("hi are you there?", text(dialogRow(activity, 1), R.id.msgText).trim().replaceAll(" +", " "));

        openDialog(activity, 1);
        pickAnswer(activity, 0);
        waitFor(() -> dialogCount(activity) == 1);
        TwitterStandIn.Tweet posted = twitter.getPostedStatuses().get(0);
        assertEquals("@anna " + activity.getString(R.string.def_msg1), posted.getText());
        // The reply addresses the sender's screen name and answers that user's newest mention, the
        // id addMention returned.
        assertEquals(latest, posted.getInReplyToStatusId());
        activity.onBackPressed();
        TestSupport.idle(500);
        // One unanswered dialog is left, so the badge reads "1".
        assertEquals("1", badge(activity));

        // The next start polls again: the answered mentions stay read, a new one shows.
        activity.finish();
        // Resetting singletons makes startApp load state afresh, as a real restart would.
        TestSupport.resetSingletons();
        twitter.addMention(20, "Anna", "anna", null, "@jane ping", start + MINUTE);
        MainActivity restarted = startApp();
        click(list(restarted), 0);
        waitFor(() -> dialogCount(restarted) == 2);
        // The new mention is the newest, so it is row 0, and it shows alone: the answered texts do
        // not come back.
        assertEquals("ping", text(dialogRow(restarted, 0), R.id.msgText).trim());
    }
}
