// Plain in-process stand-in for the vendor's P2P SDK (not the real SDK): IOTC sessions to the
// simulated feeders of FeederSim (feeders.properties). Only the members the app calls.
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class IOTCAPIs {
    public static final int IOTC_ER_DEVICE_OFFLINE = -101;
    public static final int IOTC_ER_INVALID_SID = -102;
    public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -103;

    /**
     * The port is ignored and 0 is always returned; the SDK's call sets up its UDP socket on that
     * port and can return an error.
     */
    public static int IOTC_Initialize2(int udpPort) {
        return 0;
    }

    public static int IOTC_DeInitialize() {
        FeederSim.closeAll(true);
        return 0;
    }

    /** A new session id, to connect with IOTC_Connect_ByUID_Parallel. */
    public static int IOTC_Get_SessionID() {
        synchronized (FeederSim.class) {
            int sid = FeederSim.nextSid++;
            FeederSim.SESSIONS.put(sid, new FeederSim.Session(sid));
            return sid;
        }
    }

    /** The session id, or IOTC_ER_DEVICE_OFFLINE for an unknown or switched-off feeder. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        synchronized (FeederSim.class) {
            FeederSim.Session s = FeederSim.SESSIONS.get(sid);
            if (s == null) return IOTC_ER_INVALID_SID;
            FeederSim f = FeederSim.FEEDERS.get(uid);
            if (f == null || !f.online) return IOTC_ER_DEVICE_OFFLINE;
            s.feeder = f;
            return sid;
        }
    }

    /** Fills info.Mode (0 P2P, 2 LAN); negative once the session is closed or the feeder is gone. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        FeederSim.Session s;
        synchronized (FeederSim.class) {
            s = FeederSim.SESSIONS.get(sid);
        }
        if (s == null || s.closed || s.feeder == null) return IOTC_ER_INVALID_SID;
        if (!s.feeder.online) return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
        info.Mode = (byte) (s.feeder.lan || s.feeder.hotspot ? 2 : 0);
        return 0;
    }

    /** Closes the session and the AV channels on it. */
    public static void IOTC_Session_Close(int sid) {
        synchronized (FeederSim.class) {
            FeederSim.Session s = FeederSim.SESSIONS.remove(sid);
            if (s != null) s.closed = true;
            FeederSim.CHANNELS.values().removeIf(c -> c.session == s);
        }
    }

    /** The switched-on feeders answering on the LAN (a new feeder's hotspot first), after a short wait. */
    public static st_LanSearchInfo[] IOTC_Lan_Search(int timeoutMs) {
        FeederSim.sleep(Math.min(timeoutMs, 200));
        List<st_LanSearchInfo> list = new ArrayList<>();
        for (FeederSim f : FeederSim.all()) {
            if (f.online && (f.hotspot || f.lan)) {
                st_LanSearchInfo info = new st_LanSearchInfo();
                info.UID = f.uid.getBytes(StandardCharsets.US_ASCII);
                info.IP = f.ip.getBytes(StandardCharsets.US_ASCII);
                list.add(f.hotspot ? 0 : list.size(), info);
            }
        }
        return list.toArray(new st_LanSearchInfo[0]);
    }
}
