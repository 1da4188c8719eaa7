/*
 * Quality levels, each carrying the byte that VideoQualityData.setRequest writes at offset 4.
 */
package cn.welsania.tklive.p2p.bean;

public enum VideoQualityLevel {
    UNKNOWN((byte) 0),
    MAX((byte) 1),
    MIN((byte) 5);
    
    private final byte value;

    VideoQualityLevel(byte value) {
        this.value = value;
    }

    public final byte getValue() {
        return this.value;
    }
}
