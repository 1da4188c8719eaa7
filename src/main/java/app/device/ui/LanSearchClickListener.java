/*
 * Forwards a tap on a LAN search row to the adapter's click listener, with the position and the
 * result at that index when tapped.
 */
package app.device.ui;

import android.view.View;

import cn.welsania.tklive.data.LanSearchDevice;

public final class LanSearchClickListener implements View.OnClickListener {
    public final LanSearchAdapter adapter;
    public final int position;

    public LanSearchClickListener(LanSearchAdapter lanSearchAdapter, int i) {
        this.adapter = lanSearchAdapter;
        this.position = i;
    }

    public final void onClick(View view) {
        LanSearchAdapter.LanDeviceClickListener listener = adapter.listener;
        int i = position;
        LanSearchDevice lanSearchDevice = adapter.devices.get(i);
        // The listener is called without a null check, so the adapter must be built with a
        // non-null one.
        listener.onDeviceClick(i, lanSearchDevice);
    }
}
