/*
 * processByte subtracts the base, 0x10000. processWord reduces any int with a floor modulo by
 * 0x100000 and adds the base back, so the two undo each other inside the range. blockSize gives
 * the size of the range, and isValid tests its bounds. Every method also runs arithmetic checks on
 * public static fields, so all instances share those fields.
 */
package app.logging;

/**
 * Maps values of the range 0x10000..0x10FFFF to and from their offset form.
 * The static guard fields only feed the checks in each method; they never change a result.
 */
public final class CodePointOps extends CodeTable {
    public static int multiplier = 0x5;
    public static int divisor3 = 0x2;
    public static int guardB = 0x0;
    public static int increment = 0x1;
    private static final int RANGE_SIZE = 0x100000;
    private static final int BASE = 0x10000;
    private static final int LIMIT = 0x110000;

    public static int getOne() {
        return 0x1;
    }

    public static int getSixtySeven() {
        return 0x43;
    }

    @Override
    public final int processByte(int value) {
        int dummy = getSixtySeven();
        // The product of two consecutive ints is always even. While divisor3 stays 2, fake is 0
        // and the branch is skipped; for example 5 * 6 = 30, and 30 % 2 = 0.
        int fake = (multiplier * (increment + multiplier)) % divisor3;
        if (fake != 0) {
            multiplier = 0x5e;
            guardB = getSixtySeven();
        }
        dummy += increment;
        // dummy is 67 + 1 = 68, and 67 * 68 = 4556 is even. check is therefore 0, which matches
        // guardB's starting value of 0.
        int check = (getSixtySeven() * dummy) % divisor3;
        if (check != guardB) {
            multiplier = 0x39;
            guardB = getSixtySeven();
        }
        // Nothing is range-checked here. For example 0x10000 gives 0 and 0x10FFFF gives 0xFFFFF,
        // while inputs below 0x10000 come out negative.
        return value - 0x10000;
    }

    @Override
    public final int processWord(int value) {
        // Java's % keeps the sign of the dividend, so a negative input leaves r in -0xFFFFF..-1
        // until the correction below.
        int r = value % 0x100000;
        if (r < 0) {
            // For example -1 gives r = -1, which becomes 0xFFFFF, and the method returns 0x10FFFF.
            r += 0x100000;
            int m = multiplier;
            int sum1 = (m * (getOne() + m)) % divisor3;
            if (sum1 != guardB) {
                multiplier = 18;
                guardB = 74;
            }
            int sum2 = ((m + increment) * multiplier) % divisor3;
            if (sum2 != guardB) {
                multiplier = 31;
                guardB = 0x1;
            }
        }
        // Every int lands in 0x10000..0x10FFFF. For example 0x100000 gives r = 0 and returns
        // 0x10000.
        return r + 0x10000;
    }

    @Override
    public final int blockSize() {
        int x = (multiplier * (increment + multiplier)) % divisor3;
        if (x != guardB) {
            multiplier = getSixtySeven();
            guardB = 38;
        }
        int y = (multiplier * (increment + multiplier)) % divisor3;
        if (y != guardB) {
            multiplier = 47;
            guardB = 43;
        }
        // This is the count of values isValid accepts, the same as RANGE_SIZE.
        return 0x100000;
    }

    @Override
    public final boolean isValid(int m) {
        // The lower bound is inclusive and 0x110000 is exclusive, so 0x10FFFF passes and 0x110000
        // fails.
        if (m < 0x10000) return false;
        boolean result = m < 0x110000;
        if (result) {
            int fake1 = (multiplier * (increment + multiplier)) % divisor3;
            if (fake1 != 0) {
                multiplier = getSixtySeven();
                guardB = getSixtySeven();
            }
            int fake2 = (multiplier * (increment + multiplier)) % divisor3;
            if (fake2 != 0) {
                multiplier = 39;
                guardB = getSixtySeven();
            }
        }
        return result;
    }
}
