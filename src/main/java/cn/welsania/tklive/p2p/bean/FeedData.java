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
         * Returns 8 bytes: session id at 0 and keep-alive at 4, both little-endian; for example
         * session 258 becomes 02 01 00 00.
         */
        public final byte[] getRequest(int sessionId, int keepAlive) {
            byte[] buf = new byte[8];
            byte[] sessionIdBytes = new byte[]{(byte) sessionId, (byte) (sessionId >> 8), (byte) (sessionId >> 16), (byte) (sessionId >> 24)};
            byte[] keepAliveBytes = new byte[]{(byte) keepAlive, (byte) (keepAlive >> 8), (byte) (keepAlive >> 16), (byte) (keepAlive >> 24)};
            System.arraycopy(sessionIdBytes, 0, buf, 0, 4);
            System.arraycopy(keepAliveBytes, 0, buf, 4, 4);
            return buf;
        }

        /**
         * Same layout as getRequest with the delay appended as a third little-endian int at offset
         * 8, giving 12 bytes.
         */
        public final byte[] getDelayRequest(int sessionId, int keepAlive, int delay) {
            byte[] buf = new byte[12];
            byte[] sessionIdBytes = ByteUtils.intToBytesLE(sessionId);
            byte[] keepAliveBytes = ByteUtils.intToBytesLE(keepAlive);
            byte[] delayBytes = ByteUtils.intToBytesLE(delay);
            System.arraycopy(sessionIdBytes, 0, buf, 0, 4);
            System.arraycopy(keepAliveBytes, 0, buf, 4, 4);
            System.arraycopy(delayBytes, 0, buf, 8, 4);
            return buf;
        }

        // The response starts with a little-endian status code, 0 meaning success
        public final boolean parseRespSuccess(byte[] body) {
            // Bodies shorter than 8 bytes count as failure even when the first four bytes are
            // zero.
            return body.length >= 8
                    && (body[0] & 0xff | (body[1] & 0xff) << 8 | (body[2] & 0xff) << 16 | (body[3] & 0xff) << 24) == 0;
        }
    }
}
