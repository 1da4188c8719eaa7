package h.util.bytes;

import java.nio.charset.StandardCharsets;

/**
 * Little-endian ints and zero-terminated strings in the feeder's byte records.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** The text up to the first zero byte (or the whole array when there is none). */
    public static String bytesToCString(byte[] bytes) {
        int length = 0;
        // Stops at the first zero or at the array end, so a full slot with no terminator is read
        // whole.
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    public static int readIntLE(byte[] data, int offset) {
        // Needs four bytes from offset. The masks keep negative bytes from spreading sign bits.
        // Example: 04 03 02 01 reads as 0x01020304.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    public static byte[] intToBytesLE(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
