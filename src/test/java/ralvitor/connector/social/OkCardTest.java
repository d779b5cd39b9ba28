package ralvitor.connector.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.api.OkApi;
import ralvitor.connector.auth.AuthOkActivity;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OkCardTest {

    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        SocialSteps.stopServer(server);
        TestSupport.resetSingletons();
    }

    private void peopleAndMessages() {
        server.getOk().setUser(100, "Анна", "Иванова", "http://img/anna.jpg", "Москва", "Россия");
        server.getOk().addFriend(200, "Пётр", "Сидоров", "http://img/petr.jpg");
        server.getOk().addIncomingMessage(200, "Привет");
        server.getOk().addIncomingMessage(200, "Ты где?");
    }

    @Test
    public void addOkCardSignsInAndShowsUnreadMessages() throws Exception {
        server = SocialSteps.startServer();
        peopleAndMessages();
        MainActivity activity = SocialSteps.startApp();

        SocialSteps.pickNetwork(activity, SocialSteps.OK);
        SocialSteps.signInOnWebView(activity, AuthOkActivity.class);
        TestSupport.waitFor(() -> PersonalManager.getInstance().getItem(SocialType.ODNOKLASSNIKI) != null);
        Profile card = PersonalManager.getInstance().getItem(SocialType.ODNOKLASSNIKI);
        assertEquals("Анна Иванова", card.getFullName());
        assertEquals("Москва Россия", card.getLocation());
        assertEquals("http://img/anna.jpg", card.getAvatar());
        assertEquals(server.getShortener().getShortUrl("https://ok.ru/profile/100"), card.getShortUrl());

        TestSupport.waitFor(() -> "1".equals(SocialSteps.text(SocialSteps.row(SocialSteps.list(activity), 0), R.id.msg_count)));
        SocialSteps.click(SocialSteps.list(activity), 0);
        ListView dialogs = SocialSteps.list(activity);
        assertEquals(1, SocialSteps.dialogCount(dialogs));
        View row = SocialSteps.row(dialogs, dialogs.getHeaderViewsCount());
        assertEquals("Пётр Сидоров", SocialSteps.text(row, R.id.msgTitle));
        assertEquals("Привет Ты где?", SocialSteps.text(row, R.id.msgText));
        assertEquals("2", SocialSteps.text(row, R.id.msg_count));
    }

    @Test
    public void quickReplyGoesOutAndMarksTheDialogRead() throws Exception {
        server = SocialSteps.startServer();
        peopleAndMessages();
        PrefTokenUtils.setOKToken(signedInToken());
        SocialSteps.storeCard(SocialType.ODNOKLASSNIKI, "Анна");
        MainActivity activity = SocialSteps.startApp();

        SocialSteps.pullToRefresh(activity);
        TestSupport.waitFor(() -> "1".equals(SocialSteps.text(SocialSteps.row(SocialSteps.list(activity), 0), R.id.msg_count)));
        SocialSteps.click(SocialSteps.list(activity), 0);
        SocialSteps.reply(activity, 0, 1);
        TestSupport.waitFor(() -> SocialSteps.dialogCount(SocialSteps.list(activity)) == 0);
        assertEquals(Collections.singletonList(activity.getString(R.string.def_msg2)), server.getOk().getSentMessages(200));
        assertEquals(Collections.singletonList(200L), server.getOk().getMarkedRead());
        assertEquals(0, server.getOk().getUnreadCount(200));
    }

    @Test
    public void deletingTheCardForgetsTheToken() throws Exception {
        PrefTokenUtils.setOKToken("token");
        SocialSteps.storeCard(SocialType.ODNOKLASSNIKI, "Анна");
        MainActivity activity = SocialSteps.startApp();

        SocialSteps.deleteFirstCard(activity);
        assertFalse(PrefTokenUtils.hasOKToken());
        assertTrue(PersonalManager.getInstance().getList().isEmpty());
    }

    /** A token the network issued to this user at an earlier sign-in. */
    private static String signedInToken() throws Exception {
        String location = SocialSteps.redirect(OkApi.getAuthUrl());
        return location.substring(location.indexOf("access_token=") + 13, location.indexOf('&'));
    }
}
