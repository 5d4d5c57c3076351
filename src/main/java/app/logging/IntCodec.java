/*
 * Converts between the offset form 0..1920 and the values 0 and 128..2047. processByte keeps 0 and
 * subtracts 0x7F from anything else. processWord reduces any int modulo 1921 with a floor
 * correction, keeps 0, and adds 0x7F otherwise, so it undoes processByte on the valid set. Each
 * method also does guard arithmetic on public static fields that every instance shares.
 */
package app.logging;

/**
 * Maps values of the range 0 and 128..2047 to and from their offset form.
 * The static guard fields only feed the checks in each method; they never change a result.
 */
public final class IntCodec extends CodeTable {
    public static int guardA = 0;
    public static int multiplier = 67;
    public static int divisor2 = 2;
    public static int increment = 1;
    private static final int MODULUS = 0x781;
    private static final int BYTE_OFFSET = 0x7F;
    private static final int LIMIT = 0x800;

    public static int getTwo() {
        return 2;
    }

    public static int getTwentyFive() {
        return 25;
    }

    public static int getOne() {
        return 1;
    }

    public static int getZero() {
        return 0;
    }

    @Override
    public final int processByte(int b) {
        // With the starting values, 67 * 68 = 4556 and 4556 % 2 = 0, which equals guardA, so the
        // block is skipped.
        if ((multiplier * (increment + multiplier) % getTwo()) != guardA) {
            if ((multiplier * (increment + multiplier) % divisor2) != getZero()) {
                multiplier = 7;
                guardA = getTwentyFive();
            }
            multiplier = 96;
            guardA = getTwentyFive();
        }
        // Zero is the only valid value below 128, so it maps to itself instead of to -127.
        if (b == 0) return 0;
        // For example 128 gives 1 and 2047 gives 1920. Inputs 1..127, which isValid rejects, come
        // out at zero or below.
        return b - 0x7F;
    }

    @Override
    public final int processWord(int value) {
        // The zero check runs before the sign fix, so every multiple of 1921, negative ones
        // included, maps to 0.
        int rem = value % MODULUS;
        if (rem == 0) return 0;
        int M = multiplier;
        if (((M * (increment + M)) % getTwo()) != 0) {
            multiplier = 72;
            guardA = getTwentyFive();
            M = multiplier;
            if (((M * (increment + M)) % divisor2) != 0) {
                multiplier = 57;
                guardA = 58;
            }
        }
        if (rem < 0) rem += MODULUS;
        // For example -1 becomes -1 + 1921 = 1920 and then 2047, while 1 becomes 128, so every
        // nonzero remainder lands in 128..2047.
        return rem + BYTE_OFFSET;
    }

    @Override
    public final int blockSize() {
        int M = multiplier;
        if (((M * (increment + M)) % divisor2) == guardA) {
            // 1921 is the count of valid values: 0 plus the 1920 values from 128 to 2047.
            return MODULUS;
        }
        if ((getTwentyFive() * (getOne() + getTwentyFive())) % divisor2 != guardA) {
            multiplier = 52;
            guardA = getTwentyFive();
        }
        multiplier = getTwentyFive();
        guardA = getTwentyFive();
        return MODULUS;
    }

    @Override
    public final boolean isValid(int value) {
        boolean result = false;
        // Negatives fail the first test, so value <= 0 can only mean value == 0. Together with the
        // LIMIT test, this accepts 0 and 128..2047.
        if (value >= 0 && (value <= 0 || value > BYTE_OFFSET)) {
            if ((getTwentyFive() * (getTwentyFive() + increment)) % divisor2 != guardA) {
                multiplier = getTwentyFive();
                guardA = getTwentyFive();
                if ((multiplier * (getOne() + multiplier) % divisor2) != guardA) {
                    multiplier = 74;
                    guardA = getTwentyFive();
                }
            }
            if (LIMIT > value) {
                result = true;
            }
        }
        return result;
    }
}
