/*
 * Static helper that turns a fixed-length run of ASCII characters into a long.
 */
package app.codec;

public abstract class Base64Codec {
    public static final int ZERO;

    static {
        ZERO = 0;
        "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    }

    // Reads count characters of the "./0-9A-Za-z" alphabet, six bits each, least significant first.
    public static final long decodeLong(byte[] bytes, int offset, int count) {
        long result = 0;
        int shift = 0;
        while (count > 0) {
            byte ch = bytes[offset];
            // '.' and any byte outside the alphabet map to 0 and '/' maps to 1; digits give 2 to
            // 11, uppercase 12 to 37, lowercase 38 to 63.
            int value = ch == 47 ? 1 : 0;
            if (ch < 48 || ch > 57) {
                if (ch >= 65 && ch <= 90) {
                    value = ch - 65;
                    value += 12;
                }
                if (ch >= 97 && ch <= 122) {
                    value = ch - 97;
                    value += 38;
                }
                count -= 1;
                // For ".1" with count 2, '.' adds 0 and then '1' adds 3 << 6, giving 192.
                result += ((long) value) << shift;
                shift += 6;
                offset++;
            } else {
                value = ch - 48;
                value += 2;
                count -= 1;
                result += ((long) value) << shift;
                shift += 6;
                offset++;
            }
        }
        return result;
    }
}
