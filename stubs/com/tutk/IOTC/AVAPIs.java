// Plain in-process stand-in for the vendor's P2P SDK (not the real SDK): AV channels to the
// simulated feeders of FeederSim (feeders.properties): IO control requests and replies, video and
// audio frames, audio to the feeder. Only the members the app calls.
package com.tutk.IOTC;

import java.util.concurrent.TimeUnit;

public class AVAPIs {
    public static final int AV_ER_WRONG_VIEWACCorPWD = -201;
    public static final int AV_ER_INVALID_SID = -202;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -203;
    public static final int AV_ER_TIMEOUT = -204;
    public static final int AV_ER_DATA_NOREADY = -205;
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -206;

    public static int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static int avDeInitialize() {
        FeederSim.closeAll(false);
        return 0;
    }

    /** Logs in as "admin" with the feeder's password; the AV channel id, or a negative error. */
    public static int avClientStartEx(St_AVClientStartInConfig in, St_AVClientStartOutConfig out) {
        synchronized (FeederSim.class) {
            FeederSim.Session s = FeederSim.SESSIONS.get(in.iotc_session_id);
            if (s == null || s.closed || s.feeder == null) return AV_ER_INVALID_SID;
            if (!s.feeder.online) return AV_ER_SESSION_CLOSE_BY_REMOTE;
            if (!"admin".equals(in.account_or_identity) || !s.feeder.password.equals(in.password_or_token)) {
                return AV_ER_WRONG_VIEWACCorPWD;
            }
            int id = FeederSim.nextChannel++;
            FeederSim.CHANNELS.put(id, new FeederSim.Channel(id, s));
            return id;
        }
    }

    public static void avClientStop(int avIndex) {
        synchronized (FeederSim.class) {
            FeederSim.Channel c = FeederSim.CHANNELS.remove(avIndex);
            if (c != null) c.closed = true;
        }
    }

    /** Hands the request to the feeder, whose reply waits for avRecvIOCtrl; 0 or a negative error. */
    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int size) {
        FeederSim.Channel c = FeederSim.channel(avIndex);
        int state = c == null ? AV_ER_INVALID_SID : c.state();
        if (state < 0) return state;
        byte[] request = new byte[size];
        System.arraycopy(data, 0, request, 0, size);
        c.session.feeder.handle(c, ioType, request);
        return 0;
    }

    /** Waits up to timeoutMs for the next reply: its length (type in ioType[0]) or a negative error. */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int maxSize, int timeoutMs) {
        FeederSim.Channel c = FeederSim.channel(avIndex);
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            int state = c == null ? AV_ER_INVALID_SID : c.state();
            if (state < 0) return state;
            long left = deadline - System.currentTimeMillis();
            FeederSim.Io io;
            try {
                io = c.io.poll(Math.max(0, Math.min(left, 50)), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return AV_ER_TIMEOUT;
            }
            if (io != null) {
                if (io.data.length > maxSize) return AV_ER_BUFPARA_MAXSIZE_INSUFF;
                ioType[0] = io.type;
                System.arraycopy(io.data, 0, buf, 0, io.data.length);
                return io.data.length;
            }
            if (left <= 0) return AV_ER_TIMEOUT;
        }
    }

    /**
     * Waits briefly for the next video frame while the feeder's video runs: fills buf with the
     * payload, frameInfo with the 16-byte FrameInfo header and frameNo[0]; the payload size, or
     * AV_ER_DATA_NOREADY, or a negative error once the channel is gone.
     */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufMaxSize, byte[] frameInfo, int[] frameNo) {
        FeederSim.Channel c = FeederSim.channel(avIndex);
        return c == null ? AV_ER_INVALID_SID : c.nextFrame(true, buf, bufMaxSize, frameInfo, frameNo);
    }

    /** As avRecvFrameData2, for the audio frames (PCM 16-bit, 8 kHz mono) while audio runs. */
    public static int avRecvAudioData(int avIndex, byte[] buf, int bufMaxSize, byte[] frameInfo, int[] frameNo) {
        FeederSim.Channel c = FeederSim.channel(avIndex);
        return c == null ? AV_ER_INVALID_SID : c.nextFrame(false, buf, bufMaxSize, frameInfo, frameNo);
    }

    /** Sends microphone audio to the feeder, which keeps it while it listens; 0 or a negative error. */
    public static int avSendAudioData(int avIndex, byte[] data, int size, byte[] frameInfo, int frameInfoSize) {
        FeederSim.Channel c = FeederSim.channel(avIndex);
        int state = c == null ? AV_ER_INVALID_SID : c.state();
        if (state < 0) return state;
        if (c.listening) c.session.feeder.keepAudio(data, size);
        return 0;
    }
}
