/*
 * Timer task that reads the phone's current WiFi SSID and posts it to the presenter as message 0,
 * skipping the post when the name is unknown.
 */
package app.wifi.setup;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

public final class WifiSsidTask extends TimerTask {

    public final ApConnectPresenter owner;

    public WifiSsidTask(final ApConnectPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String ssid = null;
        final WifiManager wifiManager = owner.wifiManager;
        if (wifiManager != null) {
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                ssid = connectionInfo.getSSID();
            }
        }
        if (ssid != null) {
            // strip the quotes around the SSID
            ssid = ssid.replace("\"", "");
        }
        // A missing manager, missing connection info or missing SSID all become Android's
        // placeholder "<unknown ssid>", so one check below covers every case; for example
        // "\"Cam\"" becomes "Cam" and is posted.
        if (ssid == null) {
            ssid = "<unknown ssid>";
        }
        Log.e(owner.logTag, "WifiManager ssid = " + ssid);
        if (Intrinsics.areEqual(ssid, "<unknown ssid>")) {
            return;
        }
        owner.postMessage(0, ssid);
    }
}
