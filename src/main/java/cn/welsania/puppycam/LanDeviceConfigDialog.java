package cn.welsania.puppycam;

import android.content.Context;

import app.wifi.setup.WifiConnectDialogHandler;
import cn.welsania.tklive.data.LanSearchDevice;

public final class LanDeviceConfigDialog extends WifiConnectDialogHandler {

    public final LanDeviceSelectListener listener;

    /**
     * The listener is kept, but only the LAN device and context reach the superclass.
     */
    public LanDeviceConfigDialog(LanDeviceSelectListener listener, LanSearchDevice device, LanSearchDevice lanDevice, Context context) {
        super(lanDevice, context);
        this.listener = listener;
    }

}
