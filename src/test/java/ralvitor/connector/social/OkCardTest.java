/*
 * Covers the Odnoklassniki card against the local test server. The first test signs in through the
 * web sign-in screen, then checks the card's profile, its short URL and its one unread dialog. The
 * second test starts with a token and a stored card, sends a quick answer, and checks that the
 * server recorded both the message and the read mark. Both tests seed the server through
 * peopleAndMessages and rely on its user ids 100 and 200.
 */
package ralvitor.connector.social;

import static org.junit.Assert.assertEquals;
import static ralvitor.connector.TestSupport.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.api.OkApi;
import ralvitor.connector.auth.AuthOkActivity;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;

@RunWith(RobolectricTestRunner.class)
public class OkCardTest extends SocialSteps {

    private static final SocialType TYPE = SocialType.ODNOKLASSNIKI;

    /**
     * User 100 is the signed-in owner, and friend 200 sends two messages, which end up in a single
     * dialog.
     */
    private void peopleAndMessages() throws Exception {
        startServer();
        server.getOk().setUser(100, "Анна", "Иванова", "http://img/anna.jpg", "Москва", "Россия");
        server.getOk().addFriend(200, "Пётр", "Сидоров", "http://img/petr.jpg");
        server.getOk().addIncomingMessage(200, "Привет");
        server.getOk().addIncomingMessage(200, "Ты где?");
    }

    @Test
    public void addOkCardSignsInAndShowsUnreadMessages() throws Exception {
        peopleAndMessages();
        MainActivity activity = startApp();

        pickNetwork(activity, OK);
        signInOnWebView(activity, AuthOkActivity.class);
        // The profile is loaded asynchronously after sign-in, so the test polls until the card
        // exists.
        waitFor(() -> card(TYPE) != null);
        assertEquals("Анна Иванова", card(TYPE).getFullName());
        // City and country are joined with one space.
        assertEquals("Москва Россия", card(TYPE).getLocation());
        assertEquals("http://img/anna.jpg", card(TYPE).getAvatar());
        // The short URL is whatever the server's shortener gives for the profile address built
        // from user id 100.
        assertEquals(server.getShortener().getShortUrl("https://ok.ru/profile/100"), card(TYPE).getShortUrl());

        // The badge shows 1, although two messages arrived, because both come from the same
        // friend.
        waitFor(() -> "1".equals(badge(activity)));
        click(list(activity), 0);
        assertEquals(1, dialogCount(activity));
        assertEquals("Пётр Сидоров", text(dialogRow(activity, 0), R.id.msgTitle));
        // The dialog text joins both messages with a space, and msg_count counts 2 messages.
        assertEquals("Привет Ты где?", text(dialogRow(activity, 0), R.id.msgText));
        assertEquals("2", text(dialogRow(activity, 0), R.id.msg_count));
    }

    @Test
    public void quickReplyGoesOutAndMarksTheDialogRead() throws Exception {
        peopleAndMessages();
        // A token the network issued at an earlier sign-in.
        String location = redirect(OkApi.getAuthUrl());
        // 13 is the length of "access_token=", so the token runs from just after it up to the
        // first '&' in the redirect location.
        PrefTokenUtils.setOKToken(location.substring(location.indexOf("access_token=") + 13, location.indexOf('&')));
        // A stored card lets the app start already signed in, skipping the web sign-in.
        storeCard(TYPE, "Анна");
        MainActivity activity = startApp();

        pullToRefresh(activity);
        waitFor(() -> "1".equals(badge(activity)));
        click(list(activity), 0);
        openDialog(activity, 0);
        pickAnswer(activity, 1);
        // The dialog leaves the list once it is answered and marked read.
        waitFor(() -> dialogCount(activity) == 0);
        assertEquals(Collections.singletonList(activity.getString(R.string.def_msg2)), server.getOk().getSentMessages(200));
        // Only sender 200 is marked read, once.
        assertEquals(Collections.singletonList(200L), server.getOk().getMarkedRead());
    }
}
