package com.assaabloy.seos.access.apdu;

import java.util.Arrays;

/**
 * Stand-in for the key's card side (a device, not rebuilt here): a command APDU in the short form of
 * ISO/IEC 7816-4, CLA INS P1 P2, then an optional Lc with its data and an optional Le.
 */
public final class ApduCommand {
    private static final int INS_SELECT = 0xA4;
    private static final int P1_SELECT_BY_NAME = 0x04;

    private final byte[] header;
    private final byte[] data;

    private ApduCommand(byte[] header, byte[] data) {
        this.header = header;
        this.data = data;
    }

    /** The command's bytes; a malformed command is refused with an IllegalArgumentException. */
    public static ApduCommand parse(byte[] bytes) {
        if (bytes == null || bytes.length < 4) {
            throw new IllegalArgumentException("a command APDU has at least CLA INS P1 P2");
        }
        byte[] header = Arrays.copyOf(bytes, 4);
        if (bytes.length <= 5) {
            return new ApduCommand(header, new byte[0]);
        }
        int lc = bytes[4] & 0xff;
        if (lc == 0 || (bytes.length != 5 + lc && bytes.length != 6 + lc)) {
            throw new IllegalArgumentException("Lc does not match the command's length");
        }
        return new ApduCommand(header, Arrays.copyOfRange(bytes, 5, 5 + lc));
    }

    static ApduCommand of(int cla, int ins, int p1, int p2, byte[] data) {
        return new ApduCommand(new byte[]{(byte) cla, (byte) ins, (byte) p1, (byte) p2}, data.clone());
    }

    /** SELECT by name (INS A4, P1 04): the data is the application identifier. */
    public boolean isSelectAid() {
        return (header[1] & 0xff) == INS_SELECT && (header[2] & 0xff) == P1_SELECT_BY_NAME;
    }

    public byte[] getData() {
        return data.clone();
    }
}
