/*
 * Reacts to connection-session events for an ApConnectPresenter by turning each outcome into a
 * posted message code. On success it also shows the wait dialog, starts a WifiSearchTask on the
 * presenter's executor and stops the presenter's timer.
 */
package app.wifi.setup;

import android.util.Log;

import app.p2p.camera.session.CameraSession;

import java.util.Timer;

/**
 * Session callback used while connecting to the device.
 */
public final class ConnectCallbackImpl implements CameraSession.SessionCallback {

    public final ApConnectPresenter owner;

    public ConnectCallbackImpl(final ApConnectPresenter owner, final String password) {
        this.owner = owner;
    }

    // connected: search the device's WiFi list and stop the timer
    @Override
    public void onConnected() {
        owner.postMessage(6, null);
        owner.showWaitDialog();
        owner.getExecutor().submit(new WifiSearchTask(owner));
        // Cancelling and clearing the shared timer keeps it from firing after the connection is
        // made; null means none was running.
        final Timer timer = owner.timer;
        if (timer != null) {
            timer.cancel();
        }
        owner.timer = null;
    }

    @Override
    public void onAuthFailed() {
        Log.e(owner.logTag, "密码错误！");
        owner.postMessage(40, null);
    }

    // 发生错误
    @Override
    public void onConnectFailed(final int reason) {
        owner.postMessage(42, null);
    }

    @Override
    public void onOffline() {
        owner.postMessage(42, null);
    }
}
