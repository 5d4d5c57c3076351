package com.assaabloy.mobilekeys.common.tools;

/** Numbers as the card's big-endian bytes. */
public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] shortToByteArray(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
