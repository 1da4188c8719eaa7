/*
 * Packs a Wi-Fi setup request into 76 bytes.
 */
package cn.welsania.tklive.p2p.bean;

public final class SetWifiReqData {
    private byte[] ssid = new byte[32];
    private byte[] password = new byte[32];
    private byte enctype;
    private byte mode;
    private byte[] reserved = new byte[10];

    // Layout: SSID (32 bytes), password (32 bytes), encryption type, mode, reserved (10 bytes)
    public final byte[] pack(byte[] ssid, byte[] password, byte enctype, byte mode) {
        byte[] req = new byte[76];
        // Each array must fit its 32-byte slot; shorter ones are zero-padded, and bytes 66..75
        // stay zero.
        System.arraycopy(ssid, 0, req, 0, ssid.length);
        System.arraycopy(password, 0, req, 32, password.length);
        req[64] = enctype;
        req[65] = mode;
        return req;
    }
}
