/*
 * Builds the binary request bodies for a feed command and checks its reply. getRequest packs a
 * channel and an amount into 8 bytes, getDelayRequest appends a delay for 12 bytes, and
 * parseRespSuccess reads the reply status. No state is kept, so the calls may come in any order.
 */
package cn.welsania.tklive.p2p.bean;

import h.util.bytes.ByteUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FeedData {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns 8 bytes: channel at 0 and amount at 4, both little-endian; for example
         * channel 258 becomes 02 01 00 00.
         */
        public final byte[] getRequest(int channel, int amount) {
            byte[] buf = new byte[8];
            byte[] channelBytes = new byte[]{(byte) channel, (byte) (channel >> 8), (byte) (channel >> 16), (byte) (channel >> 24)};
            byte[] amountBytes = new byte[]{(byte) amount, (byte) (amount >> 8), (byte) (amount >> 16), (byte) (amount >> 24)};
            System.arraycopy(channelBytes, 0, buf, 0, 4);
            System.arraycopy(amountBytes, 0, buf, 4, 4);
            return buf;
        }

        /**
         * Same layout as getRequest with the delay added at offset 8; only the first 4 bytes of
         * each ByteUtils.intToBytesLE result are copied, so a shorter result would throw.
         */
        public final byte[] getDelayRequest(int channel, int amount, int delay) {
            byte[] buf = new byte[12];
            byte[] channelBytes = ByteUtils.intToBytesLE(channel);
            byte[] amountBytes = ByteUtils.intToBytesLE(amount);
            byte[] delayBytes = ByteUtils.intToBytesLE(delay);
            System.arraycopy(channelBytes, 0, buf, 0, 4);
            System.arraycopy(amountBytes, 0, buf, 4, 4);
            System.arraycopy(delayBytes, 0, buf, 8, 4);
            return buf;
        }

        // The response starts with a little-endian status code, 0 meaning success
        public final boolean parseRespSuccess(byte[] body) {
            // A body under 8 bytes counts as failure; 00 00 00 00 gives true, 01 00 00 00 gives
            // false.
            return body.length >= 8
                    && (body[0] & 0xff | (body[1] & 0xff) << 8 | (body[2] & 0xff) << 16 | (body[3] & 0xff) << 24) == 0;
        }
    }
}
