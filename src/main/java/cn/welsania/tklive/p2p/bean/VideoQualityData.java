/*
 * Builds requests that read or set a channel's video quality and decodes the reply.
 * Companion.getRequest hands the read request to DefaultIOData, setRequest packs a channel and a
 * VideoQualityLevel, and the constructor pulls channel and quality out of a reply body.
 */
package cn.welsania.tklive.p2p.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VideoQualityData {
    public static final Companion Companion = new Companion(null);
    private int channel;
    private byte[] reserved = new byte[3];
    private byte quality;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final byte[] getRequest(int channel) {
            return DefaultIOData.Companion.getRequest(channel);
        }

        public final byte[] setRequest(int channel, VideoQualityLevel level) {
            byte[] buf = new byte[8];
            // The channel goes little-endian at 0 and the level byte at 4, with bytes 5..7 zero;
            // channel 1 with MIN gives 01 00 00 00 05 00 00 00.
            byte[] chan = new byte[]{(byte) channel, (byte) (channel >> 8), (byte) (channel >> 16), (byte) (channel >> 24)};
            System.arraycopy(chan, 0, buf, 0, chan.length);
            buf[4] = level.getValue();
            return buf;
        }
    }

    // Body: channel (4 bytes LE) followed by the quality byte
    public VideoQualityData(byte[] body) {
        // A body under 8 bytes leaves channel and quality at 0.
        if (body.length >= 8) {
            this.channel = body[0] & 0xff | (body[1] & 0xff) << 8 | (body[2] & 0xff) << 16 | (body[3] & 0xff) << 24;
            this.quality = body[4];
        }
    }

    public final int getChannel() {
        return this.channel;
    }

    public final byte getQuality() {
        return this.quality;
    }

    public final byte[] getReserved() {
        return this.reserved;
    }

    public final void setChannel(int channel) {
        this.channel = channel;
    }

    public final void setQuality(byte quality) {
        this.quality = quality;
    }

    public final void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }
}
