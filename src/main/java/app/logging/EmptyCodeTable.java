package app.logging;

/** Code table of the values of up to 11 bits: zero and the codes 128 to 2047, zero taking index 0. */
public final class EmptyCodeTable extends CodeTable {
    private static final int BELOW_RANGE = 127;
    private static final int SIZE = 0x781;

    @Override
    public int processByte(int code) {
        return code == 0 ? 0 : code - BELOW_RANGE;
    }

    @Override
    public int processWord(int index) {
        int value = index % SIZE;
        if (value < 0) {
            value += SIZE;
        }
        return value == 0 ? 0 : value + BELOW_RANGE;
    }

    @Override
    public int blockSize() {
        return SIZE;
    }

    @Override
    public boolean isValid(int code) {
        return code == 0 || (code >= 0x80 && code < 0x800);
    }
}
