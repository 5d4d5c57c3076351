/*
 * Rebuilds a string from delta-encoded bytes. decode starts at one byte value and adds entries of
 * the shared data table in turn. The static initializer fills that table through initData before
 * any call to decode.
 */
package app.crypto;

// Builds strings byte by byte from a start value and the deltas in data
public final class Decoder {

  public static byte data[] = null;

  public static int phaseA = 0;
  public static int phaseB = 1;
  public static int stepA = 0;
  public static int stepB = 1;
  public static int seed = 0;
  public static char mask = 0;
  public static long salt = 0;

  static {
    Decoder.initData();
    Decoder.phaseA = 0;
    Decoder.phaseB = 1;
    Decoder.stepA = 0;
    Decoder.stepB = 1;
    Decoder.seed = -405281843;
    Decoder.mask = (char) 58317;
    Decoder.salt = 7527821916772281194L;
  }

  /**
   * Stores the result in result[0]. It builds 1 - lengthCode*4 bytes, so a lengthCode of -1 gives
   * 5 bytes and four deltas. Reading starts at table index 4 - offsetCode*4. Each byte becomes one
   * char with a zero high byte.
   */
  public static void decode(byte lengthCode, int startCode, int offsetCode, Object[] result) {
    int value = startCode + 65;
    int index = 4 - offsetCode * 4;
    byte[] table = Decoder.data;
    int length = 1 - lengthCode * 4;
    byte[] bytes = new byte[length];
    int pos = -1;
    int last = length - 1;
    if (table == null) {
      index++;
      value = last + value;
    }

    while(true) {
      pos++;
      bytes[pos] = (byte)value;
      if (pos == last) {
        result[0] = new String(bytes, 0);
        return;
      }

      byte delta = table[index];
      index++;
      value += delta;
    }
  }

  public static void initData() {
    Decoder.data = new byte[] {9, 30, -114, 74};
  }
}
