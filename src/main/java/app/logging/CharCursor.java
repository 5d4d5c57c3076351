/*
 * Walks a string one UTF-16 unit at a time: hasMore reports whether the position is still inside
 * the text, and nextChar returns the unit there and advances. Both methods also run checks on
 * shared static counters, and those checks leave the cursor's results untouched.
 */
package app.logging;

public final class CharCursor {
    public static final int HIGH_SURROGATE_START = 0xD800;
    public static final int HIGH_SURROGATE_MASK  = 0xDC00;
    public static final int PRIVATE_USE_START    = 0xE000;
    public static final int LOW_SURROGATE_MASK   = 0xDC00;

    private final String text;
    private final int length;
    private int position;

    /**
     * Text must be non-null; its length is read once here, and the position starts at zero.
     */
    public CharCursor(String text) {
        this.text = text;
        this.length = text.length();
    }

    public final boolean hasMore() {
        if (position < length) {
            return true;
        }
        // With the starting counters, (79 + 1) * 79 % 2 is 0, which equals scratch, so this block
        // is skipped.
        int a = stepLimit, b = stepOne, c = stepTwo;
        if ((a + b) * a % c != scratch) {
            if (ModMath.evaluate(b, a, a, c) != 0) {
                stepLimit = 17;
                scratch = 84;
            }
            int value = seventyEight();
            stepLimit = value;
            scratch = 84;
        }
        return false;
    }

    /**
     * Call only after hasMore returns true; past the end, charAt throws
     * StringIndexOutOfBoundsException.
     */
    public final int nextChar() {
        char ch = text.charAt(position);
        int a = stepLimit, b = stepOne, c = stepTwo;
        if ((a + b) * a % c != 0) {
            int value = seventyEight();
            stepLimit = value;
            stepOne = 77;
        }
        position++;
        a = stepLimit;
        b = stepTwo;
        if ((one() + a) * a % b != 0) {
            stepLimit = 26;
            stepTwo = 4;
        }
        // The mask widens the char to an int from 0 to 65535, so each surrogate half comes back
        // from its own call.
        return ch & 0xFFFF;
    }

    public static int seventyEight() {
        return 0x4E;
    }

    public static int one() {
        return 1;
    }

    // Shared counters for the state checks above; they never change the returned values.
    public static int stepOne = 1;
    public static int stepLimit = 79;
    public static int stepTwo = 2;
    public static int scratch = 0;
}
