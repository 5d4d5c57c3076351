/*
 * Decodes a text of 5-bit symbols into bytes. Each character, offset by 48, indexes DECODE_TABLE;
 * entries of 255 are skipped, and the rest are packed most-significant bit first into an array
 * sized length*5/8. Both static counters are advanced during decoding, and their parity picks the
 * bit-count test and the combining formula used in decode, so the output depends on their values
 * at call time. The counters are shared mutable statics with no synchronization.
 */
package app.foreground;

import android.text.AndroidCharacter;
import android.view.View;
import android.widget.ExpandableListView;

public final class ByteDecoder {
    // Counters whose parity selects between branches in decode.
    public static int primaryCounter;
    /**
     * Indexed by character code minus 48, so it covers 80 codes; 255 marks a code that carries no
     * symbol and is ignored.
     */
    public static final int[] DECODE_TABLE = new int[]{255, 255, 26, 27, 28, 29, 30, 31, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 255, 255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 255, 255, 255, 255, 255};
    public static int secondaryCounter;

    static {
        // Static setup sets secondaryCounter to 1, calls the empty prepare and three framework
        // helpers whose results are discarded, then derives secondaryCounter from primaryCounter.
        secondaryCounter = 1;
        prepare();
        AndroidCharacter.getMirror('0');
        ExpandableListView.getPackedPositionGroup(0L);
        View.resolveSize(0, 0);
        int next = primaryCounter + 75;
        secondaryCounter = next % 128;
        int parity = next % 2;
    }

    // Packs 5-bit symbols from the table into bytes.
    public static byte[] decode(String encoded) {
        int next = primaryCounter + 123;
        secondaryCounter = next % 128;
        int parity = next % 2;
        // Size rounds down. 8 characters give 40 bits, so 5 bytes; 3 characters give 15 bits, so 1
        // byte. Trailing bits that do not fill a byte are dropped, and skipped characters still
        // count toward the size.
        int estimatedSize = encoded.length() * 5 / 8;
        byte[] result = new byte[estimatedSize];
        int i = 0;
        // Counts how many bits of the current output byte are already filled, kept in 0..7 by the
        // modulo below.
        int remainingBits = 0;
        int outputIndex = 0;

        while (true) {
            int length = encoded.length();
            int keepShift = 1;
            if (i >= length) {
                return result;
            }
            int step = secondaryCounter + 73;
            primaryCounter = step % 128;
            int stepParity = step % 2;
            // A character below '0' gives a negative index, and one past the table fails the bound
            // check; both fall through to i++ without touching the output.
            int ch = encoded.charAt(i) - 48;
            if (ch >= 0) {
                int[] table = DECODE_TABLE;
                if (ch < table.length) {
                    int symbol = table[ch];
                    if (symbol != 255) {
                        int current = secondaryCounter;
                        int branch = current + 21;
                        int low = branch % 128;
                        primaryCounter = low;
                        // Decides whether the 5 new bits fit in the current byte, with a limit of
                        // 4 or 3 depending on counter parity. From remainingBits 0, the first
                        // symbol sets it to 5 and lands in byte 0 as symbol<<3. A second symbol
                        // exceeds either limit and takes the else branch: remainingBits becomes 2,
                        // byte 0 gets symbol>>>2, and byte 1 receives the low 2 bits at its top.
                        if (branch % 2 != 0 ? remainingBits <= 4 : remainingBits <= 3) {
                            remainingBits += 5;
                            remainingBits %= 8;
                            // Exactly 8 bits are filled, so the symbol takes the low 5 bits, the
                            // byte is complete and output moves on; stopping at estimatedSize
                            // keeps the index in range.
                            if (remainingBits == 0) {
                                low += 21;
                                secondaryCounter = low % 128;
                                int lowParity = low % 2;
                                result[outputIndex] = (byte) (symbol | result[outputIndex]);
                                if (++outputIndex >= estimatedSize) {
                                    return result;
                                }
                            } else {
                                result[outputIndex] = (byte) (symbol << 8 - remainingBits | result[outputIndex]);
                            }
                        } else {
                            remainingBits += 5;
                            remainingBits %= 8;
                            // Writes the high bits that still fit into the current byte before the
                            // remainder spills into the next one.
                            result[outputIndex] |= symbol >>> remainingBits;
                            if (++outputIndex >= estimatedSize) {
                                return result;
                            }
                            current += 9;
                            primaryCounter = current % 128;
                            // current+9 has the same parity as current+21, so this choice follows
                            // the parity that selected this branch.
                            if (current % 2 != 0) {
                                keepShift = 0;
                            }
                            if (keepShift != 0) {
                                result[outputIndex] = (byte) (symbol << 8 - remainingBits | result[outputIndex]);
                            } else {
                                byte fillBytes = result[outputIndex];
                                result[outputIndex] = (byte) (symbol % (71 - remainingBits) ^ fillBytes);
                            }
                        }
                    }
                }
            }
            i++;
        }
    }

    /**
     * Has an empty body; the static block calls it during class setup.
     */
    public static void prepare() {
    }
}
