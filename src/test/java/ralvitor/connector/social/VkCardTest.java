/*
 * Drives VK cards end to end under Robolectric against the server that startServer sets up. The
 * tests cover adding a card through the WebView sign-in and which sign-in URLs finish it, and
 * refreshing a stored card on start. They also cover the unread-dialog badge and quick reply,
 * error toasts when the token or shortener fails, and forgetting tokens when cards are deleted.
 * Each test seeds server.getVk(), the preferences and the managers before startApp. Each then
 * waits on the UI or the stored card, because the app's work finishes outside the test's own
 * steps.
 */
package ralvitor.connector.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralvitor.connector.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.auth.AuthVKActivity;
import ralvitor.connector.db.BlackListManager;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.BlackList;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.connector.utils.ProvidersManager;

@RunWith(RobolectricTestRunner.class)
public class VkCardTest extends SocialSteps {

    private static final SocialType TYPE = SocialType.VKONTAKTE;

    @Test
    public void addVkCardSignsInShortensSavesAndShowsBadge() throws Exception {
        startServer();
        // User 1 is the signed-in profile. User 2's single incoming message later gives the badge
        // count "1".
        server.getVk().setProfile(1, "Ivan", "Petrov", "ivan", null, "http://img/ivan.png", "Moscow", "Russia");
        server.getVk().addUser(2, "Olga", "Smirnova", "olga", null, null);
        server.getVk().addIncomingMessage(2, "Привет");
        MainActivity activity = startApp();

        pickNetwork(activity, VK);
        signInOnWebView(activity, AuthVKActivity.class);
        waitFor(() -> card(TYPE) != null);
        // The location is city and country joined by a space: "Moscow" and "Russia" give "Moscow
        // Russia".
        assertEquals("Moscow Russia", card(TYPE).getLocation());
        assertEquals(server.getShortener().getShortUrl("http://vk.com/ivan"), card(TYPE).getShortUrl());
        // The loading dialog must be closed once the card is saved.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        waitFor(() -> "1".equals(badge(activity)));
        View row = row(list(activity), 0);
        assertEquals("Ivan Petrov", text(row, R.id.cardUserName));
        // The logo is checked by the resource id the drawable was created from, against
        // ProvidersManager's logo for VK.
        assertEquals(ProvidersManager.getProvidersLogo(TYPE),
                shadowOf(((ImageView) row.findViewById(R.id.cardTypeLogo)).getDrawable()).getCreatedFromResId());

        // Without the network a recheck reports the error.
        stopServer();
        // With the server stopped, the refresh fails and must show the error_other toast.
        pullToRefresh(activity);
        waitFor(() -> activity.getString(R.string.error_other).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInKeepsATokenOnlyFromTheRedirectItself() throws Exception {
        startServer();
        MainActivity activity = startApp();
        pickNetwork(activity, VK);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        AuthVKActivity auth = Robolectric.buildActivity(AuthVKActivity.class, started.intent).setup().get();
        WebView webView = (WebView) auth.findViewById(R.id.webview);
        // The test takes the client set on the sign-in WebView so it can feed URLs straight to
        // shouldOverrideUrlLoading.
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A sign-in step that names the redirect in its query is not the redirect.
        client.shouldOverrideUrlLoading(webView,
                "https://oauth.vk.com/grant_access?client_id=1&redirect_uri=https://oauth.vk.com/blank.html");
        assertFalse(auth.isFinishing());

        // The user denies access: the redirect carries an error, and no token is kept.
        client.shouldOverrideUrlLoading(webView,
                "https://oauth.vk.com/blank.html#error=access_denied&error_reason=user_denied");
        // The auth result is handed back as the real flow would. The idle below lets the main
        // activity process it before the token check.
        shadowOf(activity).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        TestSupport.idle(100);
        assertFalse(PrefTokenUtils.hasVKToken());
    }

    @Test
    public void storedVkCardIsRefreshedOnStart() throws Exception {
        vkCardWithMessages();
        // The stored card has its own key and short URL. After the refresh the key and short URL
        // must stay the same, while the name and location come from VK.
        Profile stored = new PersonalProfile(TYPE, "Old", null, null, null, null, "http://vk.com/old");
        stored.setShortUrl("http://short/1");
        PersonalManager.getInstance().addItem(stored);

        startApp();
        waitFor(() -> "Ivan".equals(card(TYPE).getFirstName()));
        assertEquals(stored.getKey(), card(TYPE).getKey());
        assertEquals("http://short/1", card(TYPE).getShortUrl());
        assertEquals("Kazan Russia", card(TYPE).getLocation());
    }

    @Test
    public void unreadDialogsShowAsBadgeAndInDetailAndAQuickReplyMarksThemRead() throws Exception {
        // The returned values are the ids of the two messages, checked as read after the reply.
        long[] read = vkCardWithMessages("Привет", "Как дела?");
        server.getVk().addUser(3, "Spam", "Bot", "spam", null, null);
        server.getVk().addIncomingMessage(3, "Buy now");
        // The blacklist entry names user 3 by id "3", so the spam message is not counted and the
        // badge shows "1", not "2".
        BlackListManager.getInstance().addItem(new BlackList("Spam Bot", TYPE, null, "3"));
        storeCard(TYPE, "Ivan");
        MainActivity activity = startApp();

        pullToRefresh(activity);
        waitFor(() -> "1".equals(badge(activity)));
        click(list(activity), 0);
        assertEquals(1, dialogCount(activity));
        assertEquals("Olga Smirnova", text(dialogRow(activity, 0), R.id.msgTitle));
        assertEquals("Привет Как дела?", text(dialogRow(activity, 0), R.id.msgText));
        // msg_count is the number of unread messages in the dialog, here the two joined in
        // msgText.
        assertEquals("2", text(dialogRow(activity, 0), R.id.msg_count));

        openDialog(activity, 0);
        pickAnswer(activity, 0);
        waitFor(() -> dialogCount(activity) == 0);
        assertEquals(1, server.getVk().getSent().size());
        // The reply goes to the sender as the target "user_id=2".
        assertEquals("user_id=2", server.getVk().getSent().get(0).getTarget());
        assertEquals(activity.getString(R.string.def_msg1), server.getVk().getSent().get(0).getText());
        // The quick reply must mark both incoming messages read.
        assertTrue(server.getVk().isRead(read[0]) && server.getVk().isRead(read[1]));
        assertEquals(activity.getString(R.string.social_msg_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addCardErrorsAreShownAndCloseTheLoadingDialog() throws Exception {
        vkCardWithMessages();
        // An expired token makes the add fail with the error_bad_token toast.
        PrefTokenUtils.setVKToken("expired");
        MainActivity activity = startApp();

        pickNetwork(activity, VK);
        // The later asserts check that this same dialog object is hidden after each failed try.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> activity.getString(R.string.error_bad_token).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());

        PrefTokenUtils.setVKToken(server.getVk().issueToken());
        // With the shortener unreachable, no card may be saved.
        server.getShortener().setAvailable(false);
        shadowOf(activity).clickMenuItem(R.id.add_card);
        // The idle lets the reopened add-card flow show the network picker before pickNetwork.
        TestSupport.idle(100);
        pickNetwork(activity, VK);
        waitFor(() -> activity.getString(R.string.error_other).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertNull(card(TYPE));
        // So does a shortener that answers but refuses
        server.getShortener().setAvailable(true);
        server.getShortener().setLimited(true);
        shadowOf(activity).clickMenuItem(R.id.add_card);
        TestSupport.idle(100);
        // The previous failure already left the error_other toast, so it is cleared first.
        // Otherwise the wait would pass at once.
        ShadowToast.reset();
        pickNetwork(activity, VK);
        waitFor(() -> activity.getString(R.string.error_other).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertNull(card(TYPE));

        // The next try, with the shortener back, saves one card from VK's fresh answer, not
        // from the answer cached by the first try.
        server.getShortener().setLimited(false);
        // The screen name changes to "ivan_p", so the saved URL shows whether the fresh answer was
        // used.
        server.getVk().setProfile(1, "Ivan", "Petrov", "ivan_p", null, null, "Kazan", "Russia");
        shadowOf(activity).clickMenuItem(R.id.add_card);
        TestSupport.idle(100);
        pickNetwork(activity, VK);
        waitFor(() -> card(TYPE) != null);
        // The extra idle gives any late earlier attempt time to save, so the count of 1 rules out
        // a duplicate card.
        TestSupport.idle(1000);
        assertEquals(1, PersonalManager.getInstance().getList().size());
        assertEquals("http://vk.com/ivan_p", card(TYPE).getUrl());
    }

    @Test
    public void deletingCardsForgetsTheirTokens() throws Exception {
        startServer();
        // Both networks have tokens, and deleting each card must clear its own network's token.
        PrefTokenUtils.setVKToken("vk");
        PrefTokenUtils.setOKToken("ok");
        storeCard(TYPE, "Ivan");
        storeCard(SocialType.ODNOKLASSNIKI, "Anna");
        MainActivity activity = startApp();

        deleteFirstCard(activity);
        // The second delete removes the other card, whichever order the list shows them in.
        deleteFirstCard(activity);
        assertFalse(PrefTokenUtils.hasVKToken() || PrefTokenUtils.hasOKToken());
        assertTrue(PersonalManager.getInstance().getList().isEmpty());
    }
}
