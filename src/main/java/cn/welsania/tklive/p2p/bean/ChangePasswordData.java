package cn.welsania.tklive.p2p.bean;


import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

public final class ChangePasswordData {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Old password goes into bytes 0..31, new password into bytes 32..63
        public final byte[] getRequest(String oldPassword, String newPassword) {
            byte[] oldBytes = oldPassword.getBytes(Charsets.UTF_8);
            byte[] newBytes = newPassword.getBytes(Charsets.UTF_8);
            // The check counts UTF-8 bytes, so a password of multi-byte characters fits its slot too.
            if (oldBytes.length > 32 || newBytes.length > 32) {
                return null;
            }
            // Zero-filled, so a shorter password is padded with zero bytes up to its 32-byte slot.
            byte[] buf = new byte[64];
            System.arraycopy(oldBytes, 0, buf, 0, oldBytes.length);
            System.arraycopy(newBytes, 0, buf, 32, newBytes.length);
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
