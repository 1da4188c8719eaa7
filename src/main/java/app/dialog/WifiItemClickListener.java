/*
 * Row click handler for the Wi-Fi list: it dismisses the adapter's dialog, then reports the tapped
 * position and the SWifiAp at that position to the adapter's listener.
 */
package app.dialog;

import android.view.View;

import cn.welsania.tklive.p2p.bean.SWifiAp;

public final class WifiItemClickListener implements View.OnClickListener {
    public final DialogHelper.WifiListAdapter adapter;
    public final int position;

    public WifiItemClickListener(DialogHelper.WifiListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.dialog.dismiss();
        DialogHelper.WifiListAdapter wifiListAdapter = this.adapter;
        // The item is read at tap time, so the adapter's list must still hold that index when the
        // row is tapped.
        wifiListAdapter.listener.onItemSelected(this.position, (SWifiAp) wifiListAdapter.items.get(this.position));
    }
}
