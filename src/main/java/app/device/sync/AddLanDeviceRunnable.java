/*
 * Adds one LAN search result to the on-screen search list and is meant to run on the UI thread.
 * run wraps the result in a device entry with a fixed Chinese display name. It appends the entry
 * only when no entry already in the adapter matches it under LanDeviceIdPredicate, then notifies
 * the one inserted row.
 */
package app.device.sync;

import cn.welsania.tklive.data.LanSearchDevice;

import com.tutk.IOTC.st_LanSearchInfo;

import app.device.ui.LanDeviceIdPredicate;
import app.device.ui.LanSearchAdapter;

import java.util.Optional;

public final class AddLanDeviceRunnable implements Runnable {
    public final st_LanSearchInfo info;
    public final LanSearchResultListener listener;

    public AddLanDeviceRunnable(st_LanSearchInfo lanSearchInfo, LanSearchResultListener lanSearchResultListener) {
        this.info = lanSearchInfo;
        this.listener = lanSearchResultListener;
    }

    @Override
    public final void run() {
        LanSearchAdapter adapter = this.listener.activity.adapter;
        LanSearchDevice lanSearchDevice = new LanSearchDevice("智能喂食器", this.info);
        // findAny stops at the first match, and any match counts as a duplicate, so the list is
        // left as it is.
        Optional<LanSearchDevice> findAny = adapter.devices.stream().filter(new LanDeviceIdPredicate<>(lanSearchDevice)).findAny();
        if (!findAny.isPresent()) {
            // The size before the add is the new row's position, so three rows give position 3.
            int size = adapter.devices.size();
            adapter.devices.add(lanSearchDevice);
            adapter.notifyItemRangeInserted(size, 1);
        }
    }
}
