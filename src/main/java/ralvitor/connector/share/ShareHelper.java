/*
 * Carries out share actions for a profile card on behalf of MainActivity over Bluetooth, NFC, QR
 * code, email and SMS. Bluetooth runs from startBTshare to DeviceListActivity, then through
 * onActivityResult to connectDevice. BluetoothChatService then reports to mHandler, which writes
 * the saved card once on connect and opens a dialog for any card received. Email goes through
 * EmailCardDialog and an OAuth2 token request, whose OnTokenAcquired callback builds and sends the
 * mail. Progress, errors and success come back through emailListener, posted onto mHandler. The
 * host must forward onActivityResult, onResume and onDestroy.
 */
package ralvitor.connector.share;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.Serializable;

import ralvitor.connector.DeviceListActivity;
import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.dialog.EmailCardDialog;
import ralvitor.connector.dialog.QrDialog;
import ralvitor.connector.fragment.IEmailStatus;
import ralvitor.connector.helper.EmailBuilder;
import ralvitor.connector.helper.GMailOauthSender;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.service.BluetoothChat;
import ralvitor.connector.service.BluetoothChatService;
import ralvitor.core.utils.IntentUtils;
import ralvitor.core.utils.StringUtils;

public class ShareHelper implements IShare, Serializable {


    public static final String NO_GOOGLE_ACCOUNT = "no_google_account";
    public static final int SHARE_QR_BUTTON = R.id.shareQr;
    public static final int SHARE_EMAIL_BUTTON = R.id.shareEmail;
    public static final int SHARE_SMS_BUTTON = R.id.shareSms;
    public static final int SHARE_NFC_BUTTON = R.id.shareNfc;
    public static final int SHARE_BT_BUTTON = R.id.shareBluetooth;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 10001;
    private MainActivity mActivity;
    /**
     * Created on the first email send and reused by later sends; dismissed on success or error.
     */
    private ProgressDialog mConnectionProgressDialog;
    /**
     * Handles messages coming from the BluetoothChatService.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothChat.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // connecting
                        case BluetoothChatService.STATE_CONNECTING:
                            mActivity.showToast(R.string.title_connecting);
                            break;
                        // connected: send the card if this side started sharing
                        case BluetoothChatService.STATE_CONNECTED:
                            // Incoming connections leave isSender false, so a device that only
                            // receives never sends its own card.
                            if (isSender) {
                                String shareCard = mShareCard;
                                if (shareCard != null) {
                                    // Encoded with the platform default charset, matching the
                                    // String constructor used on the read side.
                                    byte[] send = shareCard.getBytes();
                                    mChatService.write(send);
                                }
                                // Cleared right after the write so a later reconnection does not
                                // send the same card again.
                                isSender = false;
                                mShareCard = null;
                                mActivity.showToast(R.string.msg_profile_send);
                            }
                            break;
                    }
                    break;
                case BluetoothChat.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    if (readBuf != null) {
                        // arg1 carries the number of bytes read, so only that prefix of the buffer
                        // is decoded; for example a 1024-byte buffer with arg1 30 yields a 30-byte
                        // message.
                        String readMessage = new String(readBuf, 0, msg.arg1);
                        mActivity.showNewRecievedCardDialog(readMessage);
                    }
                    break;
            }
        }
    };
    private BluetoothChatService mChatService = null;
    /**
     * Set by startBTshare and cleared after the card is written or when no device is picked.
     */
    boolean isSender = false;
    /**
     * The card to send, taken when the share starts: the screen's selection may be gone by the
     * time the connection comes up.
     */
    private String mShareCard;
    /**
     * Every callback only posts to mHandler, so the progress dialog and toasts run on the
     * handler's thread whichever thread the sender calls from.
     */
    public IEmailStatus emailListener = new IEmailStatus() {
        @Override
        public void startSendMail() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }

        @Override
        public void sendError(final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showError(e);
                }
            });
        }

        @Override
        public void sendSuccess() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSuccess();
                }
            });
        }
    };

    public ShareHelper(MainActivity activity) {
        mActivity = activity;
    }


    @Override
    public boolean sendBtCard() {
        boolean result = false;
        // Uses the availability helper's cached Bluetooth state, which is refreshed only in its
        // resume; when off, the user is sent to the Bluetooth settings and false is returned.
        boolean isBtActivated = mActivity.getServiceAvailability().isBlueToothActive();
        if (isBtActivated) {
            startBTshare();
            result = true;
        } else {
            mActivity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
        return result;
    }

    private void startBTshare() {
        isSender = true;
        // The card text is fixed now, before the device list opens, and sent later in the
        // STATE_CONNECTED case.
        mShareCard = mActivity.getNfcMessage();
        // Initialize the BluetoothChatService to perform bluetooth connections
        if (mChatService == null) {
            mChatService = new BluetoothChatService(mActivity, mHandler);
        }
        // Only if the state is 0 (none), do we know that we haven't started already
        if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
            // Start the Bluetooth chat services
            mChatService.start();
        }
        // Launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(mActivity, DeviceListActivity.class);
        mActivity.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Always connects with secure set to false, that is an insecure socket.
                    connectDevice(data, false);
                } else {
                    // No device picked: a peer that connects later gets no card.
                    isSender = false;
                    mShareCard = null;
                }
                break;
        }
    }

    /**
     * Establish connection with other device
     *
     * @param data   An {@link Intent} with {@link DeviceListActivity#EXTRA_DEVICE_ADDRESS} extra.
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    private void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothAdapter btAdapter = mActivity.getServiceAvailability().getBtAdapter();
        // Without an adapter no connection is tried and the pending card stays set until the next
        // pick or cancel.
        if (btAdapter != null) {
            BluetoothDevice device = btAdapter.getRemoteDevice(address);
            // Attempt to connect to the device
            mChatService.connect(device, secure);
        }
    }

    @Override
    public void sendNfc() {
        // Only a hint is shown when NFC is on; nothing is sent from this method.
        boolean isNfcActivated = mActivity.getServiceAvailability().isNfcActivated();
        if (isNfcActivated) {
            mActivity.showToast(R.string.nfc_hint);
        } else {
            mActivity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        }
    }

    @Override
    public void sendQrCard(Profile card) {
        Bundle args = new Bundle();
        // The "profile" key must match the one the dialog reads its card from.
        args.putSerializable("profile", card);
        QrDialog qrDialog = QrDialog.newInstance(args);
        qrDialog.show(mActivity.getSupportFragmentManager(), "show_qr");
    }

    @Override
    public void sendEmail(Profile card) {
        Bundle args = new Bundle();
        args.putSerializable("profile", card);
        EmailCardDialog fr = EmailCardDialog.newInstance(args);
        fr.setSendingListener(new EmailCardDialog.ISendEmailListener() {
            @Override
            public void startSend(final Profile tag, final String email) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emailListener != null)
                            emailListener.startSendMail();
                        try {
                            AccountManager am = AccountManager.get(mActivity);
                            // An IllegalArgumentException anywhere in this block is reported as
                            // NO_GOOGLE_ACCOUNT.
                            Account me = MainActivity.getAccount(am);
                            if (am != null) {
                                // Asks for a token with the Gmail OAuth2 scope; passing the
                                // activity lets the account manager show its own prompt if needed,
                                // and OnTokenAcquired receives the result.
                                am.getAuthToken(me, "oauth2:https://mail.google.com/", null, mActivity, new OnTokenAcquired(mActivity, tag, email), null);
                            }
                        } catch (IllegalArgumentException e) {
                            if (emailListener != null)
                                emailListener.sendError(new Exception(NO_GOOGLE_ACCOUNT));
                        }
                    }
                });

            }
        });
        fr.show(mActivity.getSupportFragmentManager(), "send_mail");
    }

    @Override
    public void sendSms(Profile card) {
        StringBuilder sms = new StringBuilder();
        // Fields are joined with ", " after the full name; for example a name, a work entry and a
        // location give "name, work, location".
        sms.append(card.getFullName());

        updateString(sms, card.getWork());
        updateString(sms, card.getLocation());
        updateString(sms, card.getShortUrl());
        updateString(sms, card.getComment());
        IntentUtils.sendSMS(mActivity, sms.toString());
    }

    private void updateString(StringBuilder sms, String param) {
        // Empty values add nothing, so no stray ", " appears in the message.
        if (!StringUtils.isEmpty(param)) {
            sms.append(", ").append(param);
        }
    }

    private void showSuccess() {
        hideProgressDialog();
        mActivity.showToast(R.string.msg_mail_send);
    }

    private void showError(Exception e) {
        hideProgressDialog();
        int msg = R.string.msg_mail_error;
        // A missing Google account gets its own message instead of the generic mail error.
        if (NO_GOOGLE_ACCOUNT.equals(e.getMessage()))
            msg = R.string.error_google_no_service;
        mActivity.showToast(msg);
    }

    private void hideProgressDialog() {
        if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing())
            mConnectionProgressDialog.dismiss();
    }

    private void showDialog() {
        if (mActivity != null) {
            // The same dialog is reused and shown only if not already showing, so repeated start
            // callbacks do not stack dialogs.
            if (mConnectionProgressDialog == null) {
                mConnectionProgressDialog = new ProgressDialog(mActivity);
                mConnectionProgressDialog.setMessage(mActivity.getString(R.string.msg_email_sending));
            }
            if (!mConnectionProgressDialog.isShowing())
                mConnectionProgressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the chat service when the host is destroyed; the instance is kept and can be
        // reused.
        if (mChatService != null) {
            mChatService.stop();
        }
    }

    @Override
    public void onResume() {
        // When Bluetooth is on, the service is created and started here, so the device can accept
        // incoming cards without pressing share.
        boolean isBtActive = mActivity.getServiceAvailability().isBlueToothActive();
        if (isBtActive) {
            // Initialize the BluetoothChatService to perform bluetooth connections
            if (mChatService == null) {
                mChatService = new BluetoothChatService(mActivity, mHandler);
            }
        }
        // Relies on the block above having created mChatService whenever Bluetooth is active.
        if (isBtActive) {
            // Only if the state is 0 (none), do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }

        }
    }

    /**
     * Account manager callback that turns the acquired token into a sent email for one card and
     * recipient.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

        private FragmentActivity activity;
        private Profile tag;
        private String email;

        public OnTokenAcquired(FragmentActivity activity, Profile tag, String email) {
            this.activity = activity;
            this.tag = tag;
            this.email = email;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                // Cancellation or authentication failure makes getResult throw, which lands in the
                // catch below and is reported as a send error.
                String token = result.getResult().getString(AccountManager.KEY_AUTHTOKEN);

                String subject = tag.getFullName();
                // A card with SocialType.NONE gets the full name plus the custom shared text; any
                // other type adds the shared text and that type's mail string.
                if (tag.getSocialType() == SocialType.NONE) {
                    subject = subject + " " + mActivity.getString(R.string.mail_shared_custom);
                } else {
                    subject = subject + " " + mActivity.getString(R.string.mail_shared)
                            + " " + mActivity.getString(tag.getSocialType().getMailId());
                }

                String body = EmailBuilder.buildLetterTemplate(activity, tag);
                String user = MainActivity.getAccountName();

                GMailOauthSender sender = new GMailOauthSender();
                // The sender receives emailListener so it can report success or failure itself.
                sender.sendMail(subject, body, user, token, email, emailListener, tag);
            } catch (Exception e) {
                // Any failure while building or sending is logged and shown through showError as
                // the generic mail error.
                Log.d("Send_mail", "token " + e.getMessage());
                if (emailListener != null)
                    emailListener.sendError(e);
            }
        }
    }


}
