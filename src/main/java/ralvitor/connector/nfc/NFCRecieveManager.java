/*
 * Receives a string over NFC, hands it to an OnResult callback and reports a missing adapter
 * through OnError. The constructor fetches the default adapter and at once processes the launching
 * intent if it is an NDEF-discovered one. newIntent handles intents that arrive later,
 * startManager registers a broadcast receiver and enables foreground dispatch, and stopManager
 * undoes both. Every path ends in processIntent, which takes the payload of the first record of
 * the first NDEF message.
 */
package ralvitor.connector.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Parcelable;

public class NFCRecieveManager {

    private NfcAdapter mNfcAdapter;
    private Activity mActivity;
    private OnError mOnError;
    private OnResult mOnResult;

    private BroadcastReceiver mReceiver;

    /**
     * The callbacks are stored before the launching intent is processed, so a result found there
     * already reaches them; the error callback fires only after that check.
     */
    public NFCRecieveManager(Activity activity, OnResult result, OnError error){
        mActivity = activity;
        mOnError = error;
        mOnResult = result;

        NfcManager nfcManager = (NfcManager)activity.getSystemService(Context.NFC_SERVICE);

        if ( nfcManager != null){
            mNfcAdapter = nfcManager.getDefaultAdapter();
        }

        // Null action is tested first, and any action other than NDEF-discovered skips processing.
        if (activity.getIntent().getAction() != null &&
                activity.getIntent().getAction().equals((NfcAdapter.ACTION_NDEF_DISCOVERED)) ){
            processIntent(activity.getIntent());
        }

        if (mNfcAdapter == null) {
            onNFCError();
        }
    }


    /**
     * Null callbacks are allowed; results and errors are then dropped.
     */
    protected void onStringRecieve (String nfcString){
        if (mOnResult != null) {
            mOnResult.onResult(nfcString);
        }
    }

    protected void onNFCError (){
        if (mOnError != null) {
            mOnError.onError();
        }
    }

    /**
     * Parses the NDEF message from the intent and passes its payload on as a string
     */
    private void processIntent(Intent intent) {
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Returns quietly unless the extra holds at least one NdefMessage at index 0; any later
        // messages are ignored.
        if (rawMsgs == null || rawMsgs.length == 0 || !(rawMsgs[0] instanceof NdefMessage)) {
            return;
        }
        // only one message sent during the beam
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        NdefRecord[] records = msg.getRecords();
        if (records == null || records.length == 0 || records[0] == null
                || records[0].getPayload() == null) {
            return;
        }
        // record 0 contains the MIME type, record 1 is the AAR, if present
        onStringRecieve( new String(records[0].getPayload()));
    }

    /**
     * Call once for each stopManager call; a second call replaces mReceiver while the earlier
     * receiver stays registered.
     */
    public void startManager(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                processIntent(intent);
            }
        } ;

        // Only this app holds the signature permission, so no other app can hand in a message.
        mActivity.registerReceiver(mReceiver,intentFilter, "ralvitor.connector.permission.NDEF_DISCOVERED", null);

        if ( mNfcAdapter != null){
            // The pending intent is limited to this app's package and uses request code 0 with
            // FLAG_UPDATE_CURRENT, so an existing one is updated; dispatch is filtered to the
            // NDEF-discovered action.
            PendingIntent pendingNfcIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent().setPackage(mActivity.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            mNfcAdapter.enableForegroundDispatch(mActivity, pendingNfcIntent, new IntentFilter[]{intentFilter}, null);
        }
    }

    /**
     * Undoes startManager; each step is skipped when its setup never happened.
     */
    public void stopManager(){
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(mActivity);
        }

        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Null intents, null actions and any action other than NDEF-discovered are ignored.
     */
    public void newIntent(Intent intent){
        // Check to see that the Activity started due to an Android Beam
        if (intent != null) {
            if (intent.getAction() != null) {
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                    processIntent(intent);
                }
            }
        }

    }
}
