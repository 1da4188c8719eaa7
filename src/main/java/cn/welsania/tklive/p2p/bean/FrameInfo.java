/*
 * Reads and writes a 16-byte frame header. The constructor decodes codec, flags, camera index,
 * online count and timestamp into immutable fields, and the is-methods test those fields.
 * Companion.packFrameInfoBuffer writes the same layout, so a buffer it packs decodes back to the
 * same values.
 */
package cn.welsania.tklive.p2p.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FrameInfo {
    public static final Companion Companion = new Companion(null);
    private final short codecType;
    private final byte flags;
    private final byte camIndex;
    private final byte onlineNum;
    private final int timestamp;

    // Layout: codec (2 bytes LE), flags, camera index, online count, reserved, timestamp at 12 (4 bytes LE)
    public FrameInfo(byte[] buffer) {
        // The buffer must hold at least 16 bytes because the timestamp ends at index 15; shorter
        // input throws ArrayIndexOutOfBoundsException.
        int offset = 0;
        this.codecType = (short) (buffer[offset] & 0xff | (buffer[offset + 1] & 0xff) << 8);
        int offset2 = offset + 2;
        this.flags = buffer[offset2];
        this.camIndex = buffer[offset2 + 1];
        // Steps past flags and camera index, so offset3 is 4; adding 8 skips the online count and
        // bytes 5..11 to reach the timestamp at 12.
        int offset3 = offset2 + 2;
        this.onlineNum = buffer[offset3];
        int timestampOffset = offset3 + 8;
        this.timestamp = buffer[timestampOffset] & 0xff
                | (buffer[timestampOffset + 1] & 0xff) << 8
                | (buffer[timestampOffset + 2] & 0xff) << 16
                | (buffer[timestampOffset + 3] & 0xff) << 24;
    }

    public final byte getCamIndex() {
        return this.camIndex;
    }

    public final short getCodecType() {
        return this.codecType;
    }

    public final byte getFlags() {
        return this.flags;
    }

    public final byte getOnlineNum() {
        return this.onlineNum;
    }

    public final int getTimestamp() {
        return this.timestamp;
    }

    /**
     * Audio and video are decided only by codecType; a codec in neither set gives false from both.
     */
    public final boolean isAudio() {
        short s = this.codecType;
        return s == 140 || s == 136 || s == 138;
    }

    /**
     * Only a flags value of exactly 1 counts; other values, even with bit 0 set, give false.
     */
    public final boolean isIFrame() {
        return this.flags == 1;
    }

    public final boolean isVideo() {
        short s = this.codecType;
        return s == 78 || s == 80;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final byte[] packFrameInfoBuffer(short codecId, byte flags, byte chan, byte online, int ts) {
            byte[] buf = new byte[16];
            // The unsigned shift after widening still yields the high byte: codecId 0x0102 becomes
            // 02 01.
            byte[] codecIdBuf = new byte[]{(byte) codecId, (byte) (codecId >>> 8)};
            System.arraycopy(codecIdBuf, 0, buf, 0, codecIdBuf.length);
            buf[2] = flags;
            buf[3] = chan;
            // Bytes 5..11 are never written and stay zero.
            buf[4] = online;
            byte[] timestampBuf = new byte[]{(byte) ts, (byte) (ts >> 8), (byte) (ts >> 16), (byte) (ts >> 24)};
            System.arraycopy(timestampBuf, 0, buf, 12, timestampBuf.length);
            return buf;
        }
    }
}
