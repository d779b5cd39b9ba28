package ralvitor.connector.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationReplyTest.ShadowAddressGeocoder.class)
public class LocationReplyTest {

    private static final int LOCATION_ANSWER = 4;

    /** The address lookup answers one address wherever the fix is. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(address);
        }
    }

    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        SocialSteps.stopServer(server);
        TestSupport.resetSingletons();
    }

    /** Opens the VK card's unread dialog and its quick answers, with GPS on or off. */
    private MainActivity openAnswers(boolean gps) throws Exception {
        server = SocialSteps.startServer();
        server.getVk().setProfile(1, "Ivan", "Petrov", "ivan", null, null, null, null);
        server.getVk().addUser(2, "Olga", "Smirnova", "olga", null, null);
        server.getVk().addIncomingMessage(2, "Где ты?");
        PrefTokenUtils.setVKToken(server.getVk().issueToken());
        SocialSteps.storeCard(SocialType.VKONTAKTE, "Ivan");
        MainActivity activity = SocialSteps.startApp();
        locations(activity).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);

        SocialSteps.pullToRefresh(activity);
        TestSupport.waitFor(() -> "1".equals(SocialSteps.text(SocialSteps.row(SocialSteps.list(activity), 0), R.id.msg_count)));
        SocialSteps.click(SocialSteps.list(activity), 0);
        ListView list = SocialSteps.list(activity);
        SocialSteps.click(list, list.getHeaderViewsCount());
        return activity;
    }

    private static ShadowLocationManager locations(MainActivity activity) {
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void locationAnswerSendsTheAddressAndMapLinkOfTheFix() throws Exception {
        ShadowAddressGeocoder.address = new Address(Locale.US);
        ShadowAddressGeocoder.address.setAddressLine(0, "Tverskaya 1");
        ShadowAddressGeocoder.address.setAddressLine(1, "125009");
        ShadowAddressGeocoder.address.setLocality("Moscow");
        ShadowAddressGeocoder.address.setCountryName("Russia");
        MainActivity activity = openAnswers(true);

        SocialSteps.click((ListView) SocialSteps.screen(activity).getView().findViewById(R.id.answerList), LOCATION_ANSWER);
        assertEquals(activity.getString(R.string.messages_process_location),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        locations(activity).simulateLocation(fix);
        TestSupport.waitFor(() -> server.getVk().getSent().size() == 1);

        assertEquals("user_id=2", server.getVk().getSent().get(0).getTarget());
        assertEquals(activity.getString(R.string.def_msg5send, "Tverskaya 1, Moscow, Russia",
                "https://www.google.com/maps?z=12&t=m&q=loc:55.75+37.62"), server.getVk().getSent().get(0).getText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withGpsOffTheLocationAnswerOffersTheLocationSettings() throws Exception {
        MainActivity activity = openAnswers(false);

        SocialSteps.click((ListView) SocialSteps.screen(activity).getView().findViewById(R.id.answerList), LOCATION_ANSWER);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.messages_no_gps), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(10100, settings.requestCode);

        // Back from the settings with GPS on, the waiting answer asks for a fix.
        locations(activity).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.messages_process_location),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(server.getVk().getSent().isEmpty());
    }
}
