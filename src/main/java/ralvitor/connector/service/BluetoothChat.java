/*
 * Message codes and Bundle keys that label the messages a Bluetooth chat service sends to its
 * Handler; ShareHelper's Handler switches on these codes.
 */
package ralvitor.connector.service;

public class BluetoothChat {

    public final static String DEVICE_NAME = "device_name";
    public final static String TOAST = "toast";
    public static final int MESSAGE_STATE_CHANGE = 11;
    public static final int MESSAGE_READ = 12;
    public static final int MESSAGE_WRITE = 13;
    public static final int MESSAGE_DEVICE_NAME = 14;
    public static final int MESSAGE_TOAST = 15;
}
