package com.assaabloy.seos.access.apdu;

/** ISO 7816-4 status words (SW1 SW2) closing an APDU response. */
public enum StatusWord {
    NO_ERROR(0x9000),
    BYTES_REMAINING(0x6100),
    WRONG_LENGTH(0x6700),
    CONDITIONS_NOT_SATISFIED(0x6985),
    FILE_NOT_FOUND(0x6A82),
    UNKNOWN(0x6F00);

    private final int value;

    StatusWord(int value) {
        this.value = value;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
