package ralvitor.connector.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.twitter.PrepareRequestTokenActivity;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.StandInServer;
import standin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterCardTest {

    private static final long MINUTE = 60000L;

    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        SocialSteps.stopServer(server);
        TestSupport.resetSingletons();
    }

    @Test
    public void addTwitterCardThroughOAuth() throws Exception {
        server = SocialSteps.startServer();
        server.getTwitter().setUser(10, "Jane Doe", "jane", "Paris", "http://img/jane_normal.png");
        MainActivity activity = SocialSteps.startApp();

        SocialSteps.pickNetwork(activity, SocialSteps.TWITTER);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<PrepareRequestTokenActivity> signIn =
                Robolectric.buildActivity(PrepareRequestTokenActivity.class, started.intent).setup();
        Intent[] browser = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(signIn.get()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction()))
                browser[0] = next;
            return browser[0] != null;
        });
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SocialSteps.redirect(browser[0].getDataString()))));
        TestSupport.waitFor(() -> signIn.get().isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn.get()).getResultCode(), null);

        TestSupport.waitFor(() -> PersonalManager.getInstance().getItem(SocialType.TWITTER) != null);
        Profile card = PersonalManager.getInstance().getItem(SocialType.TWITTER);
        assertEquals("Jane Doe", card.getFirstName());
        assertEquals("Paris", card.getLocation());
        assertEquals("https://twitter.com/jane", card.getUrl());
        assertEquals(server.getShortener().getShortUrl("https://twitter.com/jane"), card.getShortUrl());
        assertTrue(PrefTokenUtils.hasTwitterToken() && PrefTokenUtils.hasTwitterSecretToken());
    }

    @Test
    public void recentMentionsShowAsDialogsAndAReplyMarksThemRead() throws Exception {
        server = SocialSteps.startServer();
        TwitterStandIn twitter = server.getTwitter();
        twitter.setUser(10, "Jane Doe", "jane", null, null);
        String[] token = twitter.issueAccessToken();
        PrefTokenUtils.setTwitterToken(token[0]);
        PrefTokenUtils.setTwitterSecretToken(token[1]);
        SocialSteps.storeCard(SocialType.TWITTER, "Jane");
        MainActivity activity = SocialSteps.startApp();
        long start = MainActivity.getStartTime();
        twitter.addMention(20, "Anna", "anna", null, "@jane hi", start - 20 * MINUTE);
        twitter.addMention(30, "Boris", "boris", null, "@jane old news", start - 40 * MINUTE);
        long latest = twitter.addMention(20, "Anna", "anna", null, "@jane are you there?", start - 5 * MINUTE);
        twitter.addMention(40, "Carl", "carl", null, "@jane lunch?", start - MINUTE);

        SocialSteps.click(SocialSteps.list(activity), 0);
        TestSupport.waitFor(() -> SocialSteps.dialogCount(SocialSteps.list(activity)) == 2);
        ListView dialogs = SocialSteps.list(activity);
        View anna = SocialSteps.row(dialogs, dialogs.getHeaderViewsCount() + 1);
        assertEquals("Carl", SocialSteps.text(SocialSteps.row(dialogs, dialogs.getHeaderViewsCount()), R.id.msgTitle));
        assertEquals("Anna", SocialSteps.text(anna, R.id.msgTitle));
        assertEquals("hi are you there?", SocialSteps.text(anna, R.id.msgText).trim().replaceAll(" +", " "));

        SocialSteps.reply(activity, 1, 0);
        TestSupport.waitFor(() -> SocialSteps.dialogCount(SocialSteps.list(activity)) == 1);
        List<TwitterStandIn.Tweet> posted = twitter.getPostedStatuses();
        assertEquals("@anna " + activity.getString(R.string.def_msg1), posted.get(0).getText());
        assertEquals(latest, posted.get(0).getInReplyToStatusId());
        activity.onBackPressed();
        TestSupport.idle(500);
        assertEquals("1", SocialSteps.text(SocialSteps.row(SocialSteps.list(activity), 0), R.id.msg_count));

        // The next start polls again: the answered mentions stay read, a new one shows.
        activity.finish();
        TestSupport.resetSingletons();
        twitter.addMention(20, "Anna", "anna", null, "@jane ping", start + MINUTE);
        MainActivity restarted = SocialSteps.startApp();
        SocialSteps.click(SocialSteps.list(restarted), 0);
        TestSupport.waitFor(() -> SocialSteps.dialogCount(SocialSteps.list(restarted)) == 2);
        ListView again = SocialSteps.list(restarted);
        assertEquals("ping", SocialSteps.text(SocialSteps.row(again, again.getHeaderViewsCount()), R.id.msgText).trim());
    }
}
