package app.logging;

/** Byte-array helpers of the card layer. */
public final class ApduBytes {
    private ApduBytes() {
    }

    /** Copies length bytes and returns how many were copied. */
    public static short copyBytes(byte[] src, short srcOffset, byte[] dest, short destOffset, short length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
        return length;
    }

    /** Compares length bytes as unsigned values: -1, 0 or 1. */
    public static byte compare(byte[] a, short aOffset, byte[] b, short bOffset, short length) {
        for (int i = 0; i < length; i++) {
            int x = a[aOffset + i] & 0xFF;
            int y = b[bOffset + i] & 0xFF;
            if (x != y) {
                return (byte) (x < y ? -1 : 1);
            }
        }
        return 0;
    }

    /** The big-endian 16-bit value at offset. */
    public static short readLength(byte[] data, short offset) {
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }
}
