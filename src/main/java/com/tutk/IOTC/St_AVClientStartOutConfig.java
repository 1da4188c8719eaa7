/*
 * Holds the output values of an AV client start call. Every field starts at -999, and toString
 * lists all five fields.
 */
package com.tutk.IOTC;

public class St_AVClientStartOutConfig {
    public int server_type = -999;
    public int resend = -999;
    public int two_way_streaming = -999;
    public int twoWayStream = -999;
    public int cb = -999;

    @Override
    public String toString() {
        return "St_AVClientStartOutConfig{server_type=" + this.server_type + ", resend=" + this.resend + ", two_way_streaming=" + this.two_way_streaming + ", twoWayStream=" + this.twoWayStream + ", cb=" + this.cb + '}';
    }
}
