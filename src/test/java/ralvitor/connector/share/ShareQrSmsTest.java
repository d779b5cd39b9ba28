package ralvitor.connector.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralvitor.connector.share.ShareSteps.assertVisible;
import static ralvitor.connector.share.ShareSteps.dialog;
import static ralvitor.connector.share.ShareSteps.text;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jwetherell.quick_response_code.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.model.MenuActions;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.qr.QRCodeEncoder;
import ralvitor.connector.utils.PrefUsersProfiles;

@RunWith(RobolectricTestRunner.class)
public class ShareQrSmsTest {

    @After
    public void tearDown() throws Exception {
        ShareSteps.stop();
        TestSupport.resetSingletons();
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the scanner the app started; the user picks the picture (or backs out with null). */
    private static Instrumentation.ActivityResult scan(Intent start, byte[] picture) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(capture.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
        shadowOf(capture).receiveResult(pick, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(uri));
        assertTrue(capture.isFinishing());
        return new Instrumentation.ActivityResult(shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Opens the received cards and their scan menu item; returns the scanner's intent. */
    private static Intent openScanner(MainActivity activity) {
        activity.showScreen(MenuActions.INBOX);
        TestSupport.idle(500);
        shadowOf(activity).clickMenuItem(R.id.read_card);
        Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), start.getComponent().getClassName());
        return start;
    }

    @Test
    public void qrCodeOfACardScannedFromReceivedCardsIsSavedInAGroup() throws Exception {
        MainActivity activity = ShareSteps.start(new PersonalProfile(SocialType.NONE, "\u0410\u043d\u043d\u0430",
                "\u0421\u043c\u0438\u0442", null, "Paris", "ACME", "anna@example.com")).get();
        View share = ShareSteps.openShareDialog(activity);
        // A device without an account, telephony or NFC offers the QR code and Bluetooth only
        assertVisible(share, R.id.shareQr, true);
        assertVisible(share, R.id.shareEmail, false);
        assertVisible(share, R.id.shareSms, false);
        assertVisible(share, R.id.shareNfc, false);
        share.findViewById(R.id.shareQr).performClick();
        TestSupport.idle(500);

        View qr = dialog(activity, "show_qr").getView();
        assertEquals("\u0410\u043d\u043d\u0430 \u0421\u043c\u0438\u0442", text(qr, R.id.dialog_title));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.dialog_qr)).getDrawable()).getBitmap();
        qr.findViewById(R.id.dialog_close).performClick();

        Intent start = openScanner(activity);
        Instrumentation.ActivityResult result = scan(start, png(code));
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(activity).receiveResult(start, result.getResultCode(), result.getResultData());
        TestSupport.idle(500);

        View add = dialog(activity, "add_card").getView();
        assertEquals("\u0410\u043d\u043d\u0430 \u0421\u043c\u0438\u0442", text(add, R.id.cardUserName));
        assertEquals("ACME", text(add, R.id.cardUserPosition));
        add.findViewById(R.id.add_card_button).performClick();
        TestSupport.idle(500);

        List<Profile> saved = ImportedManager.getInstance().getList(PrefUsersProfiles.getDefaultGroup());
        assertEquals(1, saved.size());
        assertEquals("\u0410\u043d\u043d\u0430", saved.get(0).getFirstName());
        assertEquals("\u0421\u043c\u0438\u0442", saved.get(0).getLastName());
        assertEquals("anna@example.com", saved.get(0).getUrl());
    }

    @Test
    public void pictureWithoutACardGivesAnErrorAndBackingOutNothing() throws Exception {
        MainActivity activity = ShareSteps.start(new PersonalProfile(SocialType.NONE, "Jane", "Doe",
                null, null, null, null)).get();
        Intent start = openScanner(activity);
        Instrumentation.ActivityResult result = scan(start, png(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        assertEquals(-2, result.getResultCode());
        shadowOf(activity).receiveResult(start, result.getResultCode(), result.getResultData());
        TestSupport.idle(500);
        assertEquals(activity.getString(R.string.error_other), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "add_card"));

        // A code that holds no vCard is no card either
        Bitmap text = new QRCodeEncoder("just some text", null, "TEXT_TYPE", "QR_CODE", 300).encodeAsBitmap();
        assertEquals(-2, scan(start, png(text)).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, scan(start, null).getResultCode());
    }

    @Test
    public void smsOpensWithTheCardsText() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        PersonalProfile card = new PersonalProfile(SocialType.TWITTER, "Jane", "Doe", null, "Paris", "ACME",
                "https://twitter.com/jane");
        card.setShortUrl("http://bit.ly/jd");
        MainActivity activity = ShareSteps.start(card).get();
        ShareSteps.openShareDialog(activity).findViewById(R.id.shareSms).performClick();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Jane Doe, ACME, Paris, http://bit.ly/jd", sms.getStringExtra("sms_body"));
    }

    private static int drawableId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void shareButtonsFollowTheDeviceAsTheScreenResumes() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<MainActivity> controller = ShareSteps.start(new PersonalProfile(SocialType.NONE,
                "Jane", "Doe", null, null, null, null));
        MainActivity activity = controller.get();
        View share = ShareSteps.openShareDialog(activity);
        assertVisible(share, R.id.shareQr, true);
        assertVisible(share, R.id.shareEmail, false);
        assertVisible(share, R.id.shareSms, true);
        TextView nfc = (TextView) share.findViewById(R.id.shareNfc);
        ImageView bt = (ImageView) share.findViewById(R.id.shareBluetooth);
        assertEquals(View.VISIBLE, nfc.getVisibility());
        assertEquals(activity.getString(R.string.share_nfc_turn_on), nfc.getText().toString());
        assertEquals(R.drawable.ic_nfc_off, drawableId(nfc.getCompoundDrawables()[1]));
        assertEquals(View.VISIBLE, bt.getVisibility());
        assertEquals(R.drawable.ic_blue_tooth_off, drawableId(bt.getDrawable()));
        // Off, each opens its settings and the dialog stays
        nfc.performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        bt.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The user adds an account and turns NFC and Bluetooth on, then comes back
        shadowOf(AccountManager.get(activity)).addAccount(new Account("jane@example.com", "com.google"));
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller.pause().resume();
        TestSupport.idle(500);
        assertVisible(share, R.id.shareEmail, true);
        assertEquals(activity.getString(R.string.share_nfc_active), nfc.getText().toString());
        assertEquals(R.drawable.ic_nfc_on, drawableId(nfc.getCompoundDrawables()[1]));
        assertEquals(R.drawable.ic_blue_tooth_on, drawableId(bt.getDrawable()));
        nfc.performClick();
        assertEquals(activity.getString(R.string.nfc_hint), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
