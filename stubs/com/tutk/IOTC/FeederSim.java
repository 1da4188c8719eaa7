// Plain in-process stand-in for the vendor's P2P SDK (not the real SDK): the simulated feeders that
// IOTCAPIs and AVAPIs talk to, read from feeders.properties, and the static API tests use to reach
// a feeder's state (FeederSim.get(uid), all(), reset()).
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class FeederSim {
    /** Received microphone audio is kept up to this many bytes; audioBytes counts all of it. */
    public static final int AUDIO_KEEP = 256 * 1024;

    public final String uid, ip;
    public volatile String password, model, vendor, version;
    public volatile boolean online, lan, hotspot;
    public volatile int quality = 1, fedPortions, feedCount, total, free, audioBytes;
    /** Six 8-byte feed plan records, as FeedPlanData lays them out. */
    public volatile byte[] plans = new byte[48];
    /** The network stored by request 834; null until then. */
    public volatile String wifiSsid, wifiPassword;
    public volatile int wifiEnctype;
    final ByteArrayOutputStream audio = new ByteArrayOutputStream();

    static final Map<String, FeederSim> FEEDERS = new LinkedHashMap<>();
    static final Map<Integer, Session> SESSIONS = new HashMap<>();
    static final Map<Integer, Channel> CHANNELS = new HashMap<>();
    static String[] wifi = new String[0];
    static int nextSid, nextChannel;

    static {
        reset();
    }

    FeederSim(String uid, String ip) {
        this.uid = uid;
        this.ip = ip;
        for (int i = 0; i < 6; i++) {
            plans[i * 8] = (byte) i;
            plans[i * 8 + 4] = 2; // removed slot
        }
    }

    public static synchronized FeederSim get(String uid) {
        return FEEDERS.get(uid);
    }

    /** Sessions opened and not closed yet, over all feeders. */
    public static synchronized int openSessions() {
        return SESSIONS.size();
    }

    public static synchronized List<FeederSim> all() {
        return new ArrayList<>(FEEDERS.values());
    }

    /** Closes every session and channel (blocked receives return) and reloads feeders.properties. */
    public static synchronized void reset() {
        closeAll(true);
        FEEDERS.clear();
        Properties p = new Properties();
        try (InputStream in = FeederSim.class.getResourceAsStream("/feeders.properties")) {
            if (in != null) p.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        wifi = p.getProperty("wifi", "").split(",");
        for (String n : p.getProperty("feeders", "").split(",")) {
            String k = "feeder." + n.trim() + ".";
            FeederSim f = new FeederSim(p.getProperty(k + "uid"), value(p, k, "ip", "127.0.0.1"));
            if (!f.ip.startsWith("127.")) throw new IllegalStateException("loopback addresses only: " + f.ip);
            f.password = value(p, k, "password", "");
            f.online = Boolean.parseBoolean(value(p, k, "online", "true"));
            f.lan = Boolean.parseBoolean(value(p, k, "lan", "false"));
            f.hotspot = Boolean.parseBoolean(value(p, k, "hotspot", "false"));
            f.model = value(p, k, "model", "");
            f.vendor = value(p, k, "vendor", "");
            f.version = value(p, k, "version", "0.0.0.0");
            f.total = Integer.parseInt(value(p, k, "total", "0"));
            f.free = Integer.parseInt(value(p, k, "free", "0"));
            FEEDERS.put(f.uid, f);
        }
    }

    static synchronized void closeAll(boolean sessions) {
        for (Channel c : CHANNELS.values()) c.closed = true;
        CHANNELS.clear();
        if (!sessions) return;
        for (Session s : SESSIONS.values()) s.closed = true;
        SESSIONS.clear();
    }

    static String value(Properties p, String prefix, String name, String def) {
        return p.getProperty(prefix + name, p.getProperty(name, def));
    }

    /** The microphone bytes received while listening (at most AUDIO_KEEP of them). */
    public synchronized byte[] receivedAudio() {
        return audio.toByteArray();
    }

    public boolean videoOn() {
        return channels().stream().anyMatch(c -> c.video);
    }

    public boolean audioOn() {
        return channels().stream().anyMatch(c -> c.audio);
    }

    public boolean listening() {
        return channels().stream().anyMatch(c -> c.listening);
    }

    List<Channel> channels() {
        List<Channel> list = new ArrayList<>();
        synchronized (FeederSim.class) {
            for (Channel c : CHANNELS.values()) if (c.session.feeder == this && c.state() == 0) list.add(c);
        }
        return list;
    }

    synchronized void keepAudio(byte[] data, int size) {
        audioBytes += size;
        audio.write(data, 0, Math.max(0, Math.min(size, AUDIO_KEEP - audio.size())));
    }

    /** Answers one IO control request on the channel; unknown types get no reply. */
    synchronized void handle(Channel ch, int type, byte[] request) {
        byte[] d = Arrays.copyOf(request, Math.max(request.length, 80));
        byte[] r = new byte[8]; // status 0 = ok
        int reply = type + 1; // request type N is answered with N + 1; start/stop commands are echoed
        switch (type) {
            case 800:
                quality = d[4];
                break;
            case 802:
                r = intLE(ch.id, 8);
                r[4] = (byte) quality;
                break;
            case 816:
                r = new byte[60];
                put(r, 0, model, 16);
                put(r, 16, vendor, 16);
                String[] v = version.split("\\.");
                for (int i = 0; i < 4 && i < v.length; i++) r[35 - i] = (byte) Integer.parseInt(v[i]);
                System.arraycopy(intLE(total, 4), 0, r, 40, 4);
                System.arraycopy(intLE(free, 4), 0, r, 44, 4);
                break;
            case 818:
                if (cString(d, 0).equals(password)) password = cString(d, 32);
                else r[0] = 1;
                break;
            case 832:
                r = new byte[4 + wifi.length * 36];
                System.arraycopy(intLE(wifi.length, 4), 0, r, 0, 4);
                for (int i = 0; i < wifi.length; i++) {
                    String[] w = wifi[i].split(":");
                    put(r, 4 + i * 36, w[0], 31);
                    r[4 + i * 36 + 32] = 1; // mode (the stand-in's own code)
                    r[4 + i * 36 + 33] = 4; // encryption type (the stand-in's own code)
                    r[4 + i * 36 + 34] = (byte) Integer.parseInt(w[1].trim());
                }
                break;
            case 834:
                wifiSsid = cString(d, 0);
                wifiPassword = cString(d, 32);
                wifiEnctype = d[64];
                hotspot = false;
                lan = true;
                break;
            case 32800:
                fedPortions += d[4] & 0xff | (d[5] & 0xff) << 8 | (d[6] & 0xff) << 16 | (d[7] & 0xff) << 24;
                feedCount++;
                break;
            case 32832:
                plans = Arrays.copyOfRange(d, 4, 52);
                break;
            case 32834:
                r = intLE(ch.id, 52);
                System.arraycopy(plans, 0, r, 4, 48);
                break;
            case 511: case 767:
                ch.video = type == 511;
                ch.videoStart = System.currentTimeMillis();
                ch.videoNo = 0;
                r = request;
                reply = type;
                break;
            case 768: case 769:
                ch.audio = type == 768;
                ch.audioStart = System.currentTimeMillis();
                ch.audioNo = 0;
                r = request;
                reply = type;
                break;
            case 848: case 849:
                ch.listening = type == 848;
                r = request;
                reply = type;
                break;
            default:
                return;
        }
        ch.io.add(new Io(reply, r));
    }

    static byte[] intLE(int value, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < 4; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    static void put(byte[] dest, int offset, String s, int max) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, dest, offset, Math.min(b.length, max));
    }

    static String cString(byte[] d, int offset) {
        int end = offset;
        while (end < offset + 32 && d[end] != 0) end++;
        return new String(d, offset, end - offset, StandardCharsets.UTF_8);
    }

    static synchronized Channel channel(int avIndex) {
        return CHANNELS.get(avIndex);
    }

    /** Sleeps; false when interrupted (the flag is set again). */
    static boolean sleep(long ms) {
        try {
            TimeUnit.MILLISECONDS.sleep(Math.max(0, ms));
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    static final class Io {
        final int type;
        final byte[] data;

        Io(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    static final class Session {
        final int sid;
        volatile FeederSim feeder;
        volatile boolean closed;

        Session(int sid) {
            this.sid = sid;
        }
    }

    static final class Channel {
        final int id;
        final Session session;
        final LinkedBlockingQueue<Io> io = new LinkedBlockingQueue<>();
        volatile boolean closed, video, audio, listening;
        volatile long videoStart, audioStart;
        volatile int videoNo, audioNo;

        Channel(int id, Session session) {
            this.id = id;
            this.session = session;
        }

        /** 0 while usable, else the error a call on it returns. */
        int state() {
            if (closed || session.closed) return AVAPIs.AV_ER_INVALID_SID;
            return session.feeder.online ? 0 : AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE;
        }

        /** Waits (up to 100 ms) for the next video (15 fps) or audio (25 a second) frame. */
        int nextFrame(boolean isVideo, byte[] buf, int max, byte[] info, int[] frameNo) {
            long deadline = System.currentTimeMillis() + 100;
            while (true) {
                int state = state();
                if (state < 0) return state;
                boolean on = isVideo ? video : audio;
                long now = System.currentTimeMillis();
                long due = !on ? deadline : isVideo ? videoStart + videoNo * 1000L / 15 : audioStart + audioNo * 40L;
                if (on && due <= now) break;
                if (now >= deadline || !sleep(Math.min(due, deadline) - now)) return AVAPIs.AV_ER_DATA_NOREADY;
            }
            synchronized (this) {
                int no = isVideo ? videoNo++ : audioNo++;
                boolean key = isVideo && no % 15 == 0;
                int size = isVideo ? (key ? 3 : 1) * (session.feeder.quality == 5 ? 600 : 2400) : 640;
                if (size > max) return AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF;
                if (isVideo) {
                    // H.264 Annex-B: start code, IDR or non-IDR slice header, filler
                    Arrays.fill(buf, 0, size, (byte) no);
                    buf[0] = buf[1] = buf[2] = 0;
                    buf[3] = 1;
                    buf[4] = (byte) (key ? 0x65 : 0x41);
                } else {
                    // 8 kHz mono PCM 16-bit little-endian: a 400 Hz tone
                    for (int i = 0; i < 320; i++) {
                        short s = (short) (3000 * Math.sin(2 * Math.PI * 400 * (no * 320 + i) / 8000.0));
                        buf[2 * i] = (byte) s;
                        buf[2 * i + 1] = (byte) (s >> 8);
                    }
                }
                // FrameInfo: codec (2 bytes LE), flags, camera index, online count, timestamp at 12
                Arrays.fill(info, 0, 16, (byte) 0);
                int codec = isVideo ? 78 : 138;
                info[0] = (byte) codec;
                info[1] = (byte) (codec >> 8);
                info[2] = (byte) (key ? 1 : 0);
                info[4] = (byte) session.feeder.channels().size();
                System.arraycopy(intLE((int) (System.currentTimeMillis() - (isVideo ? videoStart : audioStart)), 4), 0, info, 12, 4);
                frameNo[0] = no;
                return size;
            }
        }
    }
}
