/*
 * Decodes a device's list of Wi-Fi access points from raw bytes. Companion.parseSearchWiFiData
 * reads the count header, cuts the data into 36-byte entries, hands each one to the constructor,
 * keeps those with a non-empty SSID and sorts them by signal. The constructor splits one entry
 * into SSID text, the raw SSID bytes and four single-byte fields. Parsing never fills password,
 * which stays null until setPassword is called.
 */
package cn.welsania.tklive.p2p.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

public final class SWifiAp implements Comparable<SWifiAp> {
    private String password;
    private byte[] ssidByte;
    public static final Companion Companion = new Companion(null);
    public static final int WIFI_DATA_HEADER_LEN = 4;
    public static final int WIFI_DATA_ITEM_LEN = 36;
    private String ssid = "";
    private byte mode;
    private byte enctype;
    private byte signal;
    private byte status;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Data: access point count (4 bytes LE) followed by 36-byte entries
        public final ArrayList<SWifiAp> parseSearchWiFiData(byte[] data) {
            byte[] header = new byte[WIFI_DATA_HEADER_LEN];
            // Data shorter than 4 bytes makes this copy throw instead of returning null.
            System.arraycopy(data, 0, header, 0, WIFI_DATA_HEADER_LEN);
            int apCount = header[0] & 0xff | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16 | (header[3] & 0xff) << 24;
            // 40 is the header plus one entry; a count of zero, or one negative when read as a
            // signed int, also gives null.
            if (apCount <= 0 || data.length < 40) {
                System.out.println("invalid data return.");
                return null;
            }
            ArrayList<SWifiAp> list = new ArrayList();
            // Caps the count at what the data holds: 112 bytes fit (112 - 4) / 36 = 3 entries, so
            // a header count of 5 parses only 3.
            int count = Math.min(apCount, (data.length - WIFI_DATA_HEADER_LEN) / WIFI_DATA_ITEM_LEN);
            int index = 0;
            while (index < count) {
                // A failing entry is printed and skipped, so the remaining entries still parse.
                try {
                    byte[] wifiApItem = new byte[WIFI_DATA_ITEM_LEN];
                    System.arraycopy(data, (index * WIFI_DATA_ITEM_LEN) + WIFI_DATA_HEADER_LEN, wifiApItem, 0, wifiApItem.length);
                    SWifiAp apItem = new SWifiAp(wifiApItem);
                    if (!TextUtils.isEmpty(apItem.getSsid())) {
                        list.add(apItem);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                index++;
            }
            if (list.size() > 1) {
                // Sorts in ascending order by signal, weakest first; signals compare as signed
                // bytes, so -80 sorts before -40.
                Collections.sort(list);
            }
            return list;
        }
    }

    // Entry: zero-terminated SSID (32 bytes), mode, encryption type, signal, status
    public SWifiAp(byte[] data) {
        this.ssidByte = new byte[32];
        // ssidByte keeps all 32 raw bytes, including any after the terminator; data needs at least
        // 36 bytes or a later read throws.
        System.arraycopy(data, 0, this.ssidByte, 0, this.ssidByte.length);
        int len = this.ssidByte.length;
        int i = 0;
        while (true) {
            // With no zero byte in the 32 bytes, the SSID fills all of them.
            if (i >= this.ssidByte.length) {
                break;
            } else if (this.ssidByte[i] == 0) {
                len = i;
                break;
            } else {
                i++;
            }
        }
        // For bytes 'a', 'b', 0, ... len is 2 and ssid becomes "ab".
        byte[] ssidData = new byte[len];
        System.arraycopy(this.ssidByte, 0, ssidData, 0, ssidData.length);
        this.ssid = new String(ssidData, Charsets.UTF_8);
        this.mode = data[32];
        this.enctype = data[33];
        this.signal = data[34];
        this.status = data[35];
    }

    @Override // java.lang.Comparable
    public int compareTo(SWifiAp other) {
        // Ties return 0, so the stable sort keeps the device's order for equal signals.
        return this.signal > other.signal ? 1 : (this.signal < other.signal ? -1 : 0);
    }

    public final byte getEnctype() {
        return this.enctype;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final String getPassword() {
        return this.password;
    }

    public final byte getSignal() {
        return this.signal;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public final byte[] getSsidByte() {
        return this.ssidByte;
    }

    public final byte getStatus() {
        return this.status;
    }

    public final void setEnctype(byte enctype) {
        this.enctype = enctype;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setSignal(byte signal) {
        this.signal = signal;
    }

    public final void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public final void setSsidByte(byte[] ssidByte) {
        this.ssidByte = ssidByte;
    }

    public final void setStatus(byte status) {
        this.status = status;
    }
}
