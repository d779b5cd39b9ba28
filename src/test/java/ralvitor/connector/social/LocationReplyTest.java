/*
 * Drives the location quick answer from start to end. With GPS off, picking the answer shows a
 * no-GPS prompt, and its positive button starts the location settings for a result. When that
 * result returns with GPS on, a progress dialog waits for a fix. The simulated fix then becomes an
 * address, through the Geocoder shadow, plus a map link, sent as one VK message. @Config installs
 * that shadow, so the lookup returns whatever address the test stored in its static field.
 */
package ralvitor.connector.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralvitor.connector.TestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationReplyTest.ShadowAddressGeocoder.class)
public class LocationReplyTest extends SocialSteps {

    /**
     * Position of the location answer in the answer list that pickAnswer clicks.
     */
    private static final int LOCATION_ANSWER = 4;

    /** The address lookup answers one address wherever the fix is. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        /**
         * Static, so the test can set it before the app runs the lookup.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and always returns this one address.
            return Collections.singletonList(address);
        }
    }

    @Test
    public void locationAnswerOffersGpsSettingsThenSendsTheAddressAndMapLinkOfTheFix() throws Exception {
        ShadowAddressGeocoder.address = new Address(Locale.US);
        ShadowAddressGeocoder.address.setAddressLine(0, "Tverskaya 1");
        ShadowAddressGeocoder.address.setAddressLine(1, "125009");
        ShadowAddressGeocoder.address.setLocality("Moscow");
        ShadowAddressGeocoder.address.setCountryName("Russia");
        vkCardWithMessages("Где ты?");
        storeCard(SocialType.VKONTAKTE, "Ivan");
        MainActivity activity = startApp();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // GPS is switched off before the answer is picked, so the app takes the prompt path
        // instead of asking for a fix.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        pullToRefresh(activity);
        waitFor(() -> "1".equals(badge(activity)));
        click(list(activity), 0);
        // Opening the first dialog brings up its quick answers, which pickAnswer needs.
        openDialog(activity, 0);

        pickAnswer(activity, LOCATION_ANSWER);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.messages_no_gps), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work run so the started settings activity is recorded before it
        // is read.
        TestSupport.idle(100);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(MainActivity.LOCATION_SETTINGS_REQUEST, settings.requestCode);

        // Back from the settings with GPS on, the waiting answer asks for a fix and sends it.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result code is RESULT_CANCELED, yet the flow goes on to request a fix. What lets it
        // continue is that GPS is now on.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.messages_process_location), shadowOf(progress).getMessage().toString());
        // Nothing is sent while the app is still waiting for a fix.
        assertTrue(server.getVk().getSent().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        locations.simulateLocation(fix);
        waitFor(() -> server.getVk().getSent().size() == 1);
        // The reply goes to user 2, the sender of the incoming message.
        assertEquals("user_id=2", server.getVk().getSent().get(0).getTarget());
        // The link puts the fix's latitude and longitude after "loc:", joined by "+", as in
        // 55.75+37.62, with zoom 12 and map type m.
        assertEquals(activity.getString(R.string.def_msg5send, "Tverskaya 1, Moscow, Russia",
                "https://www.google.com/maps?z=12&t=m&q=loc:55.75+37.62"), server.getVk().getSent().get(0).getText());
        // The progress dialog is dismissed once the message has gone out.
        assertFalse(progress.isShowing());
    }
}
