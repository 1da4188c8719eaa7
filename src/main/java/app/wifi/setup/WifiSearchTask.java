/*
 * Asks the connected device for its WiFi access-point list over the presenter's session, parses
 * the reply into presenter.wifiList, and posts 1 if a list was obtained or 2 if not.
 */
package app.wifi.setup;

import android.util.Log;

import cn.welsania.tklive.p2p.bean.SWifiAp;

import app.p2p.camera.session.RequestingSession;

import java.util.ArrayList;

public final class WifiSearchTask implements Runnable {

    public final ApConnectPresenter owner;

    public WifiSearchTask(final ApConnectPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Log.d(owner.logTag, "search ap device WiFi");

        final ApConnectPresenter presenter = owner;
        ArrayList<SWifiAp> wifiList = null;
        final RequestingSession session = presenter.session;
        if (session != null) {
            final byte[] packetBuffer = new byte[4]; // 4-byte zero payload
            // Blocks until a reply with code 0x341 arrives or the 3000 limit passes; a null reply
            // leaves wifiList null.
            final byte[] response = session.sendRequestForResponse(session.channelId, 0x340, packetBuffer, 4, 0x341, 3000);
            if (response != null) {
                wifiList = SWifiAp.Companion.parseSearchWiFiData(response);
            }
        }
        // Written even when null, so a failed search clears any earlier list.
        presenter.wifiList = wifiList;

        final ApConnectPresenter current = owner;
        final boolean isWifiFound = current.wifiList != null;
        int message = 2;
        if (isWifiFound) {
            message = 1;
        }
        current.postMessage(message, null);
    }
}
