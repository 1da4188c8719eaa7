// Plain in-process stand-in for the vendor's P2P SDK (not the real SDK): what IOTC_Session_Check
// reports about a session.
package com.tutk.IOTC;

/**
 * Only Mode is kept, unlike the SDK's St_SInfo, which also holds the remote IP, port and other
 * session details.
 */
public class St_SInfo {
    /** 0 P2P, 1 relay, 2 LAN. */
    public byte Mode;
}
