package ralvitor.connector.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jwetherell.quick_response_code.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import ralvitor.connector.DeviceListActivity;
import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.helper.GMailOauthSender;
import ralvitor.connector.model.Category;
import ralvitor.connector.model.MenuActions;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.service.BluetoothChatService;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.connector.utils.PrefUsersProfiles;
import standin.StandInServer;

/** Sharing a card of one's own by QR code, SMS, NFC, Bluetooth and e-mail, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String ANNA = "\u0410\u043d\u043d\u0430", SMITH = "\u0421\u043c\u0438\u0442";
    private final PackageManager mPm = RuntimeEnvironment.getApplication().getPackageManager();
    private final Account mAccount = new Account("jane@example.com", "com.google");
    private StandInServer mServer;
    private MailStandIn mMail;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @After
    public void tearDown() throws Exception {
        mController.pause().stop().destroy();
        System.clearProperty(GMailOauthSender.SMTP_SETTING);
        TestSupport.stopRequests();
        TestSupport.stopServer(mServer);
        if (mMail != null)
            mMail.stop();
        TestSupport.resetSingletons();
    }

    /** Starts the app, pointed at the stand-ins, with the card as the user's own; My Cards shows. */
    private void start(PersonalProfile card) throws Exception {
        mServer = TestSupport.startServer();
        PrefTokenUtils.saveTutorial();
        PersonalManager.getInstance().addItem(card);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        TestSupport.idle(1500);
        TestSupport.waitFor(() -> CategoryManager.getInstance().getCategories().size() > 0);
    }

    /** Opens the first card of My Cards and its share menu item; returns the share dialog. */
    private View openShareDialog() {
        ListView list = (ListView) mActivity.findViewById(R.id.cardsList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.idle(500);
        shadowOf(mActivity).clickMenuItem(R.id.share_card);
        TestSupport.idle(500);
        return dialog("show_share");
    }

    private View dialog(String tag) {
        Fragment dialog = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Opens the received cards and their scan item; returns the scanner's intent. */
    private Intent openScanner() {
        mActivity.showScreen(MenuActions.INBOX);
        TestSupport.idle(500);
        shadowOf(mActivity).clickMenuItem(R.id.read_card);
        return shadowOf(mActivity).getNextStartedActivityForResult().intent;
    }

    /** Runs the scanner; the user picks the picture, or backs out with null. */
    private static ActivityResult scan(Intent start, byte[] picture) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(capture.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(capture.isFinishing());
        return new ActivityResult(shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Accepts the received card; returns what the default group then holds. */
    private List<Profile> accept(String tag) {
        dialog(tag).findViewById(R.id.add_card_button).performClick();
        TestSupport.idle(500);
        return ImportedManager.getInstance().getList(PrefUsersProfiles.getDefaultGroup());
    }

    @Test
    public void qrCodeOfACardScannedFromReceivedCardsIsSavedInAGroup() throws Exception {
        start(new PersonalProfile(SocialType.NONE, ANNA, SMITH, null, "Paris", "ACME", "anna@example.com"));
        View share = openShareDialog();
        // No account, telephony or NFC: the QR code and Bluetooth only
        assertTrue(shown(share, R.id.shareQr) && shown(share, R.id.shareBluetooth));
        assertTrue(!shown(share, R.id.shareEmail) && !shown(share, R.id.shareSms) && !shown(share, R.id.shareNfc));
        share.findViewById(R.id.shareQr).performClick();
        TestSupport.idle(500);
        View qr = dialog("show_qr");
        assertEquals(ANNA + " " + SMITH, text(qr, R.id.dialog_title));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.dialog_qr)).getDrawable()).getBitmap();
        qr.findViewById(R.id.dialog_close).performClick();

        Intent start = openScanner();
        ActivityResult result = scan(start, png(code));
        shadowOf(mActivity).receiveResult(start, result.getResultCode(), result.getResultData());
        TestSupport.idle(500);
        assertEquals(ANNA + " " + SMITH, text(dialog("add_card"), R.id.cardUserName));
        List<Profile> saved = accept("add_card");
        assertEquals(1, saved.size());
        assertEquals(ANNA, saved.get(0).getFirstName());
        assertEquals(SMITH, saved.get(0).getLastName());
        assertEquals("anna@example.com", saved.get(0).getUrl());
    }

    @Test
    public void pictureWithoutACardGivesAnError() throws Exception {
        start(new PersonalProfile(SocialType.NONE, "Jane", "Doe", null, null, null, null));
        Intent start = openScanner();
        ActivityResult result = scan(start, png(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        assertEquals(-2, result.getResultCode());
        shadowOf(mActivity).receiveResult(start, result.getResultCode(), result.getResultData());
        TestSupport.idle(500);
        assertEquals(mActivity.getString(R.string.error_other), ShadowToast.getTextOfLatestToast());
        assertNull(dialog("add_card"));
    }

    @Test
    public void smsOpensWithTheCardsText() throws Exception {
        shadowOf(mPm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        PersonalProfile card = new PersonalProfile(SocialType.TWITTER, "Jane", "Doe", null, "Paris", "ACME",
                "https://twitter.com/jane");
        card.setShortUrl("http://bit.ly/jd");
        start(card);
        openShareDialog().findViewById(R.id.shareSms).performClick();
        Intent sms = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Jane Doe, ACME, Paris, http://bit.ly/jd", sms.getStringExtra("sms_body"));
    }

    @Test
    public void shareButtonsFollowTheDeviceAsTheScreenResumes() throws Exception {
        shadowOf(mPm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(mPm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        start(new PersonalProfile(SocialType.NONE, "Jane", "Doe", null, null, null, null));
        View share = openShareDialog();
        TextView nfc = (TextView) share.findViewById(R.id.shareNfc);
        ImageView bt = (ImageView) share.findViewById(R.id.shareBluetooth);
        assertTrue(shown(share, R.id.shareQr) && shown(share, R.id.shareSms) && !shown(share, R.id.shareEmail));
        assertEquals(mActivity.getString(R.string.share_nfc_turn_on), nfc.getText().toString());
        assertEquals(R.drawable.ic_nfc_off, shadowOf(nfc.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(R.drawable.ic_blue_tooth_off, shadowOf(bt.getDrawable()).getCreatedFromResId());
        // Off, each opens its settings
        nfc.performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
        bt.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());

        // The user adds an account, turns NFC and Bluetooth on and comes back
        shadowOf(AccountManager.get(mActivity)).addAccount(mAccount);
        shadowOf(NfcAdapter.getDefaultAdapter(mActivity)).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mController.pause().resume();
        TestSupport.idle(500);
        assertTrue(shown(share, R.id.shareEmail));
        assertEquals(mActivity.getString(R.string.share_nfc_active), nfc.getText().toString());
        assertEquals(R.drawable.ic_nfc_on, shadowOf(nfc.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(R.drawable.ic_blue_tooth_on, shadowOf(bt.getDrawable()).getCreatedFromResId());
        nfc.performClick();
        assertEquals(mActivity.getString(R.string.nfc_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardSentByNfcArrivesAsAddCardDialogAndIsSaved() throws Exception {
        shadowOf(mPm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        start(new PersonalProfile(SocialType.TWITTER, "Jane", "Doe", null, "Paris", "ACME", "https://twitter.com/jane"));
        openShareDialog();
        NdefMessage message = shadowOf(NfcAdapter.getDefaultAdapter(mActivity)).getNdefPushMessageCallback()
                .createNdefMessage(null);
        Intent received = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setType(message.getRecords()[0].toMimeType())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        // The manifest hands a message of this type to the app
        assertEquals(MainActivity.class.getName(), mPm.queryIntentActivities(received, 0).get(0).activityInfo.name);

        // It arrives while the received cards show
        mActivity.showScreen(MenuActions.INBOX);
        TestSupport.idle(500);
        mController.newIntent(received);
        TestSupport.idle(500);
        assertEquals("Jane Doe", text(dialog("received_card"), R.id.cardUserName));
        List<Profile> saved = accept("received_card");
        assertEquals(1, saved.size());
        assertEquals("Doe", saved.get(0).getLastName());
        assertEquals("https://twitter.com/jane", saved.get(0).getUrl());
        // and the count of its group there follows
        ListView groups = (ListView) mActivity.findViewById(R.id.cardsList);
        for (int i = 0; i < groups.getChildCount(); i++)
            if (((Category) groups.getChildAt(i).getTag()).getKey() == PrefUsersProfiles.getDefaultGroup())
                assertEquals("(1)", text(groups.getChildAt(i), R.id.groupCount));

        // A message that the foreground dispatch's filter takes comes to this app alone
        shadowOf(NfcAdapter.getDefaultAdapter(mActivity)).getIntent().send(mActivity, 0, new Intent(
                NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message}));
        TestSupport.idle(500);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(mActivity.getPackageName(), sent.get(sent.size() - 1).getPackage());
        assertEquals("Jane Doe", text(dialog("received_card"), R.id.cardUserName));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void swipeLeft(ListView list, View row) {
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
        TestSupport.idle(500);
    }

    @Test
    public void longCardSentByBluetoothFromTheSharePanelArrivesWholeAndIsSaved() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice peer = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bt).setBondedDevices(Collections.singleton(peer));
        StringBuilder work = new StringBuilder("Engineer");
        while (work.length() < 6000)
            work.append(", engineer ").append(work.length());
        start(new PersonalProfile(SocialType.NONE, "Jane", "Doe", null, "Paris", work.toString(), "jane@example.com"));
        BluetoothChatService service = (BluetoothChatService) field(mActivity.getShareHelper(), "mChatService");
        assertEquals(BluetoothChatService.STATE_LISTEN, service.getState());

        // The user swipes the card's share panel open, taps Bluetooth and picks the paired phone
        ListView list = (ListView) mActivity.findViewById(R.id.cardsList);
        swipeLeft(list, list.getChildAt(0));
        assertTrue(shown(list.getChildAt(0), R.id.card_menu));
        list.getChildAt(0).findViewById(R.id.shareBluetooth).performClick();
        TestSupport.idle(500);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView found = (ListView) devices.getSupportFragmentManager().findFragmentByTag("bt_devices")
                .getView().findViewById(R.id.dialog_deviceList);
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertTrue(devices.isFinishing());
        shadowOf(mActivity).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        TestSupport.waitFor(() -> service.getState() == BluetoothChatService.STATE_CONNECTED);
        BluetoothSocket out = (BluetoothSocket) field(field(service, "mConnectedThread"), "mmSocket");
        DataInputStream sent = new DataInputStream(shadowOf(out).getOutputStreamSink());
        TestSupport.waitFor(() -> sent.available() > 0);
        byte[] card = new byte[sent.readInt()];
        sent.readFully(card);

        // The phone hangs up; the service listens again and the card comes in, in pieces
        shadowOf(out).getInputStreamFeeder().close();
        TestSupport.waitFor(() -> service.getState() == BluetoothChatService.STATE_LISTEN
                && field(service, "mAcceptThread") != null);
        BluetoothServerSocket server = (BluetoothServerSocket) field(field(service, "mAcceptThread"), "mmServerSocket");
        BluetoothSocket in = shadowOf(server).deviceConnected(peer);
        TestSupport.waitFor(() -> service.getState() == BluetoothChatService.STATE_CONNECTED);
        DataOutputStream feed = new DataOutputStream(shadowOf(in).getInputStreamFeeder());
        feed.writeInt(card.length);
        for (int i = 0; i < card.length; i += 1000) {
            feed.write(card, i, Math.min(1000, card.length - i));
            feed.flush();
            TestSupport.idle(100);
        }
        TestSupport.waitFor(() -> dialog("received_card") != null);
        assertEquals("Jane Doe", text(dialog("received_card"), R.id.cardUserName));
        assertEquals(work.toString(), text(dialog("received_card"), R.id.cardUserPosition));
        assertEquals(work.toString(), accept("received_card").get(0).getWork());
    }

    /** With the mail stand-in and a Google account, opens the card's e-mail dialog. */
    private View openEmailDialog(PersonalProfile card) throws Exception {
        mMail = MailStandIn.start();
        System.setProperty(GMailOauthSender.SMTP_SETTING, mMail.getAddress());
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(am).addAccount(mAccount);
        am.setAuthToken(mAccount, "oauth2:https://mail.google.com/", "token-1");
        start(card);
        openShareDialog().findViewById(R.id.shareEmail).performClick();
        TestSupport.idle(500);
        return dialog("send_mail");
    }

    @Test
    public void cardEmailedWithAnAccountArrivesAtTheMailServer() throws Exception {
        EditText address = (EditText) openEmailDialog(new PersonalProfile(SocialType.TWITTER, "Jane", "Doe", null,
                "Paris", "ACME", "https://twitter.com/jane")).findViewById(R.id.email);
        address.setText("bob@example.org");
        // The keyboard's Go key sends as the button does
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        TestSupport.waitFor(() -> mActivity.getString(R.string.msg_mail_send).equals(ShadowToast.getTextOfLatestToast()));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.msg_email_sending), shadowOf(progress).getMessage().toString());
        assertTrue(!progress.isShowing());

        assertEquals(1, mMail.getLetters().size());
        MailStandIn.Letter letter = mMail.getLetters().get(0);
        assertEquals("bob@example.org", letter.to);
        assertEquals("jane@example.com", letter.from);
        assertEquals("user=jane@example.com\u0001auth=Bearer token-1\u0001\u0001", letter.login);
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(letter.data));
        assertEquals("Jane Doe " + mActivity.getString(R.string.mail_shared) + " "
                + mActivity.getString(R.string.mail_social_twitter), message.getSubject());
        String body = (String) ((Multipart) message.getContent()).getBodyPart(0).getContent();
        assertTrue(body, body.startsWith("Jane Doe\n" + mActivity.getString(R.string.mail_letter_work, "ACME") + "\n"
                + mActivity.getString(R.string.mail_letter_location, "Paris") + "\n"));
    }

    @Test
    public void wrongAddressIsRefusedAndNoAccountGivesAnError() throws Exception {
        View email = openEmailDialog(new PersonalProfile(SocialType.NONE, "Jane", "Doe", null, null, null, null));
        EditText address = (EditText) email.findViewById(R.id.email);
        View send = email.findViewById(R.id.add_card_button);
        send.performClick();
        assertEquals(mActivity.getString(R.string.mail_no_address), ShadowToast.getTextOfLatestToast());
        address.setText("bob@example");
        send.performClick();
        assertEquals(mActivity.getString(R.string.mail_no_valid_address), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog("send_mail") != null);

        // The account is gone by the time the user sends
        AccountManager.get(mActivity).removeAccountExplicitly(mAccount);
        address.setText("bob@example.org");
        send.performClick();
        TestSupport.waitFor(() -> mActivity.getString(R.string.error_google_no_service)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mMail.getLetters().isEmpty());
    }
}
