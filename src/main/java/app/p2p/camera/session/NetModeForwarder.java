/*
 * Receives mode changes from the NetModeMonitor thread that connect starts and stores each one in
 * session.netMode, which starts as UNKNOWN.
 */
package app.p2p.camera.session;

import app.camera.stream.NetModeMonitor;
import cn.welsania.tklive.p2p.bean.NetMode;

public final class NetModeForwarder implements NetModeMonitor.ModeListener {

    public final CameraSession session;

    public NetModeForwarder(CameraSession session) {
        this.session = session;
    }

    @Override
    public void onModeChanged(NetMode mode) {
        session.netMode = mode;
    }

}
