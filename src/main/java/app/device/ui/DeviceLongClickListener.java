/*
 * Forwards a long press on a device row to the adapter's item listener, with the bound position
 * and the device at that index when pressed.
 */
package app.device.ui;

import android.view.View;

import cn.welsania.puppycam.database.PuppycamDevice;

public final class DeviceLongClickListener implements View.OnLongClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public DeviceLongClickListener(DeviceListAdapter devicesAdapter, int i) {
        this.adapter = devicesAdapter;
        this.position = i;
    }

    public final boolean onLongClick(View view) {
        ItemActionListener<PuppycamDevice> listener = adapter.listener;
        int i = position;
        PuppycamDevice puppycamDevice = adapter.devices.get(i);
        listener.onItemLongClick(i, puppycamDevice);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
