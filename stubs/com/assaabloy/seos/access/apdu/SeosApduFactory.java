package com.assaabloy.seos.access.apdu;

/** Stand-in for the key's card side (a device, not rebuilt here): the commands the phone sends its applet. */
public final class SeosApduFactory {
    private SeosApduFactory() {
    }

    /** SELECT by name (ISO/IEC 7816-4: CLA 00, INS A4, P1 04, P2 00) of the application identifier. */
    public static ApduCommand selectAidCommand(byte[] aid) {
        return ApduCommand.of(0x00, 0xA4, 0x04, 0x00, aid);
    }
}
