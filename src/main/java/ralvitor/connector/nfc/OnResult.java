/*
 * Callback that receives each string NFCRecieveManager decodes from an NDEF payload.
 */
package ralvitor.connector.nfc;

public interface OnResult {
    public void onResult (String result);
}
