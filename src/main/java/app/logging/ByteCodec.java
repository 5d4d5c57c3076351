package app.logging;

/** Fixed-width big-endian encoding of the length prefixes LengthPrefixedOutput writes. */
public final class ByteCodec {
    private static final int LONG_BYTES = 8;

    private ByteCodec() {
    }

    public static byte[] toBytes(long value) {
        byte[] out = new byte[LONG_BYTES];
        for (int i = LONG_BYTES - 1; i >= 0; i--) {
            out[i] = (byte) value;
            value >>>= 8;
        }
        return out;
    }

    /** Bytes taken by the prefix of a field of the given length: the prefix is fixed-width. */
    public static int encodedLength(int length) {
        return LONG_BYTES;
    }
}
