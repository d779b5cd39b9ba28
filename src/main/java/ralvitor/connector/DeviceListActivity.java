package ralvitor.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ralvitor.connector.dialog.BtDiscoveryDialog;

/**
 * Lists the paired devices and the ones found by discovery in a BtDiscoveryDialog. The chosen
 * device's address comes back as EXTRA_DEVICE_ADDRESS with RESULT_OK; closing the dialog gives
 * RESULT_CANCELED.
 */
public class DeviceListActivity extends FragmentActivity implements BtDiscoveryDialog.OnBlueToothDialogActions {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private static final String DIALOG_TAG = "bt_devices";

    private BluetoothAdapter mBtAdapter;
    private BtDiscoveryDialog mDialog;
    private boolean mDevicesShown;
    private boolean mDeviceChosen;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are listed already
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mDialog.addDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mDialog.discoveryFinish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        mDialog = (BtDiscoveryDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (mDialog == null) {
            mDialog = BtDiscoveryDialog.newInstance(null);
            mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
        }
        mDialog.setListener(this);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog drops devices given before its list exists, which the fragments make in
        // onStart.
        if (!mDevicesShown) {
            mDevicesShown = true;
            mDialog.addItems(mBtAdapter.getBondedDevices());
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            mBtAdapter.startDiscovery();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        mBtAdapter.cancelDiscovery();
        mDeviceChosen = true;
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The dialog reports every dismissal, also the one that follows a choice or a rotation: only
     * a dismissal by the user cancels.
     */
    @Override
    public void onCloseDialog() {
        if (mDeviceChosen || isChangingConfigurations()) {
            return;
        }
        mBtAdapter.cancelDiscovery();
        setResult(RESULT_CANCELED);
        finish();
    }
}
