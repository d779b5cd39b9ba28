package ralvitor.connector.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralvitor.connector.share.ShareSteps.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.helper.GMailOauthSender;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.SocialType;

@RunWith(RobolectricTestRunner.class)
public class EmailCardTest {

    private MailStandIn mMail;
    private Account mAccount = new Account("jane@example.com", "com.google");

    @Before
    public void setUp() {
        mMail = MailStandIn.start();
        System.setProperty(GMailOauthSender.SMTP_SETTING, mMail.getAddress());
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(am).addAccount(mAccount);
        am.setAuthToken(mAccount, "oauth2:https://mail.google.com/", "token-1");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(GMailOauthSender.SMTP_SETTING);
        mMail.stop();
        ShareSteps.stop();
        TestSupport.resetSingletons();
    }

    /** Opens the e-mail dialog from the card's share dialog; returns its view. */
    private static View openEmailDialog(MainActivity activity) {
        ShareSteps.openShareDialog(activity).findViewById(R.id.shareEmail).performClick();
        TestSupport.idle(500);
        return dialog(activity, "send_mail").getView();
    }

    @Test
    public void cardEmailedWithAnAccountArrivesAtTheMailServer() throws Exception {
        MainActivity activity = ShareSteps.start(new PersonalProfile(SocialType.TWITTER, "Jane", "Doe", null,
                "Paris", "ACME", "https://twitter.com/jane")).get();
        EditText address = (EditText) openEmailDialog(activity).findViewById(R.id.email);
        address.setText("bob@example.org");
        // The keyboard's Go key sends as the button does
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        TestSupport.waitFor(() -> activity.getString(R.string.msg_mail_send).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, mMail.getLetters().size());
        MailStandIn.Letter letter = mMail.getLetters().get(0);
        assertEquals("bob@example.org", letter.to);
        assertEquals("jane@example.com", letter.from);
        assertEquals("user=jane@example.com\u0001auth=Bearer token-1\u0001\u0001", letter.login);
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(letter.data));
        assertEquals("Jane Doe " + activity.getString(R.string.mail_shared) + " "
                + activity.getString(R.string.mail_social_twitter), message.getSubject());
        String body = (String) ((Multipart) message.getContent()).getBodyPart(0).getContent();
        assertTrue(body, body.startsWith("Jane Doe\n"));
        for (String line : new String[]{activity.getString(R.string.mail_letter_work, "ACME"),
                activity.getString(R.string.mail_letter_location, "Paris"),
                activity.getString(R.string.mail_letter_contact, "https://twitter.com/jane")})
            assertTrue(body, body.contains(line + "\n"));
    }

    @Test
    public void wrongAddressIsRefusedAndNoAccountGivesAnError() throws Exception {
        MainActivity activity = ShareSteps.start(new PersonalProfile(SocialType.NONE, "Jane", "Doe", null,
                null, null, null)).get();
        View email = openEmailDialog(activity);
        EditText address = (EditText) email.findViewById(R.id.email);
        View send = email.findViewById(R.id.add_card_button);
        send.performClick();
        assertEquals(activity.getString(R.string.mail_no_address), ShadowToast.getTextOfLatestToast());
        address.setText("bob@example");
        send.performClick();
        assertEquals(activity.getString(R.string.mail_no_valid_address), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(activity, "send_mail"));

        // The account is gone by the time the user sends
        AccountManager.get(activity).removeAccountExplicitly(mAccount);
        address.setText("bob@example.org");
        send.performClick();
        TestSupport.waitFor(() -> activity.getString(R.string.error_google_no_service)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mMail.getLetters().isEmpty());
    }
}
