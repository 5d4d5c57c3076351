/*
 * Maps the codes 2048 to 65535 onto indices 0 to 63487 and back: processByte subtracts 2048,
 * processWord folds any integer into the code range through modPositive, blockSize reports 63488
 * entries and isValid accepts codes from 2048 up to but not including 65536. The static fields
 * wideFactorB and stateB are shared across instances and reassigned by checks in each method, but
 * the returned values do not depend on them.
 */
package app.logging;

/** Code table mapping the codes 2048 to 65535 onto consecutive indices. */
public final class SixteenBitArithmetic extends CodeTable {
  /**
   * 63488 is 65536 minus 2048, the count of codes in range.
   */
  private static final int wideMaxValue = 63488;
  private static final int blockSize2048 = 2048;
  private static final int wideBlockSize = 65536;
  public static int wideFactorB = 74;
  public static int wideFactorOne = 1;
  public static int wideModulus = 2;
  public static int stateB;

  @Override
  public final int processByte(int code) {

    if ((wideFactorB + wideFactorOne) * wideFactorB % wideModulus != zeroWide()) {
      wideFactorB = 30;
      stateB = 84;

      if (ModMath.evaluate(wideFactorOne, 30, 30, wideModulus) != zeroWide()) {
        wideFactorB = sixtyEightWide();
        stateB = 59;
      }
    }

    int magic = code;
    // Code 2048 gives index 0 and code 65535 gives 63487.
    return magic - blockSize2048;
  }

  @Override
  public final int blockSize() {
    if ((sixtyEightWide() + wideFactorOne)
        * sixtyEightWide() % wideModulus != stateB) {

      if (ModMath.evaluate(wideFactorOne, wideFactorB,
          wideFactorB, wideModulus) != zeroWide()) {
        wideFactorB = 86;
        stateB = 24;
      }

      wideFactorB = 89;
      stateB = sixtyEightWide();
    }

    return wideMaxValue;
  }

  public static int zeroWide() {
    return 0;
  }

  // Remainder of a divided by n, shifted into the range [0, n).
  private static int modPositive(int a, int n) {
    int value = a % n;

    if ((wideFactorB + wideFactorOne) * wideFactorB % wideModulus != zeroWide()) {
      wideFactorB = sixtyEightWide();
      stateB = 56;
    }

    if (value < 0) {
      if ((wideFactorB + wideFactorOne) * wideFactorB % wideModulus != stateB) {
        wideFactorB = sixtyEightWide();
        stateB = 29;
      }

      // Adding n once is enough because Java's remainder lies strictly between -n and n; a = -1
      // with n = 63488 gives 63487.
      return value + n;
    }

    return value;
  }

  public static int sixtyEightWide() {
    return 68;
  }

  @Override
  public final int processWord(int encoded) {
    int value;

    if ((wideFactorB + wideFactorOne) * wideFactorB % wideModulus != 0) {
      wideFactorB = 12;
      stateB = 98;
    }

    value = modPositive(encoded, wideMaxValue);

    if ((wideFactorB + wideFactorOne) * wideFactorB % wideModulus != stateB) {
      wideFactorB = sixtyEightWide();
      stateB = 20;
    }

    // Index 0 becomes code 2048, and an input of -1 becomes 63487 + 2048 = 65535.
    value += blockSize2048;
    return value;
  }

  @Override
  public final boolean isValid(int output) {

    if (output < blockSize2048) {

      if ((wideFactorB + wideFactorOne) * wideFactorB % wideModulus != 0) {
        wideFactorB = sixtyEightWide();
        stateB = 99;
      }

      if ((wideFactorB + wideFactorOne) * wideFactorB % wideModulus != stateB) {
        wideFactorB = sixtyEightWide();
        stateB = sixtyEightWide();
      }

      return false;
    }

    // Codes 2048 through 65535 pass, while 65536 and above fail.
    return output < wideBlockSize;
  }

}
