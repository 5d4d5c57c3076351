package api;

public final class CharArrays {

  /**
   * Copies three array regions: {@code length0} chars from {@code source0} into {@code target},
   * {@code length2} chars from {@code source1} into {@code target1} at {@code length - length1},
   * and {@code length - length1} chars from {@code source2} into {@code target2}.
   */

  public static void copyChars(final char source0[], final int offset0, final char target[], final int offset, final int length0, final int length, final int length1, final char source1[], final int offset1, final char target1[], final int length2, final char source2[], final int offset2, final char target2[], final int offset3) {
    System.arraycopy(source0, offset0, target, offset, length0);
    // The target offset here and the third copy's length are the same value, length - length1. For
    // example, length 10 and length1 4 give offset 6 and a six-char third copy.
    System.arraycopy(source1, offset1, target1, length - length1, length2);
    System.arraycopy(source2, offset2, target2, offset3, length - length1);
  }

}
