/*
 * Network modes, each tied to one wire byte.
 */
package cn.welsania.tklive.p2p.bean;

public enum NetMode {
    P2P((byte) 0),
    RELAY((byte) 1),
    LAN((byte) 2),
    UNKNOWN((byte) 4);
    
    private final byte value;

    NetMode(byte value) {
        this.value = value;
    }

    /**
     * Maps 0, 1 and 2 to their modes and every other byte, 4 included, to UNKNOWN; the receiver
     * does not matter.
     */
    public final NetMode convert(byte value) {
        return value == P2P.value ? P2P : value == RELAY.value ? RELAY : value == LAN.value ? LAN : UNKNOWN;
    }

    public final byte getValue() {
        return this.value;
    }
}
