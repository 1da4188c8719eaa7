// Plain in-process stand-in for the vendor's P2P SDK (not the real SDK): what AVAPIs.avClientStartEx
// logs in with.
package com.tutk.IOTC;

public class St_AVClientStartInConfig {
    public int iotc_session_id;
    public int iotc_channel_id;
    public int timeout_sec;
    public String account_or_identity;
    public String password_or_token;
    public int resend;
    public int security_mode;
    public int auth_type;
}
