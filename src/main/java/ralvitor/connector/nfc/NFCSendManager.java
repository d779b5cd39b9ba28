/*
 * Pushes a string to another NFC device as a single MIME-typed NDEF record. On Ice Cream Sandwich
 * or later, the constructor registers a callback that builds the message on demand. startManager
 * also enables foreground push with a message built right away, and stopManager disables that
 * push. createMessage asks the activity for fresh text whenever the activity implements
 * IGetSendNFCMessage, so the text can change between pushes.
 */
package ralvitor.connector.nfc;

import android.app.Activity;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.NfcManager;
import android.os.Build;

import java.nio.charset.Charset;

public class NFCSendManager {

    private Activity mActivity;
    private NfcAdapter mNfcAdapter;
    private OnError mOnError;
    private String mMessage;
    private String mMimeType;

    public NFCSendManager(Activity activity, String message, String mimeType, OnError error){
        mActivity = activity;
        mOnError = error;
        mMessage = message;
        mMimeType = mimeType;

        NfcManager nfcManager = (NfcManager)activity.getSystemService(Context.NFC_SERVICE);
        mNfcAdapter = nfcManager.getDefaultAdapter();


        // A missing adapter is reported to OnError at once, and startManager and stopManager then
        // do nothing.
        if (mNfcAdapter == null) {
            onNFCError();
        } else {
            if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mNfcAdapter.setNdefPushMessageCallback(new NfcAdapter.CreateNdefMessageCallback() {
                    public NdefMessage createNdefMessage(NfcEvent event) {
                       return createMessage();
                    }

                }, mActivity);
            }
        }
    }

    protected void onNFCError (){
        if (mOnError != null) {
            mOnError.onError();
        }
    }

    public void startManager(){
        if ( mNfcAdapter != null) {
            mNfcAdapter.enableForegroundNdefPush(mActivity, createMessage());
        }
    }

    public void stopManager(){
        if ( mNfcAdapter != null) {
            mNfcAdapter.disableForegroundNdefPush(mActivity);
        }
    }

    public NdefMessage createMessage() {

        if (mActivity != null) {
            if (mActivity instanceof IGetSendNFCMessage) {
                // The activity's text overwrites the stored message on each call, so the
                // constructor's message is used only when the activity does not implement the
                // interface.
                mMessage = ((IGetSendNFCMessage)mActivity).getNfcMessage();
            }
        }

        // Null text becomes an empty payload instead of failing at getBytes.
        if (mMessage == null) {
            mMessage = "";
        }

        // The payload is encoded with the platform default charset, and the message holds exactly
        // one record.
        NdefMessage msg = new NdefMessage(new NdefRecord[] {
                createMimeRecord(
                        mMimeType, mMessage.getBytes()
                )
        });

        return msg;
    }


    public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
        // The MIME type is encoded as US-ASCII, and the record gets an empty id.
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));

        NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,mimeBytes, new byte[0], payload);

        return mimeRecord;
    }

    /**
     * Implemented by the activity to supply the text at the moment a message is built.
     */
    public interface IGetSendNFCMessage {
        String getNfcMessage();
    }
}
