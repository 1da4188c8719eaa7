// Plain in-process stand-in for the vendor's P2P SDK (not the real SDK): one feeder answering a
// LAN search (IOTCAPIs.IOTC_Lan_Search).
package com.tutk.IOTC;

/**
 * The SDK's st_LanSearchInfo also carries the device port, which this stub leaves out.
 */
public class st_LanSearchInfo {
    public byte[] UID;
    public byte[] IP;
}
