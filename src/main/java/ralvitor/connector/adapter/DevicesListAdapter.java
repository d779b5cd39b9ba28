/*
 * Binds paired Bluetooth devices into rows showing each device's name and hardware address, and
 * tags each row with its device so clicks can recover it.
 */
package ralvitor.connector.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;

import java.util.List;

import ralvitor.connector.R;
import ralvitor.core.AbstractListAdapter;

public class DevicesListAdapter extends AbstractListAdapter<BluetoothDevice> {
    public DevicesListAdapter(Context context, int resource, List<BluetoothDevice> objects) {
        super(context, resource, objects);
    }

    @Override
    protected void initView(View convertView, BluetoothDevice item, int position) {
        convertView.setTag(item);
        setTextView(convertView,R.id.device_name,item.getName());
        setTextView(convertView,R.id.device_mac,item.getAddress());
    }
}
