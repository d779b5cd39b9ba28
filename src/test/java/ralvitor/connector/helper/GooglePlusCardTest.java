/*
 * Tests adding a Google+ card through the add-card dialog shown when the app starts with no cards.
 * Plus.PeopleApi and GoogleApiClient are set up per test through their static setters and reset in
 * tearDown, so no person or resolution carries over. With an account and a current person, a card
 * is stored with a larger avatar and the server's short URL. Cancelling a sign-in resolution ends
 * the loading with an error toast. With no account, a no-service toast shows and nothing is
 * stored.
 */
package ralvitor.connector.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.StandInServer;

/**
 * A Google+ card added from My Cards: with the device's Google account, and without one.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusCardTest {

    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        TestSupport.stopRequests();
        TestSupport.stopServer(server);
        // Static test state is cleared so the next test starts without a person or a sign-in
        // resolution.
        Plus.PeopleApi.setCurrentPerson(null, null, null, null, null, null);
        GoogleApiClient.setResolution(null);
        TestSupport.resetSingletons();
    }

    /** Starts the app and picks Google+ in the add-card dialog that a start without cards offers. */
    private MainActivity startAndAddGooglePlusCard() throws Exception {
        // The server starts here rather than in a @Before method, so each test starts it through
        // this helper.
        server = TestSupport.startServer();
        PrefTokenUtils.saveTutorial();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(1500);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_group");
        ListView types = (ListView) dialog.getView().findViewById(R.id.cardsList);
        // Google+ is entry 3 of the dialog's list, a fixed index unlike the custom form's last
        // place.
        int google = 3;
        types.performItemClick(types.getChildAt(google), google, google);
        return activity;
    }

    @Test
    public void cardFromTheAccountShowsThePersonWithShortUrl() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        Plus.PeopleApi.setCurrentPerson("Ann Lee", "https://images.example/ann/photo.jpg?sz=50",
                "https://plus.example/+AnnLee", "Oslo", "Chef", "Cafe Nord");
        MainActivity activity = startAndAddGooglePlusCard();
        // The card is stored some time after the click, so the test polls until the list is no
        // longer empty.
        TestSupport.waitFor(() -> !PersonalManager.getInstance().getList().isEmpty());

        Profile card = PersonalManager.getInstance().getList().get(0);
        assertEquals(SocialType.GOOGLE_PLUS, card.getSocialType());
        // The avatar URL's size goes from sz=50 to sz=200.
        assertEquals("https://images.example/ann/photo.jpg?sz=200", card.getAvatar());
        assertEquals("Oslo", card.getLocation());
        assertEquals("https://plus.example/+AnnLee", card.getUrl());
        // The short URL must be the one the server's shortener made for the profile URL.
        String shortUrl = server.getShortener().getShortUrl("https://plus.example/+AnnLee");
        assertNotNull(shortUrl);
        assertEquals(shortUrl, card.getShortUrl());

        ListView list = (ListView) activity.findViewById(R.id.cardsList);
        TestSupport.idle(500);
        View row = list.getChildAt(0);
        // The row's name text is expected exactly as shown, trailing space included.
        assertEquals("Ann Lee ", ((TextView) row.findViewById(R.id.cardUserName)).getText().toString());
        // Work is built as title "at" organisation.
        assertEquals("Chef at Cafe Nord", ((TextView) row.findViewById(R.id.cardUserPosition)).getText().toString());
        // The loading dialog is closed once the card is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheSignInScreenEndsTheLoading() throws Exception {
        // With a resolution set, connecting needs a sign-in screen, which the test then cancels.
        GoogleApiClient.setResolution(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE));
        MainActivity activity = startAndAddGooglePlusCard();
        TestSupport.idle(500);
        // The loading dialog stays up while sign-in is pending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The user backs out of the sign-in screen.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(activity, shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.error_other), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAccountNoServiceIsSaidAndNothingSaved() throws Exception {
        // No account is added, so the Google+ path has no account to use.
        MainActivity activity = startAndAddGooglePlusCard();
        TestSupport.idle(500);
        assertEquals(activity.getString(R.string.error_google_no_service), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PersonalManager.getInstance().getList().isEmpty());
    }
}
