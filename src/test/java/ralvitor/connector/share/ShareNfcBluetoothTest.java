package ralvitor.connector.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralvitor.connector.share.ShareSteps.assertVisible;
import static ralvitor.connector.share.ShareSteps.dialog;
import static ralvitor.connector.share.ShareSteps.text;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import ralvitor.connector.DeviceListActivity;
import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.dialog.AddCardDialog;
import ralvitor.connector.model.Category;
import ralvitor.connector.model.MenuActions;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.service.BluetoothChatService;
import ralvitor.connector.utils.PrefUsersProfiles;

@RunWith(RobolectricTestRunner.class)
public class ShareNfcBluetoothTest {

    @After
    public void tearDown() throws Exception {
        ShareSteps.stop();
        TestSupport.resetSingletons();
    }

    /** Accepts the received card and returns what the default group then holds. */
    private static List<Profile> acceptReceivedCard(MainActivity activity) {
        dialog(activity, "received_card").getView().findViewById(R.id.add_card_button).performClick();
        TestSupport.idle(500);
        return ImportedManager.getInstance().getList(PrefUsersProfiles.getDefaultGroup());
    }

    @Test
    public void cardSentByNfcArrivesAsAddCardDialogAndIsSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<MainActivity> controller = ShareSteps.start(new PersonalProfile(SocialType.TWITTER,
                "Jane", "Doe", null, "Paris", "ACME", "https://twitter.com/jane"));
        MainActivity activity = controller.get();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(adapter).setEnabled(true);
        // My Cards with no share panel open has no card to send
        assertEquals(0, shadowOf(adapter).getNdefPushMessageCallback().createNdefMessage(null)
                .getRecords()[0].getPayload().length);

        ShareSteps.openShareDialog(activity);
        NdefMessage message = shadowOf(adapter).getNdefPushMessageCallback().createNdefMessage(null);
        NdefRecord record = message.getRecords()[0];
        Intent received = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(record.toMimeType())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        // The manifest hands a message of this type to the app
        assertEquals(MainActivity.class.getName(), activity.getPackageManager()
                .queryIntentActivities(received, 0).get(0).activityInfo.name);

        // It arrives while the received cards show
        activity.showScreen(MenuActions.INBOX);
        TestSupport.idle(500);
        controller.newIntent(received);
        TestSupport.idle(500);
        assertEquals("Jane Doe", text(dialog(activity, "received_card").getView(), R.id.cardUserName));
        List<Profile> saved = acceptReceivedCard(activity);
        assertEquals(1, saved.size());
        assertEquals("Doe", saved.get(0).getLastName());
        assertEquals("https://twitter.com/jane", saved.get(0).getUrl());
        // and its group's count on screen follows
        ListView groups = (ListView) activity.findViewById(R.id.cardsList);
        for (int i = 0; i < groups.getChildCount(); i++) {
            View row = groups.getChildAt(i);
            if (((Category) row.getTag()).getKey() == PrefUsersProfiles.getDefaultGroup())
                assertEquals("(1)", text(row, R.id.groupCount));
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void swipeLeft(ListView list, View row) {
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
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
        ActivityController<MainActivity> controller = ShareSteps.start(new PersonalProfile(SocialType.NONE,
                "Jane", "Doe", null, "Paris", work.toString(), "jane@example.com"));
        MainActivity activity = controller.get();
        final BluetoothChatService service = (BluetoothChatService) field(activity.getShareHelper(), "mChatService");
        assertEquals(BluetoothChatService.STATE_LISTEN, service.getState());

        // The user swipes the card open and taps Bluetooth, then picks the paired phone
        ListView list = (ListView) activity.findViewById(R.id.cardsList);
        swipeLeft(list, list.getChildAt(0));
        assertVisible(list.getChildAt(0), R.id.card_menu, true);
        list.getChildAt(0).findViewById(R.id.shareBluetooth).performClick();
        TestSupport.idle(500);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView found = (ListView) devices.getSupportFragmentManager().findFragmentByTag("bt_devices")
                .getView().findViewById(R.id.dialog_deviceList);
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertTrue(devices.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        TestSupport.waitFor(() -> service.getState() == BluetoothChatService.STATE_CONNECTED);
        TestSupport.idle(500);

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
        TestSupport.waitFor(() -> dialog(activity, "received_card") != null);
        TestSupport.idle(500);
        int dialogs = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            dialogs += fragment instanceof AddCardDialog ? 1 : 0;
        assertEquals(1, dialogs);
        View add = dialog(activity, "received_card").getView();
        assertEquals("Jane Doe", text(add, R.id.cardUserName));
        assertEquals(work.toString(), text(add, R.id.cardUserPosition));
        List<Profile> saved = acceptReceivedCard(activity);
        assertEquals(1, saved.size());
        assertEquals(work.toString(), saved.get(0).getWork());
        controller.pause().stop().destroy();
    }
}
