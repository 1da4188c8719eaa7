/*
 * Forwards a tap on a device row to the adapter's item listener, with the row's bound position and
 * the device at that index.
 */
package app.device.ui;

import android.view.View;

import cn.welsania.puppycam.database.PuppycamDevice;

public final class DeviceClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public DeviceClickListener(DeviceListAdapter devicesAdapter, int i) {
        this.adapter = devicesAdapter;
        this.position = i;
    }

    public final void onClick(View view) {
        ItemActionListener<PuppycamDevice> listener = adapter.listener;
        int i = position;
        // The list is read at click time, and the listener is called without a null check.
        PuppycamDevice puppycamDevice = adapter.devices.get(i);
        listener.onItemClick(i, puppycamDevice);
    }
}
