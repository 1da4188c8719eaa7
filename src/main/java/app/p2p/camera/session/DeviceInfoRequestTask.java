/*
 * Logs the channel and sends IO control type 816 with a four-byte zero payload; the send result is
 * ignored, so nothing reports a failed send.
 */
package app.p2p.camera.session;

import android.util.Log;

@SuppressWarnings("ClassCanBeRecord")
public final class DeviceInfoRequestTask implements Runnable {

    public final CameraSession session;

    public DeviceInfoRequestTask(CameraSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        final CameraSession session = this.session;
        Log.i(session.tag, "requestGetDeviceInfoIO channelId:" + session.channelId);
        session.sendIOCtrl(session.channelId, 816, new byte[4], 4);
    }
}
