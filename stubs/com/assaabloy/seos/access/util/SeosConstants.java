package com.assaabloy.seos.access.util;

/**
 * Stand-in for the key's card side (a device, not rebuilt here). The applet's identifier is this stand-in's
 * own made-up value in the proprietary range of ISO/IEC 7816-5 (first nibble F: F0 then "STANDIN" in ASCII);
 * it is no real applet's identifier.
 */
public final class SeosConstants {
    private static final byte[] APPLET_AID = {(byte) 0xF0, 0x53, 0x54, 0x41, 0x4E, 0x44, 0x49, 0x4E};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return APPLET_AID.clone();
    }
}
