/*
 * Forwards the access point chosen in the WiFi list dialog to the presenter's listener; only the
 * chosen SWifiAp is passed on.
 */
package app.wifi.setup;

import cn.welsania.tklive.p2p.bean.SWifiAp;

import app.dialog.DialogHelper;

public final class WifiSelectListenerImpl implements DialogHelper.WifiItemSelectCallback {

    public final ApConnectPresenter owner;

    public WifiSelectListenerImpl(final ApConnectPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(final int which, final SWifiAp wifi) {
        owner.listener.onWifiApSelected(wifi);
    }
}
