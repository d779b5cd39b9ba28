/*
 * Callback that both NFC managers fire when no NFC adapter is found.
 */
package ralvitor.connector.nfc;

public interface OnError {
    public void onError ();
}
