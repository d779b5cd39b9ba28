/*
 * Reports which sharing channels (email, NFC, Bluetooth, SMS) the device offers, whether NFC and
 * Bluetooth are on, and refreshes these on resume.
 */
package ralvitor.connector.share;

import android.bluetooth.BluetoothAdapter;

public interface IServiceAvailability {

    boolean isEmailAvailable();

    boolean isNfcAvailable();

    boolean isNfcActivated();

    boolean isBlueToothAvailable();

    boolean isBlueToothActive();

    boolean isSmsAvailable();

    void resume();

    BluetoothAdapter getBtAdapter();
}
