/*
 * Builds the 8-byte body of a request that names one channel.
 */
package cn.welsania.tklive.p2p.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DefaultIOData {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Channel is 4 bytes little-endian at 0; bytes 4..7 stay zero.
         */
        public final byte[] getRequest(int channel) {
            byte[] buf = new byte[8];
            // The casts keep the low 8 bits of each shift. For example, channel 258 gives bytes 02
            // 01 00 00, and the whole request is 02 01 00 00 00 00 00 00.
            byte[] chan = new byte[]{(byte) channel, (byte) (channel >> 8), (byte) (channel >> 16), (byte) (channel >> 24)};
            System.arraycopy(chan, 0, buf, 0, chan.length);
            return buf;
        }
    }
}
