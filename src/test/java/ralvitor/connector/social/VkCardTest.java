package ralvitor.connector.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VkCardTest {

    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        SocialSteps.stopServer(server);
        TestSupport.resetSingletons();
    }

    @Test
    public void addVkCardSignsInShortensSavesAndShowsBadge() throws Exception {
        server = SocialSteps.startServer();
        server.getVk().setProfile(1, "Ivan", "Petrov", "ivan", null, "http://img/ivan.png", "Moscow", "Russia");
        server.getVk().addUser(2, "Olga", "Smirnova", "olga", null, null);
        server.getVk().addIncomingMessage(2, "Привет");
        MainActivity activity = SocialSteps.startApp();

        SocialSteps.pickNetwork(activity, SocialSteps.VK);
        SocialSteps.signInOnWebView(activity, AuthVKActivity.class);
        TestSupport.waitFor(() -> PersonalManager.getInstance().getItem(SocialType.VKONTAKTE) != null);

        Profile card = PersonalManager.getInstance().getItem(SocialType.VKONTAKTE);
        assertEquals("Moscow Russia", card.getLocation());
        assertTrue(PrefTokenUtils.hasVKToken());
        assertEquals(server.getShortener().getShortUrl("http://vk.com/ivan"), card.getShortUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.waitFor(() -> "1".equals(SocialSteps.text(SocialSteps.row(SocialSteps.list(activity), 0), R.id.msg_count)));
        View row = SocialSteps.row(SocialSteps.list(activity), 0);
        assertEquals("Ivan Petrov", SocialSteps.text(row, R.id.cardUserName));
        assertEquals(ProvidersManager.getProvidersLogo(SocialType.VKONTAKTE),
                shadowOf(((ImageView) row.findViewById(R.id.cardTypeLogo)).getDrawable()).getCreatedFromResId());

        // Without the network a recheck reports the error.
        SocialSteps.stopServer(server);
        server = null;
        SocialSteps.pullToRefresh(activity);
        TestSupport.waitFor(() -> activity.getString(R.string.error_other).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storedVkCardIsRefreshedOnStart() throws Exception {
        server = SocialSteps.startServer();
        server.getVk().setProfile(1, "Ivan", "Petrov", "ivan", null, null, "Kazan", "Russia");
        PrefTokenUtils.setVKToken(server.getVk().issueToken());
        Profile stored = new PersonalProfile(SocialType.VKONTAKTE, "Old", null, null, null, null, "http://vk.com/old");
        stored.setShortUrl("http://short/1");
        PersonalManager.getInstance().addItem(stored);

        SocialSteps.startApp();
        TestSupport.waitFor(() -> "Ivan".equals(PersonalManager.getInstance().getItem(SocialType.VKONTAKTE).getFirstName()));
        Profile card = PersonalManager.getInstance().getItem(SocialType.VKONTAKTE);
        assertEquals(stored.getKey(), card.getKey());
        assertEquals("http://short/1", card.getShortUrl());
        assertEquals("Kazan Russia", card.getLocation());
    }

    @Test
    public void unreadDialogsShowAsBadgeAndInDetailAndAQuickReplyMarksThemRead() throws Exception {
        server = SocialSteps.startServer();
        server.getVk().setProfile(1, "Ivan", "Petrov", "ivan", null, null, null, null);
        server.getVk().addUser(2, "Olga", "Smirnova", "olga", null, null);
        server.getVk().addUser(3, "Spam", "Bot", "spam", null, null);
        long first = server.getVk().addIncomingMessage(2, "Привет");
        server.getVk().addIncomingMessage(3, "Buy now");
        long second = server.getVk().addIncomingMessage(2, "Как дела?");
        BlackListManager.getInstance().addItem(new BlackList("Spam Bot", SocialType.VKONTAKTE, null, "3"));
        PrefTokenUtils.setVKToken(server.getVk().issueToken());
        SocialSteps.storeCard(SocialType.VKONTAKTE, "Ivan");
        MainActivity activity = SocialSteps.startApp();

        SocialSteps.pullToRefresh(activity);
        TestSupport.waitFor(() -> "1".equals(SocialSteps.text(SocialSteps.row(SocialSteps.list(activity), 0), R.id.msg_count)));
        SocialSteps.click(SocialSteps.list(activity), 0);
        ListView dialogs = SocialSteps.list(activity);
        assertEquals(1, SocialSteps.dialogCount(dialogs));
        View row = SocialSteps.row(dialogs, dialogs.getHeaderViewsCount());
        assertEquals("Olga Smirnova", SocialSteps.text(row, R.id.msgTitle));
        assertEquals("Привет Как дела?", SocialSteps.text(row, R.id.msgText));
        assertEquals("2", SocialSteps.text(row, R.id.msg_count));

        SocialSteps.reply(activity, 0, 0);
        TestSupport.waitFor(() -> SocialSteps.dialogCount(SocialSteps.list(activity)) == 0);
        assertEquals(1, server.getVk().getSent().size());
        assertEquals("user_id=2", server.getVk().getSent().get(0).getTarget());
        assertEquals(activity.getString(R.string.def_msg1), server.getVk().getSent().get(0).getText());
        assertTrue(server.getVk().isRead(first) && server.getVk().isRead(second));
        assertEquals(activity.getString(R.string.social_msg_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheCardClearsItsToken() throws Exception {
        PrefTokenUtils.setVKToken("token");
        SocialSteps.storeCard(SocialType.VKONTAKTE, "Ivan");
        MainActivity activity = SocialSteps.startApp();

        SocialSteps.deleteFirstCard(activity);
        assertFalse(PrefTokenUtils.hasVKToken());
        assertTrue(PersonalManager.getInstance().getList().isEmpty());
    }

    @Test
    public void shortenerErrorClosesTheLoadingDialog() throws Exception {
        server = SocialSteps.startServer();
        server.getVk().setProfile(1, "Ivan", "Petrov", "ivan", null, null, null, null);
        server.getShortener().setAvailable(false);
        PrefTokenUtils.setVKToken(server.getVk().issueToken());
        MainActivity activity = SocialSteps.startApp();

        SocialSteps.pickNetwork(activity, SocialSteps.VK);
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        assertEquals(activity.getString(R.string.error_other), ShadowToast.getTextOfLatestToast());
        assertNull(PersonalManager.getInstance().getItem(SocialType.VKONTAKTE));
    }

    @Test
    public void rejectedTokenIsReportedAsBadToken() throws Exception {
        server = SocialSteps.startServer();
        PrefTokenUtils.setVKToken("expired");
        MainActivity activity = SocialSteps.startApp();

        SocialSteps.pickNetwork(activity, SocialSteps.VK);
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        assertEquals(activity.getString(R.string.error_bad_token), ShadowToast.getTextOfLatestToast());
    }
}
