package app.camera.stream;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import cn.welsania.tklive.p2p.bean.NetMode;

/**
 * Checks the session's connection mode every second and reports each change. Ends when
 * interrupted or when the session is gone (reported as UNKNOWN).
 */
public final class NetModeMonitor implements Runnable {

    public interface ModeListener {
        void onModeChanged(NetMode mode);
    }

    public final int sid;
    public final ModeListener listener;

    public NetModeMonitor(int sid, ModeListener listener) {
        this.sid = sid;
        this.listener = listener;
    }

    @Override
    public void run() {
        St_SInfo info = new St_SInfo();
        // Starting at UNKNOWN reports the first known mode, but not an initial UNKNOWN.
        NetMode last = NetMode.UNKNOWN;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                boolean alive = IOTCAPIs.IOTC_Session_Check(sid, info) >= 0;
                // A failed check counts as UNKNOWN, so a lost session is reported like any change.
                NetMode mode = alive ? NetMode.UNKNOWN.convert(info.Mode) : NetMode.UNKNOWN;
                if (mode != last) {
                    last = mode;
                    listener.onModeChanged(mode);
                }
                // Breaks only after reporting, so the listener sees UNKNOWN for a session that
                // ended.
                if (!alive) break;
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // interrupted: stop checking
        }
    }
}
