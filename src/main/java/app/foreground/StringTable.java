/*
 * Builds short strings from a running sum. decodeString starts from a value derived from
 * startIndex, adds successive KEY bytes, stores each sum as one byte, and hands the string back
 * through out[0]. The static block fills KEY before setting the seed and mask fields.
 */
package app.foreground;

public final class StringTable {
    public static byte[] KEY = null;
    public static int seedA;
    public static int seedB;
    public static int seedC;
    public static char maskA;
    public static char maskB;
    public static char maskC;
    public static char maskD;

    public static void decodeString(byte keyOffset, byte totalLen, byte startIndex, Object[] out) {
        int key = (startIndex * 55) + 67;
        byte[] encoded = KEY;
        // A totalLen of 0 gives one byte, and the loop exits before reading KEY; a totalLen of 2
        // gives 7 bytes and reads 6 KEY entries.
        int len = 1 + (totalLen * 3);
        int idx = 4 + (keyOffset * 2);
        byte[] tmp = new byte[len];
        int i = -1;
        int n = len - 1;
        if (encoded == null) {
            key += n;
            idx++;
        }
        while (true) {
            i++;
            tmp[i] = (byte) key;
            if (i == n) {
                break;
            }
            key += encoded[idx];
            idx++;
        }
        // String(byte[], int hibyte) maps each byte to a char with high byte 0, so every char
        // falls in 0..255.
        out[0] = new String(tmp, 0);
    }

    static {
        initKey();
        seedA = 0;
        seedB = 1;
        seedC = 1;
        maskA = 41594;
        maskB = 39052;
        maskC = 5612;
        maskD = 5575;
    }

    public static void initKey() {
        KEY = new byte[]{(byte) 83, (byte) 1, (byte) 39, (byte) 169};
    }
}
