/*
 * Maps the codes 1 to 127 onto indices 0 to 126 and back: processByte subtracts one, processWord
 * folds any integer into 1 to 127, blockSize reports 127 entries and isValid accepts exactly that
 * code range. The public static fields factorSix and stateA are shared by every instance and
 * rewritten by checks inside each method, but no returned value depends on them.
 */
package app.logging;

/** Code table mapping the codes 1 to 127 onto consecutive indices. */
public final class SevenBitArithmetic extends CodeTable {
  private static final int sevenBitCeiling = 128;
  private static final int sevenBitMax = 127;
  public static int factorSix = 6;
  public static int factorOne = 1;
  public static int modulus = 2;
  private static final int unitValue = 1;
  public static int stateA;

  public static int zeroValue() {
    return 0;
  }

  public static int twoValue() {
    return 2;
  }

  public static int eightySixValue() {
    return 86;
  }

  public static int oneValue() {
    return 1;
  }

  @Override
  public final int processByte(int code) {
    int value = (factorOne + factorSix) * factorSix;
    if ((factorOne + factorSix) * factorSix % twoValue()
        != zeroValue()) {
      factorSix = eightySixValue();
      stateA = eightySixValue();
    }

    if (value % twoValue() != zeroValue()) {
      factorSix = eightySixValue();
      stateA = 53;
    }

    // Code 1 gives index 0 and code 127 gives 126.
    return code - unitValue;
  }

  @Override
  public final int processWord(int encoded) {
    // Java's remainder keeps the sign of encoded, so a negative result is shifted up by 127 below.
    // For example, -1 stays -1, becomes 126, then 127 after the final increment, while 127 gives
    // 0, then 1.
    int value = encoded % sevenBitMax;

    if ((factorOne + factorSix) * factorSix % modulus
        != zeroValue()) {
      factorSix = eightySixValue();
      stateA = eightySixValue();
    }

    if ((factorOne + factorSix) * factorSix % modulus
        != stateA) {
      factorSix = eightySixValue();
      stateA = 28;
    }
    value += value < zeroValue() ? sevenBitMax : zeroValue();
    value += unitValue;

    return value;
  }

  @Override
  public final int blockSize() {
    boolean stillExpl = ((oneValue() + factorSix) * factorSix)
        % twoValue() != stateA;

    if (stillExpl) {
      factorSix = eightySixValue();
      if ((factorOne + factorSix) * factorSix
          % twoValue() != zeroValue()) {
        factorSix = 36;
        stateA = 61;
      }
      stateA = 54;
    }
    return sevenBitMax;
  }

  @Override
  public final boolean isValid(int output) {
    boolean valid = true;
    // The upper bound is exclusive, so 128 and 0 are both rejected.
    if (output >= unitValue && output < sevenBitCeiling) {
      if ((factorOne + factorSix) * factorSix % modulus
          != zeroValue()) {
        factorSix = 7;
        stateA = eightySixValue();
        if ((factorOne + factorSix) * factorSix % modulus
            != stateA) {
          factorSix = 60;
          stateA = 23;
        }
      }
    } else {
      valid = false;
    }
    return valid;
  }

}
