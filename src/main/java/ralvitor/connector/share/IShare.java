/*
 * Share actions for a profile card over Bluetooth, NFC, QR code, email and SMS, plus activity
 * result and lifecycle hooks the host must forward.
 */
package ralvitor.connector.share;

import android.content.Intent;

import ralvitor.connector.model.Profile;

public interface IShare {

    public boolean sendBtCard();

    public void sendNfc();

    public void sendQrCard(Profile profile);

    public void sendEmail(Profile profile);

    public void sendSms(Profile profile);

    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data);

    public void onDestroy();

    public void onResume();
}
