package util;

/**
 * Byte order helpers.
 */
public final class ByteSink {
    private ByteSink() {
    }

    /** Reverses the array in place (little-endian to big-endian and back). */
    public static void reverse(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }
}
