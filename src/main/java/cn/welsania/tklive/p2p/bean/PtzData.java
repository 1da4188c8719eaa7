/*
 * Builds an 8-byte request holding an x step and a y step.
 */
package cn.welsania.tklive.p2p.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PtzData {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final byte[] getRequest(byte xStep, byte yStep) {
            // Only bytes 0 and 1 are set; bytes 2..7 stay zero, and each step is a signed byte
            // from -128 to 127.
            byte[] buf = new byte[8];
            buf[0] = xStep;
            buf[1] = yStep;
            return buf;
        }
    }
}
