/*
 * Chooses one of three shared table instances by where the highest set bits of an int lie, and
 * declares the byte, word, size and validity operations each table provides. forBits also runs a
 * check on static counters that does not affect which table is returned.
 */
package app.logging;

public abstract class CodeTable {

    public static final CodeTable SEVEN_BIT_TABLE = new SevenBitArithmetic();
    public static final CodeTable SIXTEEN_BIT_TABLE = new SixteenBitArithmetic();
    public static final CodeTable ELEVEN_BIT_TABLE = new EmptyCodeTable();

    public static CodeTable forBits(int bitCount) {
        // Zero shares its table with values of up to 11 bits.
        if (bitCount == zero()) {
            return ELEVEN_BIT_TABLE;
        }
        // Any bit from 11 to 15 set picks the sixteen-bit table; 2048 (0x800) lands here.
        if ((bitCount & 0xF800) != 0) {
            return SIXTEEN_BIT_TABLE;
        }
        // Otherwise, a bit from 7 to 10 picks the eleven-bit table, as 200 (0xC8) does with bit 7.
        // Bits above 15 are not checked, so 0x10000 falls through to the seven-bit table.
        if ((bitCount & 0x0780) != 0) {
            CodeTable table = ELEVEN_BIT_TABLE;
            int a = fifteen, b = stepOne, c = divisor;
            // With the starting counters, (15 + 1) * 15 % 2 = 0, so this block is skipped.
            if ((a + b) * a % c != 0) {
                fifteen = 48;
                stepOne = fiftyNine();
            }
            return table;
        }
        return SEVEN_BIT_TABLE;
    }

    public static int zero() {
        return 0;
    }

    public static int fiftyNine() {
        return 0x3B;
    }

    public abstract int processByte(int value);
    public abstract int processWord(int value);
    public abstract int blockSize();
    public abstract boolean isValid(int value);

    // Shared counters for the state check above; they never change the returned table.
    public static int fifteen = 15;
    public static int divisor = 2;
    public static int stepOne = 1;
}
