/*
 * Shows a list of Bluetooth devices that the host feeds in while a discovery runs, and reports the
 * device the user picks. The host must wait for the view to be created, because addDevice and
 * addItems do nothing while the adapter is still null. A progress footer sits under the list until
 * discoveryFinish removes it; if the adapter is still empty at that point, an empty-state footer
 * is shown instead. Taps and dismissals go to the optional OnBlueToothDialogActions listener.
 */
package ralvitor.connector.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

import ralvitor.connector.R;
import ralvitor.connector.adapter.DevicesListAdapter;
import ralvitor.core.utils.ViewUtils;

//диалог для поиска bluetooth оборудования
public class BtDiscoveryDialog extends DialogFragment {

    private ListView pairedListView;
    private DevicesListAdapter mPairedDevicesArrayAdapter;
    private OnBlueToothDialogActions mListener;
    private View progress;
    private View empty;

    /**
     * Ignored if onCreateView has not built the adapter yet, or if no activity was attached when
     * it ran.
     */
    public void addDevice(BluetoothDevice device) {
        if (mPairedDevicesArrayAdapter != null)
            mPairedDevicesArrayAdapter.addItem(device);
    }

    public void discoveryFinish() {
        if (pairedListView != null && progress != null) {
            if (pairedListView.getFooterViewsCount() > 0)
                pairedListView.removeFooterView(progress);

            if (empty != null && mPairedDevicesArrayAdapter != null && mPairedDevicesArrayAdapter.getCount() == 0) {
                pairedListView.addFooterView(empty);
            }
        }
    }

    public void addItems(Set<BluetoothDevice> pairedDevices) {
        if (mPairedDevicesArrayAdapter != null)
            mPairedDevicesArrayAdapter.addItems(pairedDevices);
    }

    public static BtDiscoveryDialog newInstance(Bundle args) {
        BtDiscoveryDialog fragment = new BtDiscoveryDialog();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View v = inflater.inflate(R.layout.dialog_bluetooth, null);

        ViewUtils.setTextView(v, R.id.dialog_title, getString(R.string.bt_devices));

        FragmentActivity activity = getActivity();

        if (activity != null) {
            ArrayList<BluetoothDevice> array = new ArrayList<>();
            mPairedDevicesArrayAdapter = new DevicesListAdapter(activity, R.layout.device_name, array);
            pairedListView = (ListView) v.findViewById(R.id.dialog_deviceList);

            progress = inflater.inflate(R.layout.view_progress, null);
            empty = inflater.inflate(R.layout.view_empty, null);

            // The footer is added before setAdapter, which older ListView versions require for
            // footers to appear.
            pairedListView.addFooterView(progress);
            pairedListView.setAdapter(mPairedDevicesArrayAdapter);
            pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The device is read from the row view's tag rather than by position, so a tap
                    // on the progress footer, which has no tag, is ignored.
                    BluetoothDevice device = (BluetoothDevice) view.getTag();
                    if (device != null && mListener != null)
                        mListener.onDeviceSelected(device);
                }
            });

            Button close = (Button) v.findViewById(R.id.dialog_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismissAllowingStateLoss avoids the exception dismiss() throws once the
                    // activity state has been saved.
                    dismissAllowingStateLoss();
                }
            });
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires for the close button and for any other dismissal.
        if (mListener != null)
            mListener.onCloseDialog();
    }

    /**
     * onDeviceSelected does not close the dialog; closing is left to the host or the close button.
     */
    public interface OnBlueToothDialogActions {
        public void onDeviceSelected(BluetoothDevice device);

        public void onCloseDialog();
    }

    public void setListener(OnBlueToothDialogActions listener) {
        mListener = listener;
    }

}
