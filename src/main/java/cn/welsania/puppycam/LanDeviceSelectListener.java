/*
 * Turns a tap on a LAN search result into a configuration dialog for that device, with the owning
 * activity as context; the row position is not used.
 */
package cn.welsania.puppycam;

import app.device.ui.LanSearchAdapter;
import cn.welsania.tklive.data.LanSearchDevice;

public final class LanDeviceSelectListener implements LanSearchAdapter.LanDeviceClickListener {

    public final NetConfigLanActivity activity;

    public LanDeviceSelectListener(NetConfigLanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceClick(final int position, LanSearchDevice device) {
        new LanDeviceConfigDialog(this, device, device, activity);
    }
}
