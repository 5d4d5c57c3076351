package util;

/**
 * One AD structure of a BLE advertisement: its type and its data bytes.
 */
public final class AdStructure {
    public final byte[] data;
    /** The structure's length byte: the AD type byte plus the data. */
    public final int length;
    public final int type;

    public AdStructure(byte[] data, int length, int type) {
        this.data = data;
        this.length = length;
        this.type = type;
    }

    /**
     * Byte length of the UUIDs that the AD type carries: 16-bit (0x02, 0x03, 0x16), 32-bit (0x04,
     * 0x05, 0x20) or 128-bit (0x06, 0x07, 0x21); 0 for other types.
     */
    public static int getUuidLength(int type) {
        switch (type) {
            case 0x02: case 0x03: case 0x16:
                return 2;
            case 0x04: case 0x05: case 0x20:
                return 4;
            case 0x06: case 0x07: case 0x21:
                return 16;
            default:
                return 0;
        }
    }
}
